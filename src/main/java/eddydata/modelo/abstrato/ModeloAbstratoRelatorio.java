package eddydata.modelo.abstrato;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

import componente.Util;

/**
 * A report: the compiled template at caminho on the classpath, filled with the subclass's
 * parameters and data source, then previewed or sent to the default printer.
 */
public abstract class ModeloAbstratoRelatorio {

	private final String caminho;

	public ModeloAbstratoRelatorio(int tipo, String caminho) {
		this.caminho = caminho;
	}

	protected abstract void parametrosRelatorio(Map parametros);

	protected abstract JRDataSource obterFonteDados();

	/** Fills the template. */
	public JasperPrint gerar() throws JRException {
		InputStream in = getClass().getResourceAsStream(caminho);
		if (in == null) {
			throw new JRException("Modelo de relatório não encontrado: " + caminho);
		}
		Map<String, Object> parametros = new HashMap<>();
		parametrosRelatorio(parametros);
		return JasperFillManager.fillReport((JasperReport) JRLoader.loadObject(in), parametros, obterFonteDados());
	}

	/** true previews the report, false prints it on the default printer. */
	public void emitir(boolean visualizar) throws JRException {
		JasperPrint impressao = gerar();
		if (visualizar) {
			JasperViewer.viewReport(impressao, false);
		} else {
			JasperPrintManager.printReport(impressao, false);
		}
	}

	public void exibirRelatorio() {
		try {
			emitir(true);
		} catch (Exception e) {
			Util.erro("Falha ao emitir relatório.", e);
		}
	}
}
