package comum.cadastro;
// PROVISORIO: placeholder until the real class is written
public class FichaDespesaMnu extends javax.swing.JPanel {
	public FichaDespesaMnu(componente.Acesso acesso, componente.Callback callback, String id_orgao, int id_exercicio, boolean administrador) { }
	public void desativarImportar() { }
}
