/*
 * Lists one organ's entity and political party records in a search grid, and opens an embedded
 * form to add a record or edit the selected one. The grid query is filtered by the organ code, and
 * filtering and ordering use the same three labels and fields as the grid. inserir and alterar
 * hide the grid and the standard menu and add the form to this panel. The form's callback then
 * removes it, shows both again and reloads the grid. Closing the panel runs the caller's callback,
 * if one was given.
 */
package comum.cadastro;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.Types;

import javax.swing.JOptionPane;

public class EntidadePartido extends ModeloAbstratoBusca {

	private Callback callback;
	private Acesso acesso;
	private int exercicio;
	private String orgao;

	/**
	 * The fields must be assigned before preencherGrid runs, because getGridSql reads orgao to
	 * build the query.
	 */
	public EntidadePartido(final Acesso acesso, Callback callback, int exercicio, String orgao) {
		super(acesso, "Entidade/Partido Político");
		this.acesso = acesso;
		this.callback = callback;
		this.exercicio = exercicio;
		this.orgao = orgao;
		preencherGrid();
	}

	@Override
	protected String condicoesSqlGrid() {
		return null;
	}

	@Override
	protected String getOrderGroupBy() {
		return null;
	}

	@Override
	protected void inserir() {
		// self holds this panel for the anonymous callback, where this would mean the callback
		// itself. The form gets a null key, so it opens for a new record.
		final EntidadePartido self = this;
		final EntidadePartidoCad cad = new EntidadePartidoCad(acesso, null, exercicio, orgao);
		cad.setCallback(new Callback() {
			@Override
			public void acao() {
				self.remove(cad);
				self.exibirGrid(true);
				self.exibirMenuPadrao(true);
				self.preencherGrid();
			}
		});
		this.exibirMenuPadrao(false);
		this.exibirGrid(false);
		this.add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}

	@Override
	protected void alterar() {
		// getChaveSelecao gives null when no row is selected, and then only a warning is shown;
		// otherwise the key is passed to the form so it opens that record.
		String chave[] = getChaveSelecao();
		if (chave == null) {
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		} else {
			final EntidadePartido self = this;
			final EntidadePartidoCad cad = new EntidadePartidoCad(acesso, chave, exercicio, orgao);
			cad.setCallback(new Callback() {
				@Override
				public void acao() {
					self.remove(cad);
					self.exibirGrid(true);
					self.exibirMenuPadrao(true);
					self.preencherGrid();
				}
			});
			this.exibirMenuPadrao(false);
			this.exibirGrid(false);
			this.add(cad);
			cad.setVisible(true);
			cad.requestFocus();
		}
	}

	@Override
	protected String getTabela() {
		return "CONTABIL_ENTIDADE_PARTIDO";
	}

	@Override
	protected String[] getGridColunas() {
		return new String[] { "Nº", "Nome", "E-mail" };
	}

	@Override
	protected String getGridSql() {
		return "SELECT REGENTIDADE, NOME, EMAIL\n" + 
			   "FROM CONTABIL_ENTIDADE_PARTIDO\n" + 
			   "WHERE ID_ORGAO = " + Util.quotarStr(orgao);
	}

	@Override
	protected String[] getGridColunasExtras() {
		return null;
	}

	@Override
	protected int[] getGridColunasTamanho() {
		// The widths follow the three grid columns in order: number, name, e-mail.
		return new int[] { 20, 275, 275 };
	}

	@Override
	protected String[] getFiltrarNomes() {
		return getGridColunas();
	}

	@Override
	protected String[] getFiltrarCampos() {
		return new String[] { "REGENTIDADE", "NOME", "EMAIL" };
	}

	@Override
	protected int[] getFiltrarTipo() {
		return new int[] { Types.INTEGER, Types.VARCHAR, Types.VARCHAR };
	}

	@Override
	protected String[] getOrdenarNomes() {
		return getFiltrarNomes();
	}

	@Override
	protected String[] getOrdenarCampos() {
		return getFiltrarCampos();
	}

	@Override
	protected String[] getChavePrimaria() {
		return new String[] { "REGENTIDADE" };
	}

	@Override
	protected boolean remover(String[] chave) {
		return true;
	}

	@Override
	protected void antesRemover(String[] chave) {
	}

	@Override
	protected void aposRemover(String[] chave) {
	}

	/**
	 * The caller's callback is optional, so a null one is skipped.
	 */
	@Override
	protected void aoFechar() {
		if (callback != null) {
			callback.acao();
		}
	}

}
