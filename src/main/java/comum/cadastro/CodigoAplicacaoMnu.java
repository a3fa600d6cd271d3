package comum.cadastro;

import componente.Acesso;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Side menu of the código de aplicação search screen: an option that lists the inactive codes too.
 */
public class CodigoAplicacaoMnu extends JPanel {

	private CodigoAplicacao codigoAplicacao;
	/** The screen's own condition, which hides the inactive codes. */
	private String condicaoPadrao;

	public CodigoAplicacaoMnu(CodigoAplicacao codigoAplicacao, Acesso acesso) {
		this.codigoAplicacao = codigoAplicacao;
		this.condicaoPadrao = codigoAplicacao.sqlCondExtra;
		initComponents();
	}

	private void initComponents() {
		jPanel9 = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));
		jLabel6 = new JLabel();
		chkInativos = new JCheckBox();

		setLayout(new BorderLayout(0, 8));
		setOpaque(false);
		jPanel9.setBackground(new Color(230, 225, 216));
		jLabel6.setFont(new Font("Dialog", Font.BOLD, 11));
		jLabel6.setText("Opções");
		jPanel9.add(jLabel6);

		chkInativos.setText("Exibir inativos");
		chkInativos.setToolTipText("Lista também os códigos de aplicação desativados");
		chkInativos.setFont(new Font("Dialog", Font.PLAIN, 11));
		chkInativos.setOpaque(false);
		chkInativos.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
		chkInativos.addActionListener(evt -> exibirInativos(chkInativos.isSelected()));

		add(jPanel9, BorderLayout.NORTH);
		add(chkInativos, BorderLayout.CENTER);
		// The screen's menu column stacks its parts: keep this one at its own height.
		setMaximumSize(new Dimension(Short.MAX_VALUE, getPreferredSize().height));
	}

	/** Drops the screen's condition on IS_ATIVO (or puts it back) and refills the grid. */
	private void exibirInativos(boolean exibir) {
		codigoAplicacao.sqlCondExtra = exibir ? "" : condicaoPadrao;
		codigoAplicacao.preencherGrid();
	}

	private JLabel jLabel6;
	private JPanel jPanel9;
	JCheckBox chkInativos;
}
