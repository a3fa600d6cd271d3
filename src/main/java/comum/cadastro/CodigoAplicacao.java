/*
 * Search-and-edit screen over CONTABIL_RECURSO rows with NIVEL above zero that are active or have
 * no IS_ATIVO flag. The grid shows each resource id split into dotted groups, its name and its two
 * quadro codes, which an external filter turns into readable labels. Inserting or editing swaps
 * the grid for a CodigoAplicacaoCad panel built with the same órgão, exercise, portaria and
 * competência. That panel's callback removes it, shows the grid again and reloads it. Removing a
 * "9"-prefixed id is refused while its "0" counterpart exists, and closing the screen fires the
 * caller's callback.
 */
package comum.cadastro;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import javax.swing.JOptionPane;

public class CodigoAplicacao extends ModeloAbstratoBusca {

    private Callback callback;
    private Acesso acesso;
    private String id_orgao, id_portaria;
    private int id_exercicio, competencia;
    /**
     * Appended verbatim to "NIVEL > 0", so any replacement must begin with " and " or another
     * operator to stay valid SQL. Being public, it lets callers widen or narrow the grid filter.
     */
    public String sqlCondExtra = " and (IS_ATIVO = 'S' or IS_ATIVO is null)";

    public CodigoAplicacao(Acesso acesso, Callback callback, String id_orgao, int id_exercicio, String id_portaria, int competencia) {
        super(acesso, "Código de Aplicação");
        // The submenu is built before the fields below are assigned, so at this point acesso and
        // callback on this object are still null.
        mnu = new CodigoAplicacaoMnu(this, acesso);
        super.addSubmenu(mnu);

        this.acesso = acesso;
        this.callback = callback;
        this.id_exercicio = id_exercicio;
        this.id_orgao = id_orgao;
        this.id_portaria = id_portaria;
        this.competencia = competencia;

        // col follows the getGridSql order, where 2 is QUADRO and 3 is QUADRO_SAUDE. For example,
        // QUADRO "22" shows as "QUADRO ENSINO 2B" and QUADRO_SAUDE "7" shows as "-". Other columns
        // pass through unchanged.
        super.addExternalFilter(new EddyTableModel.ExternalFilter() {
            public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
                Object out = val;
                if (col == 2) {
                    if (Util.extrairStr(val).equals("11")) {
                        out = "QUADRO ENSINO 1A";
                    } else if (Util.extrairStr(val).equals("21")) {
                        out = "QUADRO ENSINO 2A";
                    } else if (Util.extrairStr(val).equals("22")) {
                        out = "QUADRO ENSINO 2B";
                    } else if (Util.extrairStr(val).equals("23")) {
                        out = "QUADRO ENSINO 2C";
                    } else if (Util.extrairStr(val).equals("24")) {
                        out = "QUADRO ENSINO 2D";
                    } else {
                        out = "-";
                    }
                    return out;
                } else if (col == 3) {

                    if (Util.extrairStr(val).equals("1")) {
                        out = "SIOPS 1";
                    } else if (Util.extrairStr(val).equals("2")) {
                        out = "SIOPS 2";
                    } else if (Util.extrairStr(val).equals("3")) {
                        out = "SIOPS 3";
                    } else if (Util.extrairStr(val).equals("4")) {
                        out = "SIOPS 4";
                    } else if (Util.extrairStr(val).equals("5")) {
                        out = "SIOPS 5";
                    } else if (Util.extrairStr(val).equals("6")) {
                        out = "SIOPS 6";
                    } else {
                        out = "-";
                    }
                    return out;
                }
                return val;
            }
        });

        // The grid is filled only after the filter is registered, so the first load already shows
        // the labels.
        preencherGrid();
    }

    protected String condicoesSqlGrid() {
        return "NIVEL > 0" + sqlCondExtra;
    }

    protected void inserir() {
        final CodigoAplicacaoCad cad = new CodigoAplicacaoCad(acesso, null, id_orgao, id_exercicio, id_portaria, competencia);
        // This callback is the only path here that detaches the form and shows the grid again
        // after editing.
        cad.setCallback(new Callback() {
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
            }
        });
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);

        cad.requestFocus();
    }

    protected void alterar() {
        String[] chave = getChaveSelecao();
        // chave is null when no grid row is selected; the user is warned and no form opens.
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            final CodigoAplicacaoCad cad = new CodigoAplicacaoCad(acesso, chave, id_orgao, id_exercicio, id_portaria, competencia);
            cad.setCallback(new Callback() {
                public void acao() {
                    remove(cad);
                    exibirGrid(true);
                    preencherGrid();
                }
            });
            exibirGrid(false);
            add(cad);
            cad.setVisible(true);

            cad.requestFocus();
        }
    }

    protected String getTabela() {
        return "CONTABIL_RECURSO";
    }

    protected String[] getGridColunas() {
        return new String[]{"Recurso (sem os pontos)", "Descrição", "Quadro Ensino", "Quadro Saúde"};
    }

    protected String getGridSql() {
        // Groups the first nine characters as 2.3.4, e.g. "123456789" shows as "12.345.6789".
        // ID_RECURSO follows the four visible columns and matches the key named in
        // getChavePrimaria.
        return "SELECT CONCAT(SUBSTRING(ID_RECURSO FROM 1 FOR 2) , '.' , SUBSTRING(ID_RECURSO FROM 3 FOR 3) , '.' , SUBSTRING(ID_RECURSO FROM 6 FOR 4)) AS COD_RECURSO, NOME, QUADRO, QUADRO_SAUDE, ID_RECURSO FROM CONTABIL_RECURSO";
    }

    protected String[] getGridColunasExtras() {
        return null;
    }

    protected int[] getGridColunasTamanho() {
        // One width per visible grid column, in the order of getGridColunas.
        return new int[]{50, 300, 80, 70};
    }

    protected String[] getFiltrarNomes() {
        return new String[]{"Recurso (sem os pontos)", "Descrição", "Quadro Ensino", "Quadro Saúde", "Desdobramento"};
    }

    protected String[] getFiltrarCampos() {
        // The fifth filter, Desdobramento, matches characters 6 to 9 of the id, which is the last
        // dotted group of the grid code.
        return new String[]{"ID_RECURSO", "NOME", "QUADRO", "QUADRO_SAUDE", "substring(ID_RECURSO from 6 for 4)"};
    }

    protected int[] getFiltrarTipo() {
        return new int[0];
    }

    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    protected String[] getOrdenarCampos() {
        // These are the same fields as the filters, except that Desdobramento sorts in descending
        // order.
        return new String[]{"ID_RECURSO", "NOME", "QUADRO", "QUADRO_SAUDE", "substring(ID_RECURSO from 6 for 4) DESC"};
    }

    protected String[] getChavePrimaria() {
        return new String[]{"ID_RECURSO"};
    }

    /**
     * Ids whose first character is "9" stay blocked while the record "0" plus the rest of the key
     * exists. A failed lookup also blocks removal, and every other id may be removed.
     */
    protected boolean remover(String[] chave) {
        if (chave[0].substring(0, 1).equals("9")) {
            try {
                // For key "912345678" this looks up "012345678".
                String sql = "SELECT * FROM CONTABIL_RECURSO WHERE ID_RECURSO = " + Util.quotarStr("0" + chave[0].substring(1, chave[0].length()));
                EddyDataSource.Query rs = acesso.newQuery(sql);
                if (!rs.next()) {
                    return true;
                }
                // The message shows the counterpart id masked as ##.###.####.
                Util.mensagemAlerta("Recurso bloqueado, delete o recurso " + Util.quotarStr(Util.mascarar("##.###.####", ("0" + chave[0].substring(1, chave[0].length())))));
                return false;
            } catch (Exception e) {
                Util.erro("Falha ao pesquisar recurso", e);
            }
            // Reached only after a lookup exception, so a failed query also blocks removal.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Lets the caller react when the screen closes; a null callback is allowed.
     */
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }

    protected void aposRemover(String[] chave) {
    }
    /**
     * Assigned in the constructor and registered as this screen's submenu.
     */
    CodigoAplicacaoMnu mnu;
}
