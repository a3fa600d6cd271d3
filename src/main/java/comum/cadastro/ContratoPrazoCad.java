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
 * Form that inserts (null key) or edits a prazo de contrato (CONTABIL_CONTRATO_PRAZO) of one órgão.
 */
public class ContratoPrazoCad extends ModeloCadastro {

	final EddyNumericField txtCodigo = new EddyNumericField();
	final JTextField txtDescricao = new JTextField(40);

	public ContratoPrazoCad(Acesso acesso, String[] chave, String id_orgao) {
		super(acesso, "Prazo de Contratos", "CONTABIL_CONTRATO_PRAZO", new String[]{"ID_PRAZO", "ID_ORGAO"}, chave);
		txtCodigo.setIntegerOnly(true);
		addCampo("ID_PRAZO", "Código", txtCodigo, Types.INTEGER, true);
		addCampo("DESCRICAO", "Descrição", txtDescricao, Types.VARCHAR, true);
		setFixo("ID_ORGAO", id_orgao);
		if (operacao == TipoOperacao.insercao) {
			txtCodigo.setValue(proximoCodigo(id_orgao));
		} else {
			// The code is part of the key: it is typed only when the prazo is created.
			txtCodigo.setEditable(false);
		}
		carregar();
	}

	/** The órgão's next free code, offered to a new prazo. */
	private int proximoCodigo(String id_orgao) {
		String sql = "SELECT COALESCE(MAX(ID_PRAZO), 0) + 1 FROM CONTABIL_CONTRATO_PRAZO WHERE ID_ORGAO = ?";
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
			ps.setString(1, id_orgao);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : 1;
		} catch (SQLException e) {
			Util.erro("Falha ao buscar o próximo código.", e);
			return 1;
		}
	}
}
