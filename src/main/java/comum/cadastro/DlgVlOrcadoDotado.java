/*
 * Edits the two values of one CONTABIL_SIOPS row in a modal dialog. The fields start at zero, and
 * the dialog never reads the row itself, so the caller puts the current values in with setVlOrcado
 * and setVlDotado before showing it. Salvar writes both fields back in one UPDATE keyed by idSiops
 * and then closes. A failure reports the error and leaves the dialog open with the typed values,
 * and Cancelar closes without writing.
 */
package comum.cadastro;

import componente.Acesso;
import componente.EddyNumericField;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialogo que mostra e salva o valor orcado e o valor dotado (VL_ORCADO e VL_DOTADO) de um item
 * do modelo SIOPS.
 */
public class DlgVlOrcadoDotado extends JDialog {

	private final Acesso acesso;
	/** Chave do item do modelo SIOPS */
	private final int idSiops;

	protected final EddyNumericField txtVlOrcado = new EddyNumericField();
	protected final EddyNumericField txtVlDotado = new EddyNumericField();
	protected final JButton btnSalvar = new JButton("Salvar", new ImageIcon(DlgVlOrcadoDotado.class.getResource("/img/salvar_16.png")));
	protected final JButton btnCancelar = new JButton("Cancelar", new ImageIcon(DlgVlOrcadoDotado.class.getResource("/img/cancelar_16.png")));

	/** Cria o dialogo do item idSiops, com os dois valores zerados */
	public DlgVlOrcadoDotado(Frame pai, Acesso acesso, int idSiops) {
		// Because the dialog is modal, setVisible(true) blocks the caller until salvar or Cancelar
		// disposes it.
		super(pai, "Valor orçado e dotado", true);
		this.acesso = acesso;
		this.idSiops = idSiops;

		setVlOrcado(0);
		setVlDotado(0);

		JPanel pnlCampos = new JPanel(new GridBagLayout());
		pnlCampos.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		pnlCampos.add(new JLabel("Valor orçado:"), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		pnlCampos.add(txtVlOrcado, c);
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		pnlCampos.add(new JLabel("Valor dotado:"), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		pnlCampos.add(txtVlDotado, c);

		JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlBotoes.add(btnSalvar);
		pnlBotoes.add(btnCancelar);
		btnSalvar.addActionListener(e -> salvar());
		btnCancelar.addActionListener(e -> dispose());

		add(pnlCampos, BorderLayout.CENTER);
		add(pnlBotoes, BorderLayout.SOUTH);
		// Enter runs salvar.
		getRootPane().setDefaultButton(btnSalvar);
		setSize(320, 150);
		setLocationRelativeTo(pai);
	}

	public void setVlOrcado(double valor) {
		txtVlOrcado.setValue(valor);
	}

	public void setVlDotado(double valor) {
		txtVlDotado.setValue(valor);
	}

	/** Grava os dois valores no item e fecha o dialogo */
	private void salvar() {
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
				"UPDATE CONTABIL_SIOPS SET VL_ORCADO = ?, VL_DOTADO = ? WHERE ID_SIOPS = ?")) {
			ps.setDouble(1, txtVlOrcado.getValue());
			ps.setDouble(2, txtVlDotado.getValue());
			ps.setInt(3, idSiops);
			// An idSiops that matches no row updates nothing, and the dialog still closes as if
			// the values were saved.
			ps.executeUpdate();
		} catch (Exception e) {
			Util.erro("Erro ao salvar os valores orçado e dotado.", e);
			// Returning before dispose keeps the dialog open, so the user can try again or cancel.
			return;
		}
		dispose();
	}
}
