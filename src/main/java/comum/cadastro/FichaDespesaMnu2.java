/*
 * Adds a SIOPS section to the side menu of the fichas screen and drives that screen through its
 * fields and methods. Each of the two links passes the limit field's value to the screen with
 * setProgresso, then asks the screen to fill the SIOPS field on either requisições or empenhos.
 * The check box switches the screen's sqlCondExtra between the condition saved at construction and
 * an empty one, then refills the grid. For that reason the menu has to be built after the screen
 * has set its condition.
 */
package comum.cadastro;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.EddyNumericField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Side menu of the fichas screen for SIOPS: fills id_siops on the requisitions or on the empenhos
 * (at most the number of rows given, 0 = all), and shows only the active fichas or all of them.
 */
public class FichaDespesaMnu2 extends JPanel {

	private final FichaDespesa fichaDespesa;
	/** The screen's own condition, put back when "Somente fichas ativas" is checked again. */
	private final String condAtivas;
	final EddyNumericField txtLimite = new EddyNumericField();
	final JCheckBox chkAtivas = new JCheckBox("Somente fichas ativas", true);
	final EddyLinkLabel labRcms = new EddyLinkLabel();
	final EddyLinkLabel labEmpenho = new EddyLinkLabel();

	public FichaDespesaMnu2(Acesso acesso, FichaDespesa fichaDespesa) {
		this.fichaDespesa = fichaDespesa;
		this.condAtivas = fichaDespesa.sqlCondExtra;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(false);
		JLabel titulo = new JLabel("SIOPS");
		titulo.setFont(new Font("Dialog", Font.BOLD, 11));
		titulo.setOpaque(true);
		titulo.setBackground(new Color(230, 225, 216));
		// The extra 8 pixels allow for the 4+4 empty border that adicionar puts on the heading.
		// The cap keeps BoxLayout from stretching it.
		titulo.setMaximumSize(new Dimension(Short.MAX_VALUE, titulo.getPreferredSize().height + 8));
		adicionar(titulo);
		link(labRcms, "Atualizar SIOPS nas requisições", true);
		link(labEmpenho, "Atualizar SIOPS nos empenhos", false);
		JLabel lblLimite = new JLabel("Limite de registros (0 = todos)");
		lblLimite.setFont(new Font("Dialog", Font.PLAIN, 11));
		adicionar(lblLimite);
		txtLimite.setIntegerOnly(true);
		// The field starts from the limit the screen already holds.
		txtLimite.setValue(fichaDespesa.getProgresso());
		txtLimite.setPreferredSize(new Dimension(80, txtLimite.getPreferredSize().height));
		JPanel pnlLimite = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
		pnlLimite.setOpaque(false);
		pnlLimite.add(txtLimite);
		pnlLimite.setMaximumSize(new Dimension(Short.MAX_VALUE, pnlLimite.getPreferredSize().height));
		pnlLimite.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(pnlLimite);
		chkAtivas.setFont(new Font("Dialog", Font.PLAIN, 11));
		chkAtivas.setOpaque(false);
		chkAtivas.addActionListener(e -> {
			// An empty condition drops the filter, so inactive fichas show too.
			fichaDespesa.sqlCondExtra = chkAtivas.isSelected() ? condAtivas : "";
			fichaDespesa.preencherGrid();
		});
		adicionar(chkAtivas);
	}

	private void adicionar(JComponent c) {
		c.setAlignmentX(Component.LEFT_ALIGNMENT);
		c.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		add(c);
	}

	/**
	 * rcms is true for requisições and false for empenhos. Each link captures its own flag.
	 */
	private void link(EddyLinkLabel lab, String texto, final boolean rcms) {
		lab.setIcon(new ImageIcon(getClass().getResource("/img/icon_pending.gif")));
		lab.setText(texto);
		lab.setFont(new Font("Dialog", Font.PLAIN, 11));
		lab.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// The limit is read at each pass.
				fichaDespesa.setProgresso((int) txtLimite.getValue());
				// Both links use this same handler, and only the rcms flag differs between them.
				fichaDespesa.preencherCampoSiops(rcms);
			}
		});
		adicionar(lab);
	}
}
