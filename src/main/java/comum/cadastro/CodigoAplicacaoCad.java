package comum.cadastro;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;

import java.sql.Types;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Form that inserts (null key) or edits a código de aplicação (CONTABIL_RECURSO): the 9-digit code,
 * typed as ##.###.#### and stored without the dots, its name, quadros, nível and whether it is active.
 */
public class CodigoAplicacaoCad extends ModeloCadastro {

	private static final String MASCARA = "##.###.####";

	final EddyFormattedTextField txtCodigo = new EddyFormattedTextField(MASCARA);
	final JTextField txtNome = new JTextField(40);
	final JComboBox cmbQuadro = new JComboBox(new CampoValor[]{
		new CampoValor("", ""),
		new CampoValor("QUADRO ENSINO 1A", "11"),
		new CampoValor("QUADRO ENSINO 2A", "21"),
		new CampoValor("QUADRO ENSINO 2B", "22"),
		new CampoValor("QUADRO ENSINO 2C", "23"),
		new CampoValor("QUADRO ENSINO 2D", "24")});
	final JComboBox cmbQuadroSaude = new JComboBox(new CampoValor[]{
		new CampoValor("", ""),
		new CampoValor("SIOPS 1", "1"),
		new CampoValor("SIOPS 2", "2"),
		new CampoValor("SIOPS 3", "3"),
		new CampoValor("SIOPS 4", "4"),
		new CampoValor("SIOPS 5", "5"),
		new CampoValor("SIOPS 6", "6")});
	final EddyNumericField txtNivel = new EddyNumericField();
	final JCheckBox chkAtivo = new JCheckBox("", true);

	public CodigoAplicacaoCad(Acesso acesso, String[] chave, String id_orgao, int id_exercicio, String id_portaria, int competencia) {
		super(acesso, "Código de Aplicação", "CONTABIL_RECURSO", new String[]{"ID_RECURSO"}, chave);
		txtNivel.setIntegerOnly(true);
		// A new code starts at level 1, the first one the search grid lists.
		txtNivel.setValue(1);
		chkAtivo.setOpaque(false);
		addCampo("ID_RECURSO", "Código", txtCodigo, Types.VARCHAR, true);
		addCampo("NOME", "Descrição", txtNome, Types.VARCHAR, true);
		addCampo("QUADRO", "Quadro Ensino", cmbQuadro, Types.INTEGER, false);
		addCampo("QUADRO_SAUDE", "Quadro Saúde", cmbQuadroSaude, Types.INTEGER, false);
		addCampo("NIVEL", "Nível", txtNivel, Types.INTEGER, true);
		addCampo("IS_ATIVO", "Ativo", chkAtivo, Types.CHAR, false);
		// The code is the key: it is typed only when the record is created.
		txtCodigo.setEditable(operacao == TipoOperacao.insercao);
		carregar();
	}

	/** The code is written with the mask's dots taken out. */
	@Override
	protected Object getValor(String coluna) {
		if (coluna.equals("ID_RECURSO")) {
			String id = Util.desmascarar(MASCARA, txtCodigo.getText()).trim();
			return id.isEmpty() ? null : id;
		}
		return super.getValor(coluna);
	}

	@Override
	protected void setValor(String coluna, Object valor) {
		if (coluna.equals("ID_RECURSO")) {
			txtCodigo.setText(Util.mascarar(MASCARA, Util.extrairStr(valor).trim()));
		} else {
			super.setValor(coluna, valor);
		}
	}

	@Override
	protected boolean validar() {
		if (!super.validar()) {
			return false;
		}
		if (!Util.extrairStr(getValor("ID_RECURSO")).matches("\\d{9}")) {
			Util.mensagemAlerta("O código deve ter 9 dígitos!");
			return false;
		}
		return true;
	}
}
