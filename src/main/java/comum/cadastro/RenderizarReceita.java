package comum.cadastro;
// PROVISORIO: placeholder until the real class is written
public class RenderizarReceita extends javax.swing.tree.DefaultTreeCellRenderer {
}
