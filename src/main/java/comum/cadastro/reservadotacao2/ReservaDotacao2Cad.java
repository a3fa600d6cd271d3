package comum.cadastro.reservadotacao2;
// PROVISORIO: placeholder until the real class is written
public class ReservaDotacao2Cad extends eddydata.modelo.ModeloCadastro {
	javax.swing.JLabel lblAlterarHist, lblCancelarHist;
	public ReservaDotacao2Cad(componente.Acesso acesso, String[] chave, int idExercicio, String idOrgao, String usuario) { super(acesso, "", "CONTABIL_RESERVA2", new String[]{"ID_RESERVA"}, chave); }
	javax.swing.JTable getTblMain() { return null; }
	javax.swing.JScrollPane getScrlTbl() { return null; }
	javax.swing.JLabel getLblInserirHist() { return null; }
	javax.swing.JLabel getLblSalvarHist() { return null; }
	javax.swing.JLabel getLblRemoverHist() { return null; }
	javax.swing.JTextField getTxtTotalReserva() { return null; }
	javax.swing.JTextField getTxtTotalAdjudica() { return null; }
	javax.swing.JTextField getTxtTotalAdjudicaSemAd() { return null; }
	int getTipo() { return 0; }
	componente.EddyFormattedTextField getTxtDtAdjudica() { return null; }
	componente.EddyFormattedTextField getTxtDtCancela() { return null; }
}
