package comum.cadastro;
// PROVISORIO: placeholder until the real class is written
public class FichaDespesaCad extends eddydata.modelo.ModeloCadastro {
	public FichaDespesaCad(componente.Acesso acesso, String[] chave, String id_orgao, int id_exercicio, String id_portaria, String login, int competencia) { super(acesso, "", "CONTABIL_FICHA_DESPESA", new String[]{"ID_EXERCICIO", "ID_ORGAO", "ID_FICHA"}, chave); }
}
