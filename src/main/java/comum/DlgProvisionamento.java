package comum;
// PROVISORIO: placeholder until the real class is written
public class DlgProvisionamento extends javax.swing.JDialog {
	public DlgProvisionamento(componente.Acesso acesso, String idOrgao, int idExercicio, String idReserva, int tipo) { }
}
