package comum.cadastro;

import componente.Acesso;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.JTextField;

/**
 * Form that inserts (null key) or edits an entidade/partido político (CONTABIL_ENTIDADE_PARTIDO)
 * of one órgão: its number, name and e-mail.
 */
public class EntidadePartidoCad extends ModeloCadastro {

	final EddyNumericField txtNumero = new EddyNumericField();
	final JTextField txtNome = new JTextField(40);
	final JTextField txtEmail = new JTextField(40);

	public EntidadePartidoCad(Acesso acesso, String[] chave, int exercicio, String orgao) {
		super(acesso, "Entidade/Partido Político", "CONTABIL_ENTIDADE_PARTIDO", new String[]{"REGENTIDADE"}, chave);
		txtNumero.setIntegerOnly(true);
		addCampo("REGENTIDADE", "Nº", txtNumero, Types.INTEGER, true);
		addCampo("NOME", "Nome", txtNome, Types.VARCHAR, true);
		addCampo("EMAIL", "E-mail", txtEmail, Types.VARCHAR, false);
		setFixo("ID_ORGAO", orgao);
		if (operacao == TipoOperacao.insercao) {
			txtNumero.setValue(proximoNumero());
		} else {
			// The number is the key: it is typed only when the record is created.
			txtNumero.setEditable(false);
		}
		carregar();
	}

	/** The next free number (the key spans every órgão), offered to a new record. */
	private int proximoNumero() {
		String sql = "SELECT COALESCE(MAX(REGENTIDADE), 0) + 1 FROM CONTABIL_ENTIDADE_PARTIDO";
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : 1;
		} catch (SQLException e) {
			Util.erro("Falha ao buscar o próximo número.", e);
			return 1;
		}
	}
}
