package comum.cadastro;
// PROVISORIO: placeholder until the real class is written
public class DlgImportarStatus extends javax.swing.JDialog {
	public DlgImportarStatus(java.awt.Frame pai, String idOrgao, String idConvenio, componente.Acesso acesso) { }
	public javax.swing.JComboBox getComboDt() { return null; }
	public double getValor() { return 0; }
	public boolean isAtualizar() { return false; }
}
