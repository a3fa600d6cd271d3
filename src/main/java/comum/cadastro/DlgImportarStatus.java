/*
 * Loads the prestações of one convênio into a combo when the dialog is built, and keeps each one's
 * value in a list that runs parallel to the combo. The dialog is modal, so the caller shows it
 * and, once Importar or Cancelar has disposed it, reads isAtualizar, then the date from the
 * combo's selected item and the value from getValor. Importar will not close the dialog while
 * nothing is selected. Cancelar and the window's close button leave atualizar false.
 */
package comum.cadastro;

import componente.Acesso;
import componente.CampoValor;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog that lists the prestações de contas of one convênio (CONTABIL_CONVENIO_PRESTACAO)
 * and lets the user pick the one whose date and value become a new Aprovado status.
 */
public class DlgImportarStatus extends JDialog {

	/** Value of each prestação, in the combo's order. */
	private final List<Double> valores = new ArrayList<>();
	/**
	 * Only preencher adds items here, and it adds to valores at the same time, so combo index i
	 * and valores.get(i) always name the same prestação.
	 */
	private final JComboBox cmbDt = new JComboBox();
	/**
	 * Stays false unless importar ran with a prestação selected.
	 */
	private boolean atualizar;

	public DlgImportarStatus(Frame pai, String idOrgao, String idConvenio, Acesso acesso) {
		super(pai, "Importar status da prestação de contas", true);
		initComponents();
		// The combo is filled before pack, so the dialog is sized to fit its widest item.
		preencher(acesso, idOrgao, idConvenio);
		pack();
		setLocationRelativeTo(pai);
	}

	/**
	 * Items CampoValor("dd/MM/yyyy - 1.234,56", "dd/MM/yyyy"), one per prestação, by date.
	 */
	public JComboBox getComboDt() {
		return cmbDt;
	}

	/** Value of the chosen prestação; 0 without a choice. */
	public double getValor() {
		int i = cmbDt.getSelectedIndex();
		// With no rows the combo has no selection and the index is -1, so 0 comes back instead of
		// an out-of-range get.
		return i < 0 ? 0 : valores.get(i);
	}

	/** True when the user confirmed with Importar. */
	public boolean isAtualizar() {
		return atualizar;
	}

	private void preencher(Acesso acesso, String idOrgao, String idConvenio) {
		// Rows are ordered by date and then by ID_PRESTACAO, so prestações on the same day keep a
		// fixed order in the combo.
		String sql = "SELECT DATA, VALOR FROM CONTABIL_CONVENIO_PRESTACAO\n"
				+ "WHERE ID_ORGAO = ? AND ID_CONVENIO = ?\n"
				+ "ORDER BY DATA, ID_PRESTACAO";
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
			ps.setString(1, idOrgao);
			ps.setString(2, idConvenio);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String data = Util.parseSqlToBrDate(rs.getDate(1));
				double valor = rs.getDouble(2);
				cmbDt.addItem(new CampoValor(data + " - " + Util.parseSqlToBrFloat(valor), data));
				valores.add(valor);
			}
		} catch (SQLException ex) {
			// On failure the rows read so far stay in the combo and the dialog still opens.
			Util.erro("Falha ao buscar prestações de contas.", ex);
		}
	}

	private void initComponents() {
		JPanel pnl = new JPanel(new BorderLayout(6, 6));
		pnl.setBackground(Color.WHITE);
		pnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));
		JLabel lbl = new JLabel("Prestação de contas:");
		lbl.setFont(new Font("Dialog", Font.PLAIN, 11));
		cmbDt.setFont(new Font("Dialog", Font.PLAIN, 11));
		pnl.add(lbl, BorderLayout.NORTH);
		pnl.add(cmbDt, BorderLayout.CENTER);
		JButton btnImportar = new JButton("Importar");
		btnImportar.addActionListener(e -> importar());
		JButton btnCancelar = new JButton("Cancelar");
		btnCancelar.addActionListener(e -> dispose());
		JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlBotoes.setOpaque(false);
		pnlBotoes.add(btnImportar);
		pnlBotoes.add(btnCancelar);
		pnl.add(pnlBotoes, BorderLayout.SOUTH);
		setContentPane(pnl);
		// Enter confirms with Importar.
		getRootPane().setDefaultButton(btnImportar);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(320, 0));
	}

	private void importar() {
		if (cmbDt.getSelectedIndex() < 0) {
			Util.mensagemAlerta("Nenhuma prestação de contas selecionada!");
			return;
		}
		atualizar = true;
		dispose();
	}
}
