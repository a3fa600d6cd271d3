package comum.cadastro;
// PROVISORIO: placeholder until the real class is written
public class DlgVlOrcadoDotado extends javax.swing.JDialog {
	public DlgVlOrcadoDotado(java.awt.Frame pai, componente.Acesso acesso, int idSiops) { }
	public void setVlOrcado(double v) { }
	public void setVlDotado(double v) { }
}
