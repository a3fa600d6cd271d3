package comum.cadastro;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderizador da arvore do modelo SIOPS: os itens de nivel 0 levam o icone de categoria
 * (leg_0.png), os de nivel 1 o de sub-categoria (leg_1.png); os nos vazios que so marcam um
 * item ainda nao expandido aparecem em branco.
 */
public class RenderizarReceita extends DefaultTreeCellRenderer {

	private final ImageIcon icoCategoria = new ImageIcon(getClass().getResource("/img/leg_0.png"));
	private final ImageIcon icoSubCategoria = new ImageIcon(getClass().getResource("/img/leg_1.png"));

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		DefaultMutableTreeNode no = (DefaultMutableTreeNode) value;

		// No marcador "" posto por construirRaiz e construirSubArvore
		if ("".equals(no.getUserObject())) {
			setText("");
			setIcon(null);
		} else if (no.getLevel() == 1) {
			setIcon(icoCategoria);
		} else if (no.getLevel() == 2) {
			setIcon(icoSubCategoria);
		}

		return this;
	}
}
