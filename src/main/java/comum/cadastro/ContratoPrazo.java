/*
 * Lists the contract prazos of one orgao in a searchable grid and opens ContratoPrazoCad to insert
 * or edit one. condicoesSqlGrid narrows the grid query to the orgao, and the filter and sort
 * options reuse the same two columns. While a form is open the grid is hidden; the form's callback
 * removes the form, shows the grid again and refills it. A removal is allowed only when no
 * contract of the orgao points at the prazo, and closing the screen runs the callback given to the
 * constructor.
 */
package comum.cadastro;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

public class ContratoPrazo extends ModeloAbstratoBusca {

	private Callback callback;
	private Acesso acesso;
	private String id_orgao;

	public ContratoPrazo(Acesso acesso, Callback callback, String id_orgao) {
		super(acesso, "Prazo de Contratos");
		this.callback = callback;
		this.acesso = acesso;
		this.id_orgao = id_orgao;
		preencherGrid();
	}

	@Override
	protected String condicoesSqlGrid() {
		return "ID_ORGAO = " + Util.quotarStr(id_orgao);
	}

	@Override
	protected void inserir() {
		cadastro(ModeloCadastro.TipoOperacao.insercao, null);
	}

	@Override
	protected void alterar() {
		String[] chave = getChaveSelecao();
		if (chave == null) {
			Util.mensagemInformacao("Selecione um item!");
		} else {
			cadastro(ModeloCadastro.TipoOperacao.alteracao, chave);
		}
	}

	@Override
	protected void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave) {
		if (operacao == ModeloCadastro.TipoOperacao.insercao) {
			// An insert always opens an empty form, whatever key was passed in.
			chave = null;
		}
		final ContratoPrazo self = this;
		final ContratoPrazoCad cad = new ContratoPrazoCad(acesso, chave, id_orgao);
		// Runs when the form ends: it takes the form off this panel, shows the grid again and
		// reloads it so new or changed rows appear.
		cad.setCallback(new Callback() {
			public void acao() {
				self.remove(cad);
				exibirGrid(true);
				preencherGrid();
			}
		});
		exibirGrid(false);
		add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}

	@Override
	protected String getTabela() {
		return "CONTABIL_CONTRATO_PRAZO";
	}

	@Override
	protected String[] getGridColunas() {
		return new String[]{
			"Código",
			"Descrição"
		};
	}

	@Override
	protected String getGridSql() {
		return "select ID_PRAZO, DESCRICAO, ID_ORGAO from CONTABIL_CONTRATO_PRAZO";
	}

	@Override
	protected int[] getGridColunasTamanho() {
		return new int[]{60, 400};
	}

	@Override
	protected String[] getFiltrarNomes() {
		return getGridColunas();
	}

	@Override
	protected String[] getFiltrarCampos() {
		return new String[]{
			"ID_PRAZO",
			"DESCRICAO"
		};
	}

	@Override
	protected int[] getFiltrarTipo() {
		return new int[]{
			Types.INTEGER,
			Types.VARCHAR
		};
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
		// The key pairs ID_PRAZO with ID_ORGAO, and remover reads them in that order.
		return new String[]{
			"ID_PRAZO",
			"ID_ORGAO"};
	}

	@Override
	protected boolean remover(String[] chave) { // 0-ID_PRAZO e 1-ID_ORGAO
		// Only checks for linked contracts: it returns true when no CONTABIL_CONTRATO row of this
		// orgao uses the prazo, and otherwise returns false with an alert. ID_PRAZO must parse as
		// an integer after trimming, and any exception, a parse failure included, is rethrown
		// unchecked.
		EddyConnection c = acesso.novaTransacao();
		try {
			try {
				String sql = "select count(1) from CONTABIL_CONTRATO"
						+ " where ID_PRAZO = ? and ID_ORGAO = ?";
				PreparedStatement ps = c.prepareStatement(sql);
				ps.setInt(1, Integer.parseInt(chave[0].trim()));
				ps.setString(2, chave[1]);
				ResultSet rs = ps.executeQuery();
				int total = rs.next() ? rs.getInt(1) : 0;
				ps.close();
				if (total == 0) {
					return true;
				} else {
					Util.mensagemAlerta("Há contrato vinculado ao prazo!");
					return false;
				}
			} finally {
				c.close();
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void aoFechar() {
		if (callback != null) {
			callback.acao();
		}
	}

}
