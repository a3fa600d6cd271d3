/*
 * Lists budget reservations (CONTABIL_RESERVA2) for one fiscal year and organ in a searchable
 * grid, and opens a ReservaDotacao2Cad panel in place of the grid to insert or edit one. Grid SQL,
 * filter fields, sort fields and column widths are parallel arrays that the base search class
 * combines by position. fazerEstorno, started from the side menu, goes through the year's
 * reservation items and stamps an estorno date on unspent ones. That date is the last weekday of
 * the year.
 */
package comum.cadastro.reservadotacao2;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import javax.swing.JOptionPane;

public class ReservaDotacao2 extends ModeloAbstratoBusca {

	private Callback callback;
	private Acesso acesso;
	private int idExercicio;
	private String idOrgao;
	private String usuario;
	private String tabel;
	/**
	 * Held as a field so that both the normal path and the catch block in fazerEstorno can dispose
	 * the same progress dialog.
	 */
	private DlgProgresso progress;

	public ReservaDotacao2(Acesso acesso, Callback callback, int idExercicio, String idOrgao, String usuario) {
		super(acesso, "Reserva de dotação");
		this.acesso = acesso;
		this.callback = callback;
		this.idExercicio = idExercicio;
		this.idOrgao = idOrgao;
		this.usuario = usuario;
		// Tipo 2 and a reference back to this screen are passed, so the menu's estorno and print
		// actions work on this instance and its current selection.
		addSubmenu(new ReservaDotacao2Mnu(acesso, idOrgao, idExercicio, 2, this));
		super.addExternalFilter(new EddyTableModel.ExternalFilter() {
			@Override
			public Object filter(EddyTableModel eddyTableModel, Object object, int linha, int coluna) {
				// Column 1 is "Tipo": a stored "0" shows as "Preempenho - 0", any other non-null
				// value as "Sem Preempenho - 1", and null passes through unchanged.
				if (coluna == 1) {
					String tipo = (String) object;
					if (tipo == null) {
						return object;
					}
					if (tipo.equals("0")) {
						return "Preempenho - 0";
					} else {
						return "Sem Preempenho - 1";
					}
				}
				return object;
			}
		});
		// Runs after the filter is registered, so the first load already shows the translated Tipo
		// labels.
		preencherGrid();
	}

	@Override
	protected String condicoesSqlGrid() {
		// Limits rows to the exercise and organ this screen was built with; getSql reuses it for
		// the Ficha filter.
		return "  r.id_exercicio = " + idExercicio + " and r.id_orgao = " + Util.quotarStr(idOrgao);
	}

	@Override
	protected String getOrderGroupBy() {
		return "";
	}

	@Override
	protected void inserir() {
		// A null key makes the panel start a new record, where alterar passes the selected key.
		final ReservaDotacao2Cad cad = new ReservaDotacao2Cad(acesso, null, idExercicio, idOrgao, usuario);
		// When the panel finishes, it is detached, the grid and default menu come back, and the
		// grid reloads to show the change.
		cad.setCallback(new Callback() {
			@Override
			public void acao() {
				remove(cad);
				exibirGrid(true);
				exibirMenuPadrao(true);
				preencherGrid();
			}
		});
		// The grid and menu are hidden first so that the panel takes their place in this
		// container.
		exibirMenuPadrao(false);
		exibirGrid(false);
		add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}

	@Override
	protected void alterar() {
		// A null key means no row is selected, so the user gets a warning and no panel opens.
		String[] chave = getChaveSelecao();
		if (chave == null) {
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		} else {
			final ReservaDotacao2Cad cad = new ReservaDotacao2Cad(acesso, chave, idExercicio, idOrgao, usuario);
			cad.setCallback(new Callback() {
				@Override
				public void acao() {
					remove(cad);
					exibirGrid(true);
					exibirMenuPadrao(true);
					preencherGrid();
				}
			});
			exibirMenuPadrao(false);
			exibirGrid(false);
			add(cad);
			cad.setVisible(true);
			cad.requestFocus();
		}
	}

	@Override
	protected String getTabela() {
		return "CONTABIL_RESERVA2";
	}

    /**
     * diaSemana uses java.util.Date.getDay numbering. If 31 December of idExercicio is a Saturday
     * (6), the date moves to the 30th; if it is a Sunday (0), it moves to the 29th. Both results
     * are the Friday before. Any other weekday returns the given Date unchanged. The passed Date
     * object itself is mutated and returned.
     */
    public Date ultimoDiaUtil(int diaSemana, Date data) {
        if (diaSemana == 6) {
            data.setDate(30);
            data.setYear(idExercicio - 1900);
            data.setMonth(11);
        } else if (diaSemana == 0) {
            data.setYear(idExercicio - 1900);
            data.setMonth(11);
            data.setDate(29);
        }
        return data;
    }

    public void fazerEstorno() {

        String sql = "SELECT r.ID_RESERVA, r.TIPO, r.PROCESSO,\n"
                + "COALESCE(\n"
                + "(SELECT LP.DT_HOMOLOGACAO\n"
                + "FROM LICITACAO_PROCESSO LP\n"
                + "WHERE LP.PROCESSO = R.PROCESSO), r.DT_ADJUDICA) as dtAdjudica,\n"
                + "\n"
                + "COALESCE(\n"
                + "(SELECT LP.DT_CANCELA\n"
                + "FROM LICITACAO_PROCESSO LP\n"
                + "WHERE LP.PROCESSO = R.PROCESSO), r.DT_CANCELAMENTO) as dtCancelamento,\n"
                + "r.VL_ADJUDICA, (SELECT SUM(I.VL_EMPENHADO) FROM CONTABIL_RESERVA2_ITEM I WHERE I.ID_RESERVA = R.ID_RESERVA )\n"
                + ",(SELECT SUM(I.VALOR) FROM CONTABIL_RESERVA2_ITEM I WHERE I.ID_RESERVA = R.ID_RESERVA ) as valorEstorno\n"
                + " , ri.aditamento, ri.vl_empenhado, ri.id_reserva_item\n"
                + " FROM CONTABIL_RESERVA2 R\n"
                + " inner join contabil_reserva2_item ri on ri.id_reserva =  r.Id_reserva where ri.id_exercicio = " + idExercicio;

        int idReservaItem = 0;
        int i = 0;
        try {
            progress = new DlgProgresso(null, 0, 0);
            progress.getLabel().setText("Fazendo estorno...");
            progress.setMinProgress(0);
            Connection c = acesso.novaConexao();
            EddyDataSource.Query qry = acesso.newQuery(sql);
            progress.setMaxProgress(qry.getRowCount());
            // Each call to extrairDate parses a fresh Date. The first one only supplies the
            // weekday; the second is the object that gets adjusted and used as the estorno date
            // for every item.
            Date data = ultimoDiaUtil(Util.extrairDate("31/12/" + idExercicio).getDay(), Util.extrairDate("31/12/" + idExercicio));
            while (qry.next()) {
                i++;
                progress.setVisible(true);
                progress.update(progress.getGraphics());
                /* Itens sem cancelamento e sem adjudicação que não foram aditados */
                if ((qry.getDate("dtCancelamento") == null && qry.getDate("dtAdjudica") == null && !qry.getString("aditamento").equals("S"))
                        //fazer caso o processo seja aditado mas não possua empenho
                        || ((qry.getString("aditamento").equals("S")) && (qry.getDouble("vl_empenhado") == 0))) {
                    // Reached for items with no cancellation date, no adjudication date and no
                    // aditamento "S", or for items with aditamento "S" and nothing empenhado.
                    idReservaItem = qry.getInt("id_reserva_item");
                    sql = "select data_estorno from contabil_reserva2_item where id_reserva_item = " + idReservaItem;
                    // data_estorno is re-read per item on the separate connection c, because the
                    // listing query does not carry that column.
                    ResultSet rsEstorno = c.createStatement().executeQuery(sql);
                    if (rsEstorno.next()) {
                        progress.setProgress(i);
                        Date dataEstorno = rsEstorno.getDate("data_estorno");
                        if (dataEstorno != null) {
                            // Items already carrying an estorno date keep it, so running the
                            // action twice does not overwrite earlier dates.
                            continue;
                        }
                        // The day, month and year are cut from fixed positions of the locale text.
                        // With a dd/MM/yyyy locale this gives dd.MM.yyyy, the dotted form written
                        // to data_estorno.
                        sql = "update CONTABIL_RESERVA2_item set data_estorno = " + Util.quotarStr(data.toLocaleString().substring(0, 2) + "." + data.toLocaleString().substring(3, 5) + "." + data.toLocaleString().substring(6, 10))
                                + "\n"
                                + "where id_reserva_item = " + idReservaItem;
                        c.createStatement().executeUpdate(sql);
                        System.out.println("UPDATE -> " + sql);
                    }

                }
            }
            // Only the connection from novaConexao is closed here. The user is told to
            // recontabilize because this update writes data_estorno and nothing else.
            c.close();
            progress.dispose();
            Util.mensagemInformacao("Estorno feito, recontabilize para que as alterações tenham efeitos!");
        } catch (Exception ex) {
            // idReservaItem holds the last item picked for an update, which points to where the
            // loop stopped.
            System.out.println("Erro  -> " + ex + " no ID reserva ->" + idReservaItem);
            progress.dispose();
            Util.erro("Falha ao fazer estorno!", ex);
        }
    }

	@Override
	protected String[] getGridColunas() {
		return new String[] { "Id", "Tipo", "Processo", "Data Adjudica", "Data Cancelamento", "Vl. adjudicado",
				"Total empenhado", "Total reserva" };
	}

	@Override
	protected String getGridSql() {
		return "SELECT r.ID_RESERVA, r.TIPO, r.PROCESSO,\n"
				+ "COALESCE(\n"
				+ "(SELECT LP.DT_HOMOLOGACAO\n"
				+ "FROM LICITACAO_PROCESSO LP\n"
				+ "WHERE LP.PROCESSO = R.PROCESSO), r.DT_ADJUDICA),\n"
				+ "\n"
				+ "COALESCE(\n"
				+ "(SELECT LP.DT_CANCELA\n"
				+ "FROM LICITACAO_PROCESSO LP\n"
				+ "WHERE LP.PROCESSO = R.PROCESSO), r.DT_CANCELAMENTO),\n"
				+  "r.VL_ADJUDICA, (SELECT SUM(I.VL_EMPENHADO) FROM CONTABIL_RESERVA2_ITEM I WHERE I.ID_RESERVA = R.ID_RESERVA )\n"
				+ ",(SELECT SUM(I.VALOR) FROM CONTABIL_RESERVA2_ITEM I WHERE I.ID_RESERVA = R.ID_RESERVA )\n"
				+"FROM CONTABIL_RESERVA2 R";
	}

	@Override
	protected String[] getGridColunasExtras() {
		return null;
	}

	@Override
	protected int[] getGridColunasTamanho() {
		return new int[] { 70, 120, 90, 90, 90, 100, 120, 150 };
	}

	@Override
	protected String getSql() {
		String gridSql = getGridSql();
		// Index 4 is "Ficha", the fifth entry of getFiltrarNomes. Its field lives in the item
		// table, so it gets its own query instead of the base filter.
		switch (super.txtFiltrar.getSelectedIndex()) {
			case 4:
				// The subquery returns the reservation's own id only when it has an item with the
				// typed ficha, so the outer equality keeps just those reservations.
				return gridSql + "\nWHERE r.ID_RESERVA =\n" +
						"(select distinct i.ID_RESERVA from CONTABIL_RESERVA2_ITEM i\n"+
						"where i.ID_RESERVA = r.ID_RESERVA\n" +
						"and i.ID_FICHA = "+Util.quotarStr(super.txtBuscar.getText().trim())+") and " + condicoesSqlGrid() + "\n";

				default:
				return super.getSql();
		}
	}

	@Override
	protected String[] getFiltrarNomes() {
		return new String[]{"Id", "Processo", "Tipo", "Vl. adjudicado", "Ficha"};
	}

	@Override
	protected String[] getFiltrarCampos() {
		return new String[]{"r.ID_RESERVA", "r.PROCESSO", "r.TIPO", "r.VL_ADJUDICA", " I.ID_FICHA"};
	}

	@Override
	protected int[] getFiltrarTipo() {
		// Each position matches the same position in getFiltrarNomes and getFiltrarCampos: Id and
		// Ficha are typed as integers, and the rest as text.
		return new int[]{Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER};
	}

	@Override
	protected String[] getOrdenarNomes() {
		return getFiltrarNomes();
	}

	@Override
	protected String[] getOrdenarCampos() {
		// Id sorts newest first. Ficha sorts by the lowest ficha among the reservation's items,
		// since a reservation can have several.
		return new String[] { "r.ID_RESERVA desc", "r.PROCESSO", "r.TIPO", "r.VL_ADJUDICA",
				"(SELECT MIN(I.ID_FICHA) FROM CONTABIL_RESERVA2_ITEM I WHERE I.ID_RESERVA = R.ID_RESERVA)" };
	}

	@Override
	protected String[] getChavePrimaria() {
		return new String[] { "ID_RESERVA" };
	}

	@Override
	protected void antesRemover(String[] chave) {

	}

	@Override
	protected void aposRemover(String[] chave) {

	}

	@Override
	protected boolean remover(String[] chave) {
		try {
			// chave[0] is ID_RESERVA, the single key column from getChavePrimaria.
			String sql = "SELECT COUNT(1) \n" +
					"FROM CONTABIL_RESERVA2_ITEM \n" +
					"WHERE ID_RESERVA = " + chave[0];
			Connection c = acesso.novaConexao();
			ResultSet rs = c.createStatement().executeQuery(sql);
			// Removal is allowed when the count is zero or no row comes back. With items present,
			// the user is warned and false blocks the delete.
			if (!rs.next()) return true;
			if (rs.getInt(1) == 0) return true;
			Util.mensagemAlerta("Remova os itens antes!");
			return false;
		} catch (SQLException ex) {
			Util.erro("Falha ao consultar objeto do processo!", ex);
		}
		// Reached after a failed count query, so removal then goes ahead.
		return true;
	}

	@Override
	protected void aoFechar() {
		// The caller's callback, if one was supplied, runs when this screen closes.
		if (callback != null) {
			callback.acao();
		}
	}
}
