package comum;

import java.util.ArrayList;
import java.util.List;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyListModel;
import componente.Util;
import eddydata.modelo.janela.DlgLista;

/**
 * Shared accounting rules: closed months, a ficha's budget and commitments, supplier lookups.
 */
public final class Funcao {

	private Funcao() {
	}

	/** True when the month is closed for the órgão (a row in CONTABIL_MES_ENCERRADO). */
	public static boolean mesEncerradoContabil(Acesso acesso, String orgao, int exercicio, int mes) {
		return mesEncerradoContabil(acesso.getEddyConexao(), orgao, exercicio, mes);
	}

	public static boolean mesEncerradoContabil(EddyConnection c, String orgao, int exercicio, int mes) {
		return !Acesso.newQuery(c, "SELECT 1 FROM CONTABIL_MES_ENCERRADO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES = ?", orgao, exercicio, mes).isEmpty();
	}

	/**
	 * {budgeted amount of the ficha, amount committed on it (its empenhos) up to the date
	 * dd/MM/yyyy}.
	 */
	public static double[] getOrcadaDespesaRcms(Acesso acesso, String orgao, int exercicio, int ficha, String data, Integer ignorado) {
		EddyDataSource.Query orcada = acesso.newQuery("SELECT VL_ORCADA FROM CONTABIL_FICHA_DESPESA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND ID_FICHA = ?", orgao, exercicio, ficha);
		EddyDataSource.Query empenhado = acesso.newQuery("SELECT SUM(VALOR) FROM CONTABIL_EMPENHO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND ID_FICHA = ? AND DATA <= ?",
				orgao, exercicio, ficha, java.sql.Date.valueOf(Util.brToJavaDate(data)));
		empenhado.next();
		return new double[]{orcada.next() ? orcada.getDouble(1) : 0, empenhado.getDouble(1)};
	}

	/** The supplier's name, or null when the órgão has no supplier with that code. */
	public static String buscarNomeFornecedor(Acesso acesso, String orgao, int id) {
		EddyDataSource.Query q = acesso.newQuery("SELECT NOME FROM FORNECEDOR WHERE ID_ORGAO = ? AND ID_FORNECEDOR = ?", orgao, id);
		return q.next() ? q.getString(1) : null;
	}

	/**
	 * {code, name} of the supplier whose name starts with the text: one match directly, several
	 * through a picker, none (or no choice) null.
	 */
	public static String[] buscarFornecedor(Acesso acesso, String orgao, String nome, String titulo) {
		final List<String[]> achados = new ArrayList<>();
		EddyDataSource.Query q = acesso.newQuery("SELECT ID_FORNECEDOR, NOME FROM FORNECEDOR WHERE ID_ORGAO = ? AND UPPER(NOME) LIKE ? ORDER BY NOME",
				orgao, nome.toUpperCase() + "%");
		while (q.next()) {
			achados.add(new String[]{q.getString(1), q.getString(2)});
		}
		if (achados.size() <= 1) {
			return achados.isEmpty() ? null : achados.get(0);
		}
		EddyListModel mdl = new EddyListModel();
		for (String[] f : achados) {
			mdl.addElement(f[0] + " - " + f[1]);
		}
		final String[][] escolha = new String[1][];
		new DlgLista(null, true, mdl, indice -> escolha[0] = indice < 0 ? null : achados.get(indice), titulo).setVisible(true);
		return escolha[0];
	}
}
