package relatorio;
// PROVISORIO: placeholder until the real class is written
public class RptListaReceita extends eddydata.modelo.abstrato.ModeloAbstratoRelatorio {
	public RptListaReceita(componente.Acesso acesso, boolean b, int exercicio) { super(0, "/rpt/ListaReceita.jasper"); }
	protected void parametrosRelatorio(java.util.Map p) { }
	protected net.sf.jasperreports.engine.JRDataSource obterFonteDados() { return null; }
}
