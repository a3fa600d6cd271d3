/*
 * Builds the ficha form by loading four combos from the database: unidades and projetos of the
 * exercicio and orgao, despesas of the exercicio, and every código de aplicação. Each combo gets
 * an empty first item, and the programa of each projeto is remembered as it loads. The fields are
 * then bound to CONTABIL_FICHA_DESPESA columns, and carregar fills them for an existing key. Just
 * before a save, antesSalvar copies the projeto's programa into ID_PROGRAMA and, on insert,
 * numbers the ficha on the save's own connection.
 */
package comum.cadastro;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Form of one expense ficha of an exercicio and orgao: unidade, projeto/atividade (its programa
 * goes with it), despesa, aplicacao, orcada value and the active flag. A new ficha takes the next
 * number of the exercicio and orgao.
 */
public class FichaDespesaCad extends ModeloCadastro {

	/**
	 * Kept for the numbering query in antesSalvar.
	 */
	private final String id_orgao;
	private final int id_exercicio;
	/** ID_PROGRAMA of each projeto of the combo, by ID_PROJETO. */
	private final Map<Integer, Integer> programas = new HashMap<>();

	final JTextField txtFicha = new JTextField();
	final JComboBox cmbUnidade = new JComboBox();
	final JComboBox cmbProjeto = new JComboBox();
	final JComboBox cmbDespesa = new JComboBox();
	final JComboBox cmbAplicacao = new JComboBox();
	final EddyNumericField txtOrcada = new EddyNumericField();
	final JCheckBox chkAtivo = new JCheckBox();

	public FichaDespesaCad(Acesso acesso, String[] chave, String id_orgao, int id_exercicio, String id_portaria, String login, int competencia) {
		super(acesso, "Ficha de Despesa", "CONTABIL_FICHA_DESPESA", new String[] { "ID_EXERCICIO", "ID_ORGAO", "ID_FICHA" }, chave);
		this.id_orgao = id_orgao;
		this.id_exercicio = id_exercicio;

		// Each combo starts with an empty item, so a new ficha starts with nothing chosen.
		cmbUnidade.addItem(new CampoValor());
		EddyDataSource.Query q = acesso.newQuery("SELECT ID_UNIDADE, NOME FROM CONTABIL_UNIDADE WHERE ID_EXERCICIO = ? AND ID_ORGAO = ? ORDER BY ID_UNIDADE", id_exercicio, id_orgao);
		while (q.next()) {
			String id = q.getString(1).trim();
			// The label shows the ID masked as ##.##.##, while the stored value is the bare,
			// trimmed ID.
			cmbUnidade.addItem(new CampoValor(Util.mascarar("##.##.##", id) + " - " + Util.extrairStr(q.getString(2)), id));
		}
		cmbProjeto.addItem(new CampoValor());
		q = acesso.newQuery("SELECT P.ID_PROJETO, P.NOME, P.ID_PROGRAMA, G.NOME FROM CONTABIL_PROJETO P\n"
				+ "LEFT JOIN CONTABIL_PROGRAMA G ON G.ID_PROGRAMA = P.ID_PROGRAMA AND G.ID_EXERCICIO = P.ID_EXERCICIO AND G.ID_ORGAO = P.ID_ORGAO\n"
				+ "WHERE P.ID_EXERCICIO = ? AND P.ID_ORGAO = ? ORDER BY P.ID_PROJETO", id_exercicio, id_orgao);
		while (q.next()) {
			// The programa is checked as a string first, so a projeto without a programa maps to
			// null instead of being read as a number.
			programas.put(q.getInt(1), q.getString(3) == null ? null : q.getInt(3));
			// The label shows the programa's number and name beside the projeto. The value is the
			// projeto ID as text.
			cmbProjeto.addItem(new CampoValor(q.getInt(1) + " - " + Util.extrairStr(q.getString(2)) + "  (Programa " + Util.extrairStr(q.getString(3)) + " - "
					+ Util.extrairStr(q.getString(4)) + ")", String.valueOf(q.getInt(1))));
		}
		cmbDespesa.addItem(new CampoValor());
		q = acesso.newQuery("SELECT ID_REGDESPESA, ID_DESPESA, NOME FROM CONTABIL_DESPESA WHERE ID_EXERCICIO = ? ORDER BY ID_DESPESA", id_exercicio);
		while (q.next()) {
			// The value is ID_REGDESPESA, the row key, while the label shows the ID_DESPESA code.
			cmbDespesa.addItem(new CampoValor(Util.extrairStr(q.getString(2)).trim() + " - " + Util.extrairStr(q.getString(3)), String.valueOf(q.getInt(1))));
		}
		cmbAplicacao.addItem(new CampoValor());
		// This query has no exercicio, orgao or IS_ATIVO filter, so every code in the table is
		// offered.
		q = acesso.newQuery("SELECT ID_RECURSO, NOME FROM CONTABIL_RECURSO ORDER BY ID_RECURSO");
		while (q.next()) {
			String id = q.getString(1).trim();
			cmbAplicacao.addItem(new CampoValor(id + " - " + Util.extrairStr(q.getString(2)), id));
		}
		// The number is never typed: on insert it comes from antesSalvar.
		txtFicha.setEditable(false);
		// Defaults for a new ficha: orçada 0 and active.
		txtOrcada.setValue(0);
		chkAtivo.setSelected(true);
		chkAtivo.setOpaque(false);

		addCampo("ID_FICHA", "Ficha N.º", txtFicha, Types.INTEGER, false);
		addCampo("ID_UNIDADE", "Unidade", cmbUnidade, Types.VARCHAR, true);
		addCampo("ID_PROJETO", "Projeto/Atividade", cmbProjeto, Types.INTEGER, true);
		addCampo("ID_REGDESPESA", "Despesa", cmbDespesa, Types.INTEGER, true);
		addCampo("ID_APLICACAO", "Aplicação", cmbAplicacao, Types.VARCHAR, true);
		addCampo("VL_ORCADA", "Orçada", txtOrcada, Types.NUMERIC, true);
		addCampo("IS_ATIVO", "Ativa", chkAtivo, Types.CHAR, false);
		// Exercicio and orgao are fixed only on insert.
		if (operacao == TipoOperacao.insercao) {
			setFixo("ID_EXERCICIO", id_exercicio);
			setFixo("ID_ORGAO", id_orgao);
		}
		carregar();
	}

	/** The programa goes with the chosen projeto; a new ficha takes the next number. */
	@Override
	protected void antesSalvar(EddyConnection c) throws SQLException {
		// This runs on every save, so changing the projeto while editing also moves the ficha to
		// that projeto's programa. A projeto with no programa gives null.
		setFixo("ID_PROGRAMA", programas.get(getValor("ID_PROJETO")));
		if (operacao == TipoOperacao.insercao) {
			// Runs on the save's connection c, the same one the insert uses. For example, if the
			// exercicio and orgao hold fichas 1 to 14, the new ficha gets 15; if there are none,
			// it gets 1.
			EddyDataSource.Query q = Acesso.newQuery(c, "SELECT COALESCE(MAX(ID_FICHA), 0) + 1 FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = ? AND ID_ORGAO = ?", id_exercicio, id_orgao);
			q.next();
			setFixo("ID_FICHA", q.getInt(1));
		}
	}
}
