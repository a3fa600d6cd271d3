package comum.cadastro;
// PROVISORIO: placeholder until the real class is written
public class EntidadePartidoCad extends eddydata.modelo.ModeloCadastro {
	public EntidadePartidoCad(componente.Acesso acesso, String[] chave, int exercicio, String orgao) { super(acesso, "", "CONTABIL_ENTIDADE_PARTIDO", new String[]{"REGENTIDADE"}, chave); }
}
