package comum.cadastro;
// PROVISORIO: placeholder until the real class is written
public class FichaDespesaMnu2 extends javax.swing.JPanel {
	public FichaDespesaMnu2(componente.Acesso acesso, FichaDespesa fichaDespesa) { }
}
