package comum.cadastro;
// PROVISORIO: placeholder until the real class is written
public class CodigoAplicacaoMnu extends javax.swing.JPanel {
	public CodigoAplicacaoMnu(CodigoAplicacao c, componente.Acesso acesso) { }
}
