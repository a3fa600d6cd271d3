/*
 * Fills the ListaReceita template with one record per revenue ficha of the given exercicio, in
 * ficha order. gerar in the base class calls parametrosRelatorio and then obterFonteDados. The
 * query runs on the shared connection and its rows are copied into maps before the statement
 * closes.
 */
package relatorio;

import componente.Acesso;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Lista das fichas de receita (ficha, recurso e nome) de um exercicio.
 */
public class RptListaReceita extends ModeloAbstratoRelatorio {

	private final Acesso acesso;
	private final int exercicio;

	/**
	 * @param visualizar sem uso: exibirRelatorio sempre mostra a previa
	 */
	public RptListaReceita(Acesso acesso, boolean visualizar, int exercicio) {
		super(0, "/rpt/ListaReceita.jasper");
		this.acesso = acesso;
		this.exercicio = exercicio;
	}

	@Override
	protected void parametrosRelatorio(Map parametros) {
		// The key must match the parameter name declared in the template.
		parametros.put("exercicio", exercicio);
	}

	@Override
	protected JRDataSource obterFonteDados() {
		List<Map<String, ?>> linhas = new ArrayList<>();
		// try-with-resources closes the statement, and closing it also closes its ResultSet under
		// JDBC.
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
				"SELECT ID_FICHA, ID_RECURSO, NOME FROM CONTABIL_FICHA_RECEITA WHERE ID_EXERCICIO = ? ORDER BY ID_FICHA")) {
			ps.setInt(1, exercicio);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Map<String, Object> linha = new HashMap<>();
				// The map keys are the field names the template reads. Column 1 is read as an int,
				// so a NULL ID_FICHA comes out as 0.
				linha.put("ficha", rs.getInt(1));
				linha.put("recurso", rs.getString(2));
				linha.put("nome", rs.getString(3));
				linhas.add(linha);
			}
		} catch (Exception e) {
			// Any SQL failure escapes gerar unchecked. exibirRelatorio catches Exception, so it
			// ends up in Util.erro.
			throw new RuntimeException(e);
		}
		return new JRMapCollectionDataSource(linhas);
	}
}
