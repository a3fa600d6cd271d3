package comum.cadastro;
// PROVISORIO: placeholder until the real class is written
public class CodigoAplicacaoCad extends eddydata.modelo.ModeloCadastro {
	public CodigoAplicacaoCad(componente.Acesso acesso, String[] chave, String id_orgao, int id_exercicio, String id_portaria, int competencia) { super(acesso, "", "CONTABIL_RECURSO", new String[]{"ID_RECURSO"}, chave); }
}
