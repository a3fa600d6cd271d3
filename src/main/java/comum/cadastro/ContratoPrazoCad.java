package comum.cadastro;
// PROVISORIO: placeholder until the real class is written
public class ContratoPrazoCad extends eddydata.modelo.ModeloCadastro {
	public ContratoPrazoCad(componente.Acesso acesso, String[] chave, String id_orgao) { super(acesso, "", "CONTABIL_CONTRATO_PRAZO", new String[]{"ID_PRAZO", "ID_ORGAO"}, chave); }
}
