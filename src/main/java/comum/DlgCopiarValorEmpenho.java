package comum;
// PROVISORIO: placeholder until the real class is written
public class DlgCopiarValorEmpenho extends javax.swing.JDialog {
	public DlgCopiarValorEmpenho(componente.Acesso acesso, String idOrgao, int idExercicio, int tipo) { }
}
