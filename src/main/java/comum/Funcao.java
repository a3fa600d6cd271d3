package comum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import componente.Acesso;
import componente.EddyConnection;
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
		return !consultar(c, "SELECT 1 FROM CONTABIL_MES_ENCERRADO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES = ?", orgao, exercicio, mes).isEmpty();
	}

	/**
	 * {budgeted amount of the ficha, amount committed on it (its empenhos) up to the date
	 * dd/MM/yyyy}.
	 */
	public static double[] getOrcadaDespesaRcms(Acesso acesso, String orgao, int exercicio, int ficha, String data, Integer ignorado) {
		Connection c = acesso.getEddyConexao();
		Object orcada = consultar(c, "SELECT VL_ORCADA FROM CONTABIL_FICHA_DESPESA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND ID_FICHA = ?", orgao, exercicio, ficha)
				.stream().findFirst().orElse(null);
		Object empenhado = consultar(c, "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND ID_FICHA = ? AND DATA <= ?",
				orgao, exercicio, ficha, java.sql.Date.valueOf(Util.brToJavaDate(data))).get(0);
		return new double[]{Util.extrairDouble(orcada), Util.extrairDouble(empenhado)};
	}

	/** The supplier's name, or null when the órgão has no supplier with that code. */
	public static String buscarNomeFornecedor(Acesso acesso, String orgao, int id) {
		List<Object> nomes = consultar(acesso.getEddyConexao(), "SELECT NOME FROM FORNECEDOR WHERE ID_ORGAO = ? AND ID_FORNECEDOR = ?", orgao, id);
		return nomes.isEmpty() ? null : Util.extrairStr(nomes.get(0));
	}

	/**
	 * {code, name} of the supplier whose name starts with the text: one match directly, several
	 * through a picker, none (or no choice) null.
	 */
	public static String[] buscarFornecedor(Acesso acesso, String orgao, String nome, String titulo) {
		final List<String[]> achados = new ArrayList<>();
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
				"SELECT ID_FORNECEDOR, NOME FROM FORNECEDOR WHERE ID_ORGAO = ? AND UPPER(NOME) LIKE ? ORDER BY NOME")) {
			ps.setString(1, orgao);
			ps.setString(2, nome.toUpperCase() + "%");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				achados.add(new String[]{rs.getString(1), rs.getString(2)});
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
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

	/** The first column of each row of a query with parameters. */
	private static List<Object> consultar(Connection c, String sql, Object... parametros) {
		List<Object> valores = new ArrayList<>();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < parametros.length; i++) {
				ps.setObject(i + 1, parametros[i]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				valores.add(rs.getObject(1));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return valores;
	}
}
