/*
 * Shows the expense sheets of one exercise and organ in a search grid, joined to their expense,
 * project and unit, and opens an embedded form to add or edit a sheet. After a removal, renumerar
 * moves each following sheet number down by one, stopping at the first missing number.
 * preencherCampoSiops copies the SIOPS id linked to a sheet onto requisitions or commitments that
 * have none, showing progress in a dialog, and progresso bounds how many rows one pass handles.
 * The longer constructor adds the login, a submenu and the dialog that preencherCampoSiops uses.
 */
package comum.cadastro;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.Connection;
import java.util.Date;

import javax.swing.JOptionPane;

public class FichaDespesa extends ModeloAbstratoBusca {

	private Callback callback;
	private Acesso acesso;
	private String id_orgao;
	private int id_exercicio;
	private String id_portaria;
	private String login;
	private boolean administrador;
	private int competencia;
	/**
	 * This text is appended right after the organ condition, so any replacement must begin with
	 * its own " and". By default it keeps sheets whose IS_ATIVO is 'S' or null.
	 */
	public String sqlCondExtra = " and (IS_ATIVO = 'S' or IS_ATIVO is null)";

	private DlgProgresso progress;
	int progresso = 0;
	
	/**
	 * It first runs the shorter constructor, which already fills the grid before login is set. The
	 * progress dialog is labelled for the requisition pass.
	 */
	public FichaDespesa(Acesso acesso, Callback callback, String id_orgao, int id_exercicio, String id_portaria, boolean administrador, String login, final int competencia) {
		this(acesso, callback, id_orgao, id_exercicio, id_portaria, administrador, competencia);
		this.login = login;
		
		FichaDespesaMnu2 mnu = new FichaDespesaMnu2(acesso, this);
		super.addSubmenu(mnu);
		
		progress = new DlgProgresso(null);
		progress.getLabel().setText("Atualizando Campo SIOPS na requisição");
		progress.update(progress.getGraphics());
	}
	
	/**
	 * The callback reloads the grid after an import. Users who are not administrators get the
	 * submenu with importing disabled.
	 */
	public void exibirImportarPpa() {
		FichaDespesaMnu mnu = new FichaDespesaMnu(acesso, new Callback() {
			@Override
			public void acao() {
				preencherGrid();
			}
		}, id_orgao, id_exercicio, administrador);
		if (!administrador) {
			mnu.desativarImportar();
		}
		this.addSubmenu(mnu);
	}

	public int getProgresso() {
		return progresso;
	}

	public void setProgresso(int progresso) {
		this.progresso = progresso;
	}
	
	/**
	 * The external filter shows the value in column index 1 through the ##.##.## mask and returns
	 * the other columns unchanged.
	 */
	public FichaDespesa(Acesso acesso, Callback callback, String id_orgao, int id_exercicio, String id_portaria, boolean administrador, int competencia) {
		super(acesso, "Fichas de Despesa");
		this.acesso = acesso;
		this.callback = callback;
		this.id_exercicio = id_exercicio;
		this.id_orgao = id_orgao;
		this.id_portaria = id_portaria;
		this.administrador = administrador;
		this.competencia = competencia;
		super.addExternalFilter(new EddyTableModel.ExternalFilter() {
			@Override
			public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
				if (col == 1) {
					return Util.mascarar("##.##.##", val.toString());
				}
				return val;
			}
		});

		preencherGrid();
	}

	@Override
	protected String condicoesSqlGrid() {
		return "F.ID_EXERCICIO = " + id_exercicio + " AND " + "F.ID_ORGAO = " + Util.quotarStr(id_orgao) + sqlCondExtra;
	}

	@Override
	protected void inserir() {
		final FichaDespesa self = this;
		// A null key makes the form open for a new sheet. The callback removes the form, shows the
		// grid and reloads it.
		final FichaDespesaCad cad = new FichaDespesaCad(acesso, null, id_orgao, id_exercicio, id_portaria, login, competencia);
		cad.setCallback(new Callback() {
			@Override
			public void acao() {
				self.remove(cad);
				self.exibirGrid(true);
				self.preencherGrid();
			}
		});
		this.exibirGrid(false);
		this.add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}

	@Override
	protected void alterar() {
		// With no selection, only a warning is shown. Otherwise the selected key opens that sheet
		// in the form.
		String chave[] = getChaveSelecao();
		if (chave == null) {
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		} else {
			final FichaDespesa self = this;
			final FichaDespesaCad cad = new FichaDespesaCad(acesso, chave, id_orgao, id_exercicio, id_portaria, login, competencia);
			cad.setCallback(new Callback() {
				@Override
				public void acao() {
					self.remove(cad);
					self.exibirGrid(true);
					self.preencherGrid();
				}
			});
			this.exibirGrid(false);
			this.add(cad);
			cad.setVisible(true);
			cad.requestFocus();
		}
	}

	@Override
	protected String getTabela() {
		return "CONTABIL_FICHA_DESPESA";
	}

	@Override
	protected String[] getGridColunas() {
		return new String[] { "Ficha N.º", "Unidade", "Cód. despesa", "Descrição Despesa", "Orçada", "Projeto Atividade", "Aplicação" };
	}

	@Override
	protected String getGridSql() {
		// The first seven columns feed the grid, and the trailing ID columns carry the key fields.
		// The inner joins drop sheets with no matching project or unit, while the left join keeps
		// sheets with no expense record.
		return "SELECT F.ID_FICHA, U.ID_UNIDADE AS UNIDADE, R.ID_DESPESA, R.NOME AS DESPESA, F.VL_ORCADA, P.ID_PROJETO||' '||P.NOME AS PROJETO, F.ID_APLICACAO, F.ID_EXERCICIO, F.ID_ORGAO, F.ID_UNIDADE, F.ID_PROGRAMA, F.ID_PROJETO\n" + 
				"FROM CONTABIL_FICHA_DESPESA F\n" +
				"LEFT JOIN CONTABIL_DESPESA R ON R.ID_REGDESPESA = F.ID_REGDESPESA\n" +
				"INNER JOIN CONTABIL_PROJETO P ON P.ID_PROJETO = F.ID_PROJETO AND P.ID_EXERCICIO = F.ID_EXERCICIO AND P.ID_ORGAO = F.ID_ORGAO\n" + 
				"INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO";
	}

	@Override
	protected String[] getGridColunasExtras() {
		return null;
	}

	@Override
	protected int[] getGridColunasTamanho() {
		return new int[] { 95, 100, 100, 500, 200, 300 };
	}

	@Override
	protected String[] getFiltrarNomes() {
		return getGridColunas();
	}

	@Override
	protected String[] getFiltrarCampos() {
		return new String[] { "F.ID_FICHA", "F.ID_UNIDADE", "R.ID_DESPESA", "R.NOME", "F.VL_ORCADA", "P.ID_PROJETO", "F.ID_APLICACAO" };
	}

	@Override
	protected int[] getFiltrarTipo() {
		return new int[] {  };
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
		// The order matters, because aposRemover reads chave[2] as the sheet number.
		return new String[] { "ID_EXERCICIO", "ID_ORGAO", "ID_FICHA" };
	}

	@Override
	protected boolean remover(String[] chave) {
		return true;
	}

	@Override
	protected void aposRemover(String[] chave) {
		// For example, removing sheet 5 calls renumerar(6): sheet 6 becomes 5, then sheet 7
		// becomes 6, and so on until a number has no sheet.
		renumerar(Integer.parseInt(chave[2]) + 1);
	}

	@Override
	protected void aoFechar() {
		if (callback != null) {
			callback.acao();
		}
	}

	/**
	 * When rcms is true, requisitions in the rcms table are updated; when false, commitments in
	 * contabil_empenho are updated. Both queries select only rows whose id_siops is null, so rows
	 * updated in one pass drop out of the next pass.
	 */
	protected void preencherCampoSiops(boolean rcms) {		
		
		Date dataInicial = new Date();		
		System.out.println("Data Inicial " + dataInicial.toString());
		
		int i = 0;
		// The pass's own limit; progresso keeps the value that was set, for the next pass.
		int limite = progresso;
		
		if (rcms) {
			int idRcms = 0;
			int idSiops = 0;
			
			String sqlUpdate = "";				
			
			String sql = 
			"select distinct (r.id_rcms), fs.id_siops from contabil_ficha_siops fs\n" +
			"inner join contabil_ficha_despesa fd on fd.id_ficha = fs.id_ficha_despesa\n" +
			"inner join rcms r on r.id_ficha = fd.id_ficha\n" +
			"where r.id_exercicio = " + id_exercicio + "\n" + 
			"and r.id_orgao = " + Util.quotarStr(id_orgao) + "\n" +
			"and r.id_siops is  null" + "\n" +
			"order by 1";
			
			Connection c = acesso.getEddyConexao();
			try {
					EddyDataSource.Query qry = acesso.newQuery(sql);
					progress.setMinProgress(0);
					progress.setVisible(true);
					// The limit is clamped to the row count. For example, progresso 50 with 30
					// matching rows gives 30, and progresso 0 also gives 30.
					if (limite == 0 || limite > qry.getRowCount())
						limite = qry.getRowCount();
					progress.setMaxProgress(limite);
					// The loop ends when the rows run out or i reaches the limit. The progress bar
					// gets i before the increment, so its last value is limite - 1.
					while (qry.next() && i < limite) {
						progress.setProgress(i++);
						idRcms = qry.getInt(1);
						idSiops = qry.getInt(2);
						
						// Both ids are ints read from the query, so they are concatenated straight
						// into the statement.
						sqlUpdate = "update rcms r set r.id_siops = " + idSiops + " where r.id_rcms = " + idRcms;
						
						System.out.println("Atualizando requisição : " + idRcms);
						acesso.executarUpdate(c, sqlUpdate);
	
					}
					Util.mensagemInformacao("Requisições atualizadas com Sucesso!");
					
					progress.dispose();
					Date dataFinal = new Date();
					System.out.println("Data Inicial " + dataInicial.toString());
					System.out.println("Data Final " + dataFinal.toString());
					i = 0;
	
				} catch (Exception e) {
					// On any exception, the dialog is closed and an error message is shown.
					System.out.println("Erro -> " + e);
					progress.dispose();
					Util.erro("Falha ao atualizar o campo SIOPS nas requisições.", e);
				}
		}
		
		else {
			// The same dialog is reused, with its label changed for the commitment pass.
			progress.getLabel().setText("Atualizando Campo SIOPS no empenho...");
			int idRegEmpenho = 0;
			int idSiops = 0;
			
			String sqlUpdate = "";					
			Connection c = acesso.getEddyConexao();

			try {
				// Only the first two columns are read in the loop; the commitment's own id_siops
				// and id_empenho are selected but not used.
				String sql = 
						"select distinct (e.id_regempenho), fs.id_siops, e.id_siops,  e.id_empenho from contabil_empenho e\n" +
						"inner join contabil_ficha_despesa fd on fd.id_ficha = e.id_ficha\n" +
						"inner join contabil_ficha_siops fs on fs.id_ficha_despesa = fd.id_ficha\n" +
						"where e.id_exercicio = " + id_exercicio + "\n" + 
						"and e.id_orgao = " + Util.quotarStr(id_orgao) + "\n" + 
						"and e.id_siops is null" + "\n" +
						"order by 1 asc";
				
				EddyDataSource.Query qry = acesso.newQuery(sql);
				progress.setMinProgress(0);
				progress.setVisible(true);
				if (limite == 0 || limite > qry.getRowCount())
					limite = qry.getRowCount();
				progress.setMaxProgress(limite);
				
				while (qry.next() && i < limite) {
					progress.setProgress(i++);
					idRegEmpenho = qry.getInt(1);
					idSiops = qry.getInt(2);										
					
					sqlUpdate = "update contabil_empenho e set e.id_siops = " + idSiops + "\n" +
								"where e.id_regempenho = " + idRegEmpenho;
														
					System.out.println("Atualizando empenho em que ID_REGEMPENHO = " + idRegEmpenho);
					acesso.executarUpdate(c, sqlUpdate);
					// Each update is committed on the connection returned by getEddyConexao before
					// the next row is read.
					acesso.getEddyConexao().commit();
					
				}
				progress.dispose();
				Util.mensagemInformacao("Empenhos atualizados com Sucesso!");	
				Date dataFinal = new Date();
				System.out.println("Data Inicial " + dataInicial.toString());
				System.out.println("Data Final " + dataFinal.toString());
				i = 0;

			} catch (Exception e) {
				System.out.println("Erro -> " + e);
				progress.dispose();
				Util.erro("Falha ao atualizar o campo SIOPS nos empenhos.", e);
			}		
		}
	}

	private void renumerar(int ficha) {
		// nItens counts the sheets with this number in the current exercise and organ. A count of
		// zero ends the recursion.
		String sql = "ID_EXERCICIO = " + this.id_exercicio + " AND " + "ID_ORGAO = " + Util.quotarStr(this.id_orgao) + " AND " + "ID_FICHA = " + ficha;
		int num = acesso.nItens("CONTABIL_FICHA_DESPESA", sql);
		if (num == 0) {
			return;
		}
		// The number ficha - 1 is free because that sheet was just removed or already moved down.
		// Each call handles one sheet and then recurses to the next number, so the recursion depth
		// grows with the number of sheets shifted.
		sql = "UPDATE CONTABIL_FICHA_DESPESA SET ID_FICHA = " + (ficha - 1) + " WHERE ID_ORGAO = " + Util.quotarStr(this.id_orgao) + " AND ID_EXERCICIO = " + this.id_exercicio + " AND ID_FICHA = "
				+ ficha;
		acesso.executarSQL(sql);
		this.renumerar(ficha + 1);
	}

}
