/*
 * A modal dialog with no owner frame whose Confirmar button runs one UPDATE on the shared
 * auto-commit connection, so the change persists at once without a commit. On success it reports
 * the row count and closes; on SQLException it shows the error and stays open, so the user can
 * retry or cancel.
 */
package comum;

import componente.Acesso;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * "Importar Valor Empenho": for the organ and exercise, sets each reserve item's VL_EMPENHADO to
 * the sum of the empenhos made on it (CONTABIL_EMPENHO.ID_RESERVA_ITEM), 0 when it has none.
 * tipo is taken as the menu passes it; the copy does not depend on it.
 */
public class DlgCopiarValorEmpenho extends JDialog {

	private final Acesso acesso;
	private final String idOrgao;
	private final int idExercicio;

	public DlgCopiarValorEmpenho(Acesso acesso, String idOrgao, int idExercicio, int tipo) {
		super((java.awt.Frame) null, "Importar Valor Empenho", true);
		this.acesso = acesso;
		this.idOrgao = idOrgao;
		this.idExercicio = idExercicio;
		JLabel lblTexto = new JLabel("<html>Copia para o Vl. Empenhado de cada item de reserva do órgão " + idOrgao
				+ " no exercício " + idExercicio + "<br>o total dos empenhos feitos nele.</html>");
		lblTexto.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JButton btnConfirmar = new JButton("Confirmar");
		JButton btnCancelar = new JButton("Cancelar");
		btnConfirmar.addActionListener(e -> confirmar());
		btnCancelar.addActionListener(e -> dispose());
		JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlBotoes.add(btnConfirmar);
		pnlBotoes.add(btnCancelar);
		add(lblTexto, BorderLayout.CENTER);
		add(pnlBotoes, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	private void confirmar() {
		// The correlated subquery sums each item's empenhos; SUM over no rows is null, which
		// COALESCE turns into 0.
		String sql = "UPDATE CONTABIL_RESERVA2_ITEM RI SET RI.VL_EMPENHADO =\n"
				+ "COALESCE((SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E WHERE E.ID_RESERVA_ITEM = RI.ID_RESERVA_ITEM), 0)\n"
				+ "WHERE RI.ID_ORGAO = ? AND RI.ID_EXERCICIO = ?";
		int itens;
		// Only the statement is closed; the connection belongs to Acesso and other screens use it.
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
			ps.setString(1, idOrgao);
			ps.setInt(2, idExercicio);
			itens = ps.executeUpdate();
		} catch (SQLException e) {
			// Returns before the success message and dispose, leaving the dialog open.
			Util.erro("Falha ao importar valor empenhado.", e);
			return;
		}
		Util.mensagemInformacao("Valor empenhado importado em " + itens + " item(ns) de reserva.");
		dispose();
	}
}
