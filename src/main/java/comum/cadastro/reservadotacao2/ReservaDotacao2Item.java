/*
 * Manages the grid of items for one budget reservation, kept in CONTABIL_RESERVA2_ITEM and shown
 * in the table of the ReservaDotacao2Cad form. The constructor builds the columns, cell editors,
 * editor listeners and the list of fichas, then loads the rows. The form's buttons drive a
 * three-state cycle: inserir or alterar opens a row for editing, and salvar or cancelar closes it
 * and returns to navigation. posicaoEdicao, statusGrid, linhaAntiga and the key vector chaveValor
 * are shared by these calls and by the editor listeners. Each save checks dates, closed accounting
 * months, the exercise year and balances, writes the row with plain SQL and recomputes the three
 * totals on the form.
 */
package comum.cadastro.reservadotacao2;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.EddyStatement;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Font;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class ReservaDotacao2Item {

    /**
     * Table model for the grid, with the 14 columns built in iniciarTabela; it stays null until
     * iniciarTabela runs.
     */
    private EddyTableModel eddyModel;
    /**
     * Holds one String[] key (ID_RESERVA_ITEM) per grid row, at the same index as its row. salvar
     * and remover insert and delete entries here as rows are added and removed, so that both lists
     * stay in step.
     */
    private Vector chaveValor;
    /**
     * Current mode of the grid; alterarStatusGrid sets it and the listeners, salvar and cancelar
     * branch on it.
     */
    private StatusGrid statusGrid;
    /**
     * Index of the row being inserted, edited or removed. It starts at -1 and is set by inserir,
     * alterar and remover; every listener and salvar read and write this row.
     */
    private int posicaoEdicao = -1;
    /**
     * Snapshot of the edited row's cell data, taken by alterar; cancelar copies it back when an
     * ALTERACAO is abandoned.
     */
    private EddyTableModel.Row linhaAntiga;
    private final Acesso acesso;
    /**
     * Name of the key column that ModeloAbstratoBusca.preencherGrid collects into chaveValor; its
     * length sizes every key array built in salvar.
     */
    private final String[] chave = { "ID_RESERVA_ITEM" };
    /**
     * Editor for column 0, the item date; iniciarTabela gives it the ##/##/#### mask, so an
     * untouched editor reads "  /  /    ".
     */
    private final EddyFormattedTextField edtData = new EddyFormattedTextField();
    private final EddyFormattedTextField edtDataEstorno = new EddyFormattedTextField();
    /**
     * Editor for column 1, the ficha. preencherFichas fills it once; its selection also feeds the
     * subelement reload and the saldo lookup.
     */
    private final JComboBox edtFicha = new JComboBox();
    /**
     * Editor for column 2, the subelement. preencherSubElemento reloads it for each ficha, and
     * getSaldo returns 0 while it has no selection.
     */
    private final JComboBox edtSubelmento = new JComboBox();
    private final EddyNumericField edtValorMes = new EddyNumericField(); // Valor
                                                                         // Mês

    private final EddyNumericField edtSaldoDisp = new EddyNumericField();
    private final EddyNumericField edtValor = new EddyNumericField();
    private final EddyNumericField edtValorAdj = new EddyNumericField();
    /**
     * Editor for Vl. Empenhado. iniciarTabela makes it editable only for three specific user
     * names.
     */
    private final EddyNumericField edtValorEmp = new EddyNumericField();
    private final JTextField edtObs = new JTextField();
    /**
     * Receives the table's default Boolean editor for columns 3, 10 and 11; after iniciarTabela it
     * holds the one assigned last.
     */
    private TableCellEditor editorDeduz;
    private final String idReserva;
    private final int idExercicio;
    private final String idOrgao;
    private final JTable tblMain;
    private final JScrollPane scrlPlano;
    private final JLabel btnAlterar;
    private final JLabel btnInserir;
    private final JLabel btnSalvar;
    private final JLabel btnExcluir;
    private final JLabel btnCancelar;
    private final JTextField txtTotalReserva;
    private final JTextField txtTotalAdjudica;
    private final JTextField txtTotalAdjudicaSemAd;
    /**
     * Owning form. Besides the table and buttons, it supplies the header's adjudica and
     * cancellation date fields and getTipo, which the adjudica checks read.
     */
    private final ReservaDotacao2Cad reservaDotacao2Cad;
    /**
     * salvar and remover run their writes on this connection. Grid loading, lookups and the key
     * generator go through acesso instead.
     */
    private EddyConnection connection;
    private boolean aditamento;
    /**
     * Set to true by preencherFichas when the organ and exercise have no fichas at all; callers
     * read it through isSemFicha.
     */
    private boolean semFicha;

    public boolean isSemFicha() {
        return semFicha;
    }

    public void setSemFicha(final boolean semFicha) {
        this.semFicha = semFicha;
    }

    public JComboBox getEdtFicha() {
        return edtFicha;
    }

    /**
     * Modes of the grid: INSERCAO while a new row is open, ALTERACAO while an existing row is
     * open, and NAVEGACAO when no row is being edited.
     */
    enum StatusGrid {
        INSERCAO, ALTERACAO, NAVEGACAO
    };

    /**
     * Takes the table, scroll pane, buttons and total fields from the form. It then builds the
     * grid and loads the items of idReserva.
     */
    public ReservaDotacao2Item(final String idReserva, final Acesso acesso, final int idExercicio, final String idOrgao,
            final ReservaDotacao2Cad reservaDotacao2Cad, final EddyConnection connection) {
        this.idReserva = idReserva;
        this.acesso = acesso;
        this.idExercicio = idExercicio;
        this.idOrgao = idOrgao;
        this.reservaDotacao2Cad = reservaDotacao2Cad;
        this.tblMain = reservaDotacao2Cad.getTblMain();
        this.scrlPlano = reservaDotacao2Cad.getScrlTbl();
        this.btnAlterar = reservaDotacao2Cad.lblAlterarHist;
        this.btnInserir = reservaDotacao2Cad.getLblInserirHist();
        this.btnSalvar = reservaDotacao2Cad.getLblSalvarHist();
        this.btnExcluir = reservaDotacao2Cad.getLblRemoverHist();
        this.btnCancelar = reservaDotacao2Cad.lblCancelarHist;
        this.connection = connection;
        this.txtTotalReserva = reservaDotacao2Cad.getTxtTotalReserva();
        this.txtTotalAdjudica = reservaDotacao2Cad.getTxtTotalAdjudica();
        this.txtTotalAdjudicaSemAd = reservaDotacao2Cad.getTxtTotalAdjudicaSemAd();
        // iniciarTabela must come first, because it creates eddyModel and the ficha list that
        // preencherTabela uses.
        iniciarTabela();
        preencherTabela();

    }

    /**
     * Reloads every item of the reservation. The SQL result lands in the grid as raw values. Each
     * row is then converted cell by cell into the grid's display types: Brazilian date and number
     * strings, CampoValor items for ficha and subelement, and Booleans for the S/N flags. Any
     * failure is reported by Util.erro and leaves the grid as far as it got.
     */
    private void preencherTabela() {
        try {
            eddyModel.clearRows();
            // The select list follows the grid's column order. The constant 0 holds column 5
            // (Saldo Disponível), which is computed in the loop, and ID_RESERVA_ITEM lands in
            // column 12.
            final String sql = "SELECT DATA, ID_FICHA, ID_REGDESPESA, DEDUZ, VL_MES, 0,VALOR, \n"
                    + "VL_ADJUDICA, VL_EMPENHADO, OBS, ADITAMENTO, ATIVO,ID_RESERVA_ITEM, data_estorno\n"
                    + "FROM CONTABIL_RESERVA2_ITEM \n" + "WHERE ID_RESERVA = " + idReserva + "\n"
                    + " ORDER BY ID_RESERVA_ITEM";
            // A fresh key vector is created because preencherGrid appends one key per loaded row,
            // in the same order as the rows.
            chaveValor = new Vector();
            ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chave, chaveValor);
            for (int i = 0; i < eddyModel.getRowCount(); i++) {
                eddyModel.setValueAt(Util.parseSqlToBrDate(eddyModel.getRow(i).getCell(0).getData()), i, 0);
                // Column 5 gets the balance of the row's ficha, read while column 1 still holds
                // the raw ficha number; the cast to Integer relies on ID_FICHA arriving as an
                // Integer.
                eddyModel.setValueAt(
                        Util.parseSqlToBrFloat(getSaldo(((Integer) eddyModel.getRow(i).getCell(1).getData()).intValue())),
                        i, 5);
                // Selecting a CampoValor built from the ficha number lets the combo choose its
                // matching item, which carries the display text. If no item matches, JComboBox
                // keeps its previous selection, and that item is what lands in the cell.
                final CampoValor cvFicha = new CampoValor(null, "" + (Integer) eddyModel.getRow(i).getCell(1).getData());
                edtFicha.setSelectedItem(cvFicha);
                eddyModel.setValueAt(edtFicha.getSelectedItem(), i, 1);
                // The subelement list depends on the ficha, so it is rebuilt for each row before
                // that row's subelement is matched the same way.
                preencherSubElemento(cvFicha.getId());
                final CampoValor cvSubelemento = new CampoValor("", "" + (Integer) eddyModel.getRow(i).getCell(2).getData());
                edtSubelmento.setSelectedItem(cvSubelemento);
                eddyModel.setValueAt(edtSubelmento.getSelectedItem(), i, 2);
                // Flag columns 3, 10 and 11 arrive as 'S'/'N' text. Only "S" becomes true; any
                // other value, including null, becomes false.
                boolean b = Util.extrairStr(eddyModel.getRow(i).getCell(3).getData()).equals("S");
                eddyModel.setValueAt(b, i, 3);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(4).getData()), i, 4);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(6).getData()), i, 6);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(7).getData()), i, 7);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(8).getData()), i, 8);
                b = Util.extrairStr(eddyModel.getRow(i).getCell(10).getData()).equals("S");
                eddyModel.setValueAt(b, i, 10);
                b = Util.extrairStr(eddyModel.getRow(i).getCell(11).getData()).equals("S");
                eddyModel.setValueAt(b, i, 11);
                eddyModel.setValueAt(Util.parseSqlToBrDate(eddyModel.getRow(i).getCell(13).getData()), i, 13);

            }
            // The totals on the form are refreshed only after every row has been converted,
            // because calcularTotal parses the Brazilian number strings in columns 6 and 7.
            calcularTotal();
        } catch (final Exception ex) {
            Util.erro("Falha ao preencher tabela!", ex);
        }
    }

    /**
     * Switches the grid mode and sets the buttons to match. Each call first re-enables the main
     * editors, so the restrictions of an earlier ALTERACAO never carry over into the next mode.
     */
    private void alterarStatusGrid(final StatusGrid statusGrid) {
        this.statusGrid = statusGrid;
        this.edtData.setEnabled(true);
        this.edtFicha.setEnabled(true);
        this.edtSubelmento.setEnabled(true);
        this.edtSaldoDisp.setEnabled(true);
        this.edtValor.setEnabled(true);
        this.edtObs.setEnabled(true);
        switch (statusGrid) {
        case INSERCAO:
            btnAlterar.setEnabled(false);
            btnInserir.setEnabled(false);
            btnSalvar.setEnabled(true);
            btnExcluir.setEnabled(false);
            btnCancelar.setEnabled(true);
            break;
        case ALTERACAO:
            btnAlterar.setEnabled(false);
            btnInserir.setEnabled(false);
            btnSalvar.setEnabled(true);
            btnExcluir.setEnabled(false);
            btnCancelar.setEnabled(true);
            // In ALTERACAO the row's date decides what can change. If its month is closed, the
            // main editors are locked. posicaoEdicao must already point at the row, because the
            // date is read from it.
            if (Funcao.mesEncerradoContabil(acesso, idOrgao, idExercicio,
                    Util.getMes(Util.parseBrStrToDate((String) eddyModel.getValueAt(posicaoEdicao, 0))))) {
                edtData.setEnabled(false);
                edtFicha.setEnabled(false);
                edtSubelmento.setEnabled(false);
                edtSaldoDisp.setEnabled(false);
                edtValor.setEnabled(false);
                edtObs.setEnabled(false);
                // This check reads the estorno editor's current text, not the row's cell. If that
                // text is filled and its month is also closed, the estorno editor is locked too;
                // otherwise estorno and adjudica stay editable.
                if (!edtDataEstorno.getText().equals(("  /  /    "))
                        && Funcao.mesEncerradoContabil(acesso, idOrgao, idExercicio, Util.getMes(Util.parseBrStrToDate(edtDataEstorno.getText())))) {
                    edtDataEstorno.setEditable(false);
                    Util.mensagemAlerta("Mês encerrado!");
                } else {
                    edtDataEstorno.setEditable(true);
                    edtValorAdj.setEditable(true);
                    Util.mensagemInformacao("Mês do Item encerrado, únicas célula editáveis são a data de estorno, Valor de Adjudica e Ativo.");
                }
            }
            break;
        case NAVEGACAO:
            btnAlterar.setEnabled(true);
            btnInserir.setEnabled(true);
            btnSalvar.setEnabled(false);
            btnExcluir.setEnabled(true);
            btnCancelar.setEnabled(false);
            break;
        }
    }

    /**
     * Builds the grid: editor fonts, user-dependent rights, the 14 columns, renderers, widths and
     * editors. It then installs the editor listeners and loads the fichas.
     */
    private void iniciarTabela() {

        edtData.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtFicha.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtSubelmento.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtValorMes.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtSaldoDisp.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtSaldoDisp.setEditable(false);
        edtValor.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtValorAdj.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtValorEmp.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtDataEstorno.setFont(new Font("Dialog", Font.PLAIN, 11));
            
        // Only these three user names may type the empenhado value; for every other user the
        // editor is read-only.
        if (acesso.getUsuario().equals("ADMIN") || acesso.getUsuario().equals("SUPERVISOR") || acesso.getUsuario().equals("EDDYDATA")) {
            edtValorEmp.setEditable(true);
        } else {
            edtValorEmp.setEditable(false);
        }
        edtObs.setFont(new Font("Dialog", Font.PLAIN, 11));

        // This call comes before eddyModel exists, which works only because the NAVEGACAO branch
        // touches nothing but the buttons.
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        scrlPlano.setViewportView(tblMain);
        eddyModel = new EddyTableModel();
        tblMain.setModel(eddyModel);
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Data");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(java.sql.Types.DATE);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Ficha");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(java.sql.Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Subelemento");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(java.sql.Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Deduz");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(java.sql.Types.BOOLEAN);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Valor Mês");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Saldo Disponível");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Vl. Adjudica");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Vl. Empenhado");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Observação");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(java.sql.Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Aditamento");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(java.sql.Types.BOOLEAN);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Ativo");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(java.sql.Types.BOOLEAN);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Id.");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(java.sql.Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Data de estorno");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(java.sql.Types.VARCHAR);
        eddyModel.addColumn(c);
        tblMain.setModel(eddyModel);

        // One preferred width per column, in column order; the array must keep 14 entries, because
        // the loop indexes it by column number.
        final int[] tamanhoColunas = new int[] { 70, 150, 150, 40, 120, 110, 110, 110, 110, 200, 50, 50, 50, 60 };
        for (int i = 0; i < tblMain.getColumnModel().getColumnCount(); i++) {
            // Columns 3, 10 and 11 hold Booleans and use the table's checkbox renderer; every
            // other column uses EddyTableCellRenderer.
            if (i == 3 || i == 10 || i == 11) {
                tblMain.getColumnModel().getColumn(i).setCellRenderer(tblMain.getDefaultRenderer(Boolean.class));
            } else {
                tblMain.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            }
            tblMain.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        // Each editable column gets its own field, so the listeners can read those fields
        // directly. Column 12 (Id.) gets no editor here.
        tblMain.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtData));
        tblMain.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtFicha));
        tblMain.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtSubelmento));
        // JTable returns the same shared Boolean editor for columns 3, 10 and 11, so a listener
        // added to one of these columns reaches all three.
        tblMain.getColumnModel().getColumn(3).setCellEditor(editorDeduz = tblMain.getDefaultEditor(Boolean.class));
        tblMain.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(edtValorMes));
        tblMain.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtSaldoDisp));
        tblMain.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(edtValor));
        tblMain.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(edtValorAdj));
        tblMain.getColumnModel().getColumn(8).setCellEditor(new DefaultCellEditor(edtValorEmp));
        tblMain.getColumnModel().getColumn(9).setCellEditor(new DefaultCellEditor(edtObs));
        tblMain.getColumnModel().getColumn(10).setCellEditor(editorDeduz = tblMain.getDefaultEditor(Boolean.class));
        tblMain.getColumnModel().getColumn(11).setCellEditor(editorDeduz = tblMain.getDefaultEditor(Boolean.class));
        tblMain.getColumnModel().getColumn(13).setCellEditor(new DefaultCellEditor(edtDataEstorno));

        // The date masks are set after the editors are attached; salvar and alterarStatusGrid
        // compare against the empty mask text "  /  /    ".
        edtData.setMask("##/##/####");
        edtDataEstorno.setMask("##/##/####");

        instalarListenersEditores();
        preencherFichas();
    }

    /**
     * Adds listeners that react when an editor stops. They reformat numbers, check closed months
     * and balances, and keep the saldo, adjudica and subelement cells in step with what was typed.
     * Every listener works on the row at posicaoEdicao.
     */
    private void instalarListenersEditores() {
        final DefaultCellEditor ed0 = (DefaultCellEditor) tblMain.getColumnModel().getColumn(0).getCellEditor();
        ed0.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(final ChangeEvent e) {
                // During insertion, a date in a closed accounting month is refused: the user is
                // warned and the date cell is cleared. An edit of an existing row is checked
                // later, in salvar.
                if (statusGrid == StatusGrid.INSERCAO && Funcao.mesEncerradoContabil(acesso, idOrgao, idExercicio,
                        Util.getMes(Util.parseBrStrToDate((String) eddyModel.getValueAt(posicaoEdicao, 0))))) {
                    Util.mensagemAlerta("Mês encerrado!");
                    eddyModel.setValueAt("", posicaoEdicao, 0);
                    eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                }
            }

            @Override
            public void editingCanceled(final ChangeEvent e) {
            }
        });

        final DefaultCellEditor ed4 = (DefaultCellEditor) tblMain.getColumnModel().getColumn(4).getCellEditor();
        ed4.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(final ChangeEvent e) {
                // A value without a comma is run through parseSqlToBrFloat, the same conversion
                // applied to database values, so the cell ends up in the grid's display format. A
                // value that already contains a comma is left as typed.
                if (!((String) eddyModel.getValueAt(posicaoEdicao, 4)).contains(",")) {
                    eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getValueAt(posicaoEdicao, 4)), posicaoEdicao,
                            4);
                    eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                }
            }

            @Override
            public void editingCanceled(final ChangeEvent e) {
            }
        });

        final DefaultCellEditor ed1 = (DefaultCellEditor) tblMain.getColumnModel().getColumn(1).getCellEditor();
        ed1.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(final ChangeEvent e) {
                // Choosing a ficha reloads its subelements. When a table row is selected, it also
                // refreshes the Saldo Disponível of the edited row through getSaldo.
                if (edtFicha.getSelectedItem() != null) {
                    preencherSubElemento(((CampoValor) edtFicha.getSelectedItem()).getCampo());
                    if (tblMain.getSelectedRow() != -1) {
                        eddyModel.setValueAt(Util.parseSqlToBrFloat(getSaldo()), posicaoEdicao, 5);
                        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                    }
                }
            }

            @Override
            public void editingCanceled(final ChangeEvent e) {
            }
        });

        final DefaultCellEditor ed6 = (DefaultCellEditor) tblMain.getColumnModel().getColumn(6).getCellEditor();
        ed6.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(final ChangeEvent e) {
                // Column 6 is the reserved value. It is first normalised to the display format,
                // because the checks below parse it as a Brazilian number string.
                if (!((String) eddyModel.getValueAt(posicaoEdicao, 6)).contains(",")) {
                    eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getValueAt(posicaoEdicao, 6)), posicaoEdicao,
                            6);
                    eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                }
                // For an aditamento row, adjudica always equals the reserved value, so column 7
                // gets a copy; salvar later requires the two to be equal. This cast needs column
                // 10 to hold a Boolean, which inserir and preencherTabela ensure.
                if ((Boolean) eddyModel.getValueAt(posicaoEdicao, 10)) {
                    eddyModel.setValueAt(eddyModel.getValueAt(posicaoEdicao, 6), posicaoEdicao, 7);
                }
                if (eddyModel.getValueAt(posicaoEdicao, 1) == null) {
                    Util.mensagemAlerta("Selecione uma ficha!");
                } else if (verificaSaldo()) {
                    Util.mensagemAlerta("O valor digitado não pode ultrapassar o saldo disponível!");
                    eddyModel.setValueAt(Util.parseSqlToBrFloat("0"), posicaoEdicao, 6);
                    eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                }
            }

            @Override
            public void editingCanceled(final ChangeEvent e) {
            }
        });

        final DefaultCellEditor ed7 = (DefaultCellEditor) tblMain.getColumnModel().getColumn(7).getCellEditor();
        ed7.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(final ChangeEvent e) {
                // The adjudica checks apply only to rows without aditamento, and only when the
                // form's tipo is not 1. An empty adjudica date on the header, or one in a closed
                // month, sets adjudica back to zero.
                if (eddyModel.getValueAt(posicaoEdicao, 10) != null
                        && !((Boolean) eddyModel.getValueAt(posicaoEdicao, 10)).booleanValue()
                        && reservaDotacao2Cad.getTipo() != 1) {
                    if (Util
                            .desmascarar(reservaDotacao2Cad.getTxtDtAdjudica().getMask(),
                                    reservaDotacao2Cad.getTxtDtAdjudica().getText())
                            .trim().isEmpty()) {
                        eddyModel.setValueAt(Util.parseSqlToBrFloat("0"), posicaoEdicao, 7);
                        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                        Util.mensagemAlerta("Data Adjudica não está preenchida!");
                    } else if (!Util
                            .desmascarar(reservaDotacao2Cad.getTxtDtAdjudica().getMask(),
                                    reservaDotacao2Cad.getTxtDtAdjudica().getText())
                            .trim().isEmpty()) {
                        if (Funcao.mesEncerradoContabil(acesso, idOrgao, idExercicio,
                                Util.getMes(Util.parseBrStrToDate(reservaDotacao2Cad.getTxtDtAdjudica().getText())))) {
                            eddyModel.setValueAt(Util.parseSqlToBrFloat("0"), posicaoEdicao, 7);
                            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                            Util.mensagemAlerta("Mês da Data Adjudica encerrado!");
                        }
                    }
                }

                // This normalisation runs after the checks above, so a value they set to zero is
                // also brought to the display format.
                if (!((String) eddyModel.getValueAt(posicaoEdicao, 7)).contains(",")) {
                    eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getValueAt(posicaoEdicao, 7)), posicaoEdicao,
                            7);
                    eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                }
            }

            @Override
            public void editingCanceled(final ChangeEvent e) {
            }
        });

        final DefaultCellEditor ed8 = (DefaultCellEditor) tblMain.getColumnModel().getColumn(8).getCellEditor();
        ed8.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(final ChangeEvent e) {
                // Vl. Empenhado is normalised first; it is then compared with Vl. Adjudica.
                if (!((String) eddyModel.getValueAt(posicaoEdicao, 8)).contains(",")) {
                    eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getValueAt(posicaoEdicao, 8)), posicaoEdicao,
                            8);
                    eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                }
                
                // An empenhado value larger than adjudica only produces a warning: the typed value
                // stays in the cell, and salvar does not repeat this check.
                if (eddyModel.getValueAt(posicaoEdicao, 7) != null && 
                    eddyModel.getValueAt(posicaoEdicao, 7) != null && 
                            Util.parseBrStrToDouble((String) eddyModel.getValueAt(posicaoEdicao, 8))
                        > Util.parseBrStrToDouble((String) eddyModel.getValueAt(posicaoEdicao, 7))) {
                    Util.mensagemAlerta("Valor empenhado não pode ser maior que o valor adjudica!");
                }
            }

            @Override
            public void editingCanceled(final ChangeEvent e) {
            }
        });

        // This listener on the shared Boolean editor has empty handlers.
        final DefaultCellEditor ed10 = (DefaultCellEditor) tblMain.getColumnModel().getColumn(10).getCellEditor();
        ed10.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(final ChangeEvent e) {

            }

            @Override
            public void editingCanceled(final ChangeEvent e) {

            }
        });
    }

    /**
     * Sums columns 6 and 7 of every row; the third total counts adjudica only for rows whose
     * aditamento flag is false. Example: rows (100,00 / 80,00, no aditamento) and (50,00 / 50,00,
     * aditamento) give reserva 150,00, adjudica 130,00 and sem aditamento 80,00. Every row must
     * hold parseable strings in columns 6 and 7.
     */
    private void calcularTotal() {
        double totalReserva = 0;
        double totalAdjudica = 0;
        double totalAdjudicaSemAd = 0;
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            final Double valorReserva = Util.parseBrStrToDouble((String) eddyModel.getValueAt(i, 6));
            final Double valorAdjudica = Util.parseBrStrToDouble((String) eddyModel.getValueAt(i, 7));
            totalReserva += valorReserva;
            totalAdjudica += valorAdjudica;
            if (eddyModel.getValueAt(i, 10) != null
                    && !((Boolean) eddyModel.getValueAt(i, 10)).booleanValue()) {
                totalAdjudicaSemAd += valorAdjudica;
            }
        }
        this.txtTotalReserva.setText(Util.parseSqlToBrFloat(totalReserva));
        this.txtTotalAdjudica.setText(Util.parseSqlToBrFloat(totalAdjudica));
        this.txtTotalAdjudicaSemAd.setText(Util.parseSqlToBrFloat(totalAdjudicaSemAd));
    }

    /**
     * Abandons the open row and returns to NAVEGACAO. Nothing is written to the database.
     */
    public void cancelar() {
        // editCellAt first stops any active editor, as JTable does, so the row can be removed or
        // restored. The -1 coordinates then make it start no new edit.
        tblMain.editCellAt(-1, -1);
        // Any mode other than ALTERACAO is treated as a pending insert, and the row at
        // posicaoEdicao is dropped. chaveValor is left alone, because an insert adds its key only
        // on save.
        if (statusGrid != StatusGrid.ALTERACAO) {
            eddyModel.removeRow(posicaoEdicao);
        } else {
            // Every cell is copied back from the snapshot taken in alterar, then the row's edit
            // flag and colours are cleared.
            final EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
            for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
                row.setCellData(i, linhaAntiga.getCell(i).getData());
            }
            eddyModel.fireTableDataChanged();
            row.setRowEditable(false);
            row.setRowBackground(null);
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }
        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }

    /**
     * Validates the open row, then runs an INSERT or UPDATE for it. Each failed check shows a
     * message and returns, leaving the row open. On success the key vector and totals are updated
     * and the grid returns to NAVEGACAO. Only SQLException is caught here.
     */
    public void salvar() {
        try {
            // The active edit is committed first so its value reaches the model and its listener
            // runs. When no cell is being edited, getCellEditor returns null, and the exception
            // this causes is ignored.
            tblMain.getCellEditor().stopCellEditing();
        } catch (final Exception e) {
        }
        try {
            // The order of these checks matters: later checks parse column 0 as a date, so an
            // empty or short date must be caught before them.
            if (eddyModel.getValueAt(posicaoEdicao, 0) == null || Util
                    .desmascarar("##/##/####", (String) eddyModel.getValueAt(posicaoEdicao, 0)).trim().isEmpty()) {

                Util.mensagemAlerta("Digite uma data!");
                return;
            }
            // An estorno cell left at the empty mask text is turned into null; the later checks
            // and the SQL treat null as "no estorno date".
            if (eddyModel.getValueAt(posicaoEdicao, 13) == null || eddyModel.getValueAt(posicaoEdicao, 13).equals("  /  /    ")) {
                eddyModel.setValueAt(null, posicaoEdicao, 13);
            }
            // After unmasking, a complete date has 8 digits (ddMMyyyy); anything shorter counts as
            // invalid.
            if (Util.desmascarar("##/##/####", (String) eddyModel.getValueAt(posicaoEdicao, 0)).trim().length() != 8) {
                Util.mensagemAlerta("Digite uma data válida!");
                return;
            }
            // An estorno date is accepted only when both header dates, adjudica and cancellation,
            // are still at their empty mask text.
            if ((!reservaDotacao2Cad.getTxtDtAdjudica().getText().equals("  /  /    ") || !reservaDotacao2Cad.getTxtDtCancela().getText().equals("  /  /    ")) && (eddyModel.getValueAt(posicaoEdicao, 13) != null)) { 
                Util.mensagemAlerta("Data de cancelamento ou Data de adjudica preenchida! A data de estorno só poderá ser preenchida caso as duas primeiras estiverem em branco");
                return;
            }
            // When an edit moves the item to a date in a closed month, the save is refused, and
            // the estorno cell of that row is made editable.
            if (statusGrid == StatusGrid.ALTERACAO
                    && !linhaAntiga.getCell(0).getData().equals(eddyModel.getValueAt(posicaoEdicao, 0))) {
                if (Funcao.mesEncerradoContabil(acesso, idOrgao, idExercicio,
                        Util.getMes(Util.parseBrStrToDate((String) eddyModel.getValueAt(posicaoEdicao, 0))))) {
                    eddyModel.getRow(posicaoEdicao).getCell(13).setEditable(true);
                    Util.mensagemInformacao("Mês do item alterado encerrado!");
                    return;
                }
            }
            if ((eddyModel.getValueAt(posicaoEdicao, 13) != null)
                    && Funcao.mesEncerradoContabil(acesso, idOrgao, idExercicio,
                            Util.getMes(Util.parseBrStrToDate((String) eddyModel.getValueAt(posicaoEdicao, 13))))) {
                Util.mensagemAlerta("Mês da data de estorno encerrado!");
                return;
            }
            // The item date must fall in the year of the exercise being worked on.
            if (Util.getAno(Util.parseBrStrToDate((String) eddyModel.getValueAt(posicaoEdicao, 0))) != idExercicio) {
                Util.mensagemAlerta("Exercício inválido!");
                return;
            }
            if (eddyModel.getValueAt(posicaoEdicao, 1) == null) {
                Util.mensagemAlerta("Selecione uma ficha!");
                return;
            }
            if (eddyModel.getValueAt(posicaoEdicao, 2) == null) {
                if (!Util.confirmado("Subelemento não selecionado deseja continuar?")) {
                    return;
                }
            }
            // A reserved value of zero or blank is refused; both forms are tested, so a value that
            // parses to zero is caught as well.
            if (Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 6))) == 0
                    || Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 6)).trim().isEmpty()) {
                Util.mensagemAlerta("O valor da reserva deve ser maior que zero!");
                return;
            }

            // For aditamento rows, reserved and adjudica values must be exactly equal, compared as
            // doubles.
            if (eddyModel.getValueAt(posicaoEdicao, 10) != null && ((Boolean) eddyModel.getValueAt(posicaoEdicao, 10))
                    && Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 6))) != Util
                            .parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 7)))) {
                Util.mensagemAlerta("O adjudica deve ser igual ao valor da reserva!");
                return;
            }
            // Outside the aditamento and tipo 1 cases, an edited row needs at least one of three
            // dates: header adjudica, header cancellation or item estorno. A header adjudica date
            // in a closed month blocks the save in both insert and edit.
            if (eddyModel.getValueAt(posicaoEdicao, 10) != null
                    && !((Boolean) eddyModel.getValueAt(posicaoEdicao, 10)).booleanValue()
                    && reservaDotacao2Cad.getTipo() != 1) {
                if (statusGrid != StatusGrid.INSERCAO
                        && Util
                                .desmascarar(reservaDotacao2Cad.getTxtDtAdjudica().getMask(),
                                        reservaDotacao2Cad.getTxtDtAdjudica().getText())
                                .trim().isEmpty()
                        && Util
                                .desmascarar(reservaDotacao2Cad.getTxtDtCancela().getMask(),
                                        reservaDotacao2Cad.getTxtDtCancela().getText())
                                .trim().isEmpty() 
                        && eddyModel.getValueAt(posicaoEdicao, 13) == null) {
                    Util.mensagemAlerta("Data Adjudica, Data de Cancelamento ou de Estorno não preenchidas!");
                    return;
                } else if (!Util
                        .desmascarar(reservaDotacao2Cad.getTxtDtAdjudica().getMask(),
                                reservaDotacao2Cad.getTxtDtAdjudica().getText())
                        .trim().isEmpty()) {
                    if (Funcao.mesEncerradoContabil(acesso, idOrgao, idExercicio,
                            Util.getMes(Util.parseBrStrToDate(reservaDotacao2Cad.getTxtDtAdjudica().getText())))) {
                        Util.mensagemAlerta("Mês da Data Adjudica encerrado!");
                        return;
                    }
                }
            }
            EddyStatement s;
            String sql = null;
            // From here on the values are turned into SQL literals that are joined straight into
            // the statement text.
            final String data = Util.quotarStr(Util.brToJavaDate((String) eddyModel.getValueAt(posicaoEdicao, 0)));
            final String idFicha = ((CampoValor) eddyModel.getValueAt(posicaoEdicao, 1)).getId();
            String subelmento = null;
            // subelmento stays null when no subelement is chosen, or when the blank first item is
            // selected. Java string joining then writes the word null into the SQL, so
            // ID_REGDESPESA is stored as NULL; dataEstorno works the same way.
            if (eddyModel.getValueAt(posicaoEdicao, 2) != null
                    && !((CampoValor) eddyModel.getValueAt(posicaoEdicao, 2)).getId().isEmpty()) {
                subelmento = (((CampoValor) eddyModel.getValueAt(posicaoEdicao, 2)).getId());
            }
            // Flags are written as quoted 'S' or 'N'; an empty flag cell is saved as 'N'.
            final String deduz = (eddyModel.getValueAt(posicaoEdicao, 3) != null)
                    ? ((Boolean) eddyModel.getValueAt(posicaoEdicao, 3)).booleanValue() ? "'S'" : "'N'"
                    : "'N'";
            final String aditamento = (eddyModel.getValueAt(posicaoEdicao, 10) != null)
                    ? ((Boolean) eddyModel.getValueAt(posicaoEdicao, 10)).booleanValue() ? ("'S'") : ("'N'")
                    : ("'N'");
            final String ativo = (eddyModel.getValueAt(posicaoEdicao, 11) != null)
                    ? ((Boolean) eddyModel.getValueAt(posicaoEdicao, 11)).booleanValue() ? ("'S'") : ("'N'")
                    : ("'N'");
            double valorMes = 0;
            if (eddyModel.getValueAt(posicaoEdicao, 4) != null) {
                valorMes = Util.parseBrStrToDouble(eddyModel.getValueAt(posicaoEdicao, 4).toString());
            }
            final double valor = Util.parseBrStrToDouble(eddyModel.getValueAt(posicaoEdicao, 6).toString());
            final double valorAdj = Util.parseBrStrToDouble(eddyModel.getValueAt(posicaoEdicao, 7).toString());
            final String obs = Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 9));
            double valorEmp = 0;
            if (eddyModel.getValueAt(posicaoEdicao, 8) != null) {
                valorEmp = Util.parseBrStrToDouble(eddyModel.getValueAt(posicaoEdicao, 8).toString());
            }
            // The estorno date may not be earlier than the item date; this check runs only after
            // the quoted literal has been built.
            String dataEstorno = null;
            if (eddyModel.getValueAt(posicaoEdicao, 13) != null) {
                dataEstorno = Util.quotarStr(Util.brToJavaDate((String) eddyModel.getValueAt(posicaoEdicao, 13)));
                final java.util.Date dataAuxEstorno = Util.extrairDate(eddyModel.getValueAt(posicaoEdicao, 13));
                final java.util.Date dataItem = Util.extrairDate(eddyModel.getValueAt(posicaoEdicao, 0));
                if (dataAuxEstorno != null) {
                    if (dataItem.after(dataAuxEstorno)) {
                        Util.mensagemAlerta("Data estorno anterior a data da reserva. Reveja uma das datas!");
                        return;
                    }
                }
            }
            // The two insert paths differ in how the new key is obtained. With SQL Server the
            // database assigns it during the INSERT; elsewhere it is drawn from a generator before
            // the statement runs.
            if (statusGrid == StatusGrid.INSERCAO) {
                int idReservaItem = 0;
                if (acesso.isSqlServer()) {
                    sql = "INSERT INTO CONTABIL_RESERVA2_ITEM (ID_RESERVA, ID_EXERCICIO, ID_ORGAO, ID_FICHA, ID_REGDESPESA,\n"
                            + "DATA, VALOR, VL_ADJUDICA, DEDUZ, VL_MES, OBS, VL_EMPENHADO, ADITAMENTO, ATIVO, DATA_ESTORNO ) VALUES ("
                            + idReserva + ", " + idExercicio + ", " + Util.quotarStr(idOrgao) + ", " + idFicha + ", "
                            + subelmento + ", " + data + ", " + valor + ", " + valorAdj + ", " + deduz + ", " + valorMes
                            + ", " + Util.quotarStr(obs) + ", " + valorEmp + ", " + aditamento + ", " + ativo + ", "
                            + dataEstorno + ")";

                } else {
                    // The new ID_RESERVA_ITEM comes from the generator and is written explicitly
                    // in the INSERT.
                    idReservaItem = Acesso.generator(acesso.getEddyConexao(), "GEN_CONTABIL_RESERVA2_ITEM");
                    sql = "INSERT INTO CONTABIL_RESERVA2_ITEM (ID_RESERVA_ITEM, ID_RESERVA, ID_EXERCICIO, ID_ORGAO, ID_FICHA, ID_REGDESPESA,\n"
                            + "DATA, VALOR, VL_ADJUDICA, DEDUZ, VL_MES, OBS, VL_EMPENHADO, ADITAMENTO, ATIVO, DATA_ESTORNO ) VALUES ("
                            + idReservaItem + ", " + idReserva + ", " + idExercicio + ", " + Util.quotarStr(idOrgao)
                            + ", " + idFicha + ", " + subelmento + ", " + data + ", " + valor + ", " + valorAdj + ", "
                            + deduz + ", " + valorMes + ", " + Util.quotarStr(obs) + ", " + valorEmp + ", " + aditamento
                            + ", " + ativo + ", " + dataEstorno + ")";

                    // The key is placed at the index of the new row before the INSERT runs; the
                    // SQLException handler below removes it again if the statement fails.
                    final String[] idx = new String[chave.length];
                    idx[0] = "" + idReservaItem;
                    chaveValor.add(posicaoEdicao, idx);
                    System.out.println("SQL para inserir reserva: " + sql);
                }
            } else if (statusGrid == StatusGrid.ALTERACAO) {
                // An update is addressed by the key stored for the row; putting the same array
                // back leaves chaveValor unchanged.
                final String[] idx = (String[]) chaveValor.get(posicaoEdicao);
                final String where = " WHERE ID_RESERVA_ITEM = " + idx[0];
                sql = "UPDATE CONTABIL_RESERVA2_ITEM SET \n" + "DATA = " + data + "\n" + ", ID_FICHA = " + idFicha + "\n"
                        + ", ID_REGDESPESA = " + subelmento + "\n" + ", VALOR = " + valor + "\n" + ", VL_ADJUDICA = "
                        + valorAdj + "\n" + ", VL_MES = " + valorMes + "\n" + ", DEDUZ = " + deduz + "\n" + ", OBS = "
                        + Util.quotarStr(obs) + "\n" + ", VL_EMPENHADO = " + valorEmp + "\n" + ", ADITAMENTO = "
                        + aditamento + "\n" + ", ATIVO = " + ativo + "\n" + ", data_estorno = " + dataEstorno + where;
                chaveValor.set(posicaoEdicao, idx);
                System.out.println("SQL para alterar reserva: " + sql);
            }
            // With SQL Server, the insert returns the auto-increment value, and that value becomes
            // the row's key at posicaoEdicao. Every other case runs as a plain update statement.
            if (acesso.isSqlServer() && statusGrid == StatusGrid.INSERCAO) {
                final Integer autoIncrement = (Integer) connection.createEddyStatement()
                        .executeInsertGetValueAutoIncrement(sql);
                System.out.println("Valor AutoIncrement: " + autoIncrement);
                final String[] idx = new String[chave.length];
                idx[0] = "" + autoIncrement;
                chaveValor.add(posicaoEdicao, idx);
            } else {
                s = connection.createEddyStatement();
                s.executeUpdate(sql);
            }
            // Totals are recomputed after the write, so they include the saved row's values.
            calcularTotal();

            final EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
            row.setRowEditable(false);
            row.setRowBackground(null);
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
            alterarStatusGrid(StatusGrid.NAVEGACAO);

        } catch (final SQLException ex) {
            // Only the generator path added a key before executing, so only there is it taken back
            // out on failure.
            if (statusGrid == StatusGrid.INSERCAO && !acesso.isSqlServer()) {
                chaveValor.remove(posicaoEdicao);
            }
            Util.erro("Falha ao salvar reserva.", ex);
        }
    }

    /**
     * Opens a new editable row for insertion, marked with the given aditamento flag. A row already
     * open in another mode is cancelled first. The new row is inserted at the selected index,
     * which pushes the selected row down, or appended when nothing is selected.
     */
    public void inserir(final boolean aditamento) {
        this.aditamento = aditamento;
        if (statusGrid != StatusGrid.NAVEGACAO) {
            cancelar();
        }
        this.posicaoEdicao = tblMain.getSelectedRow();
        EddyTableModel.Row row;
        // With no selection, the new row goes at the end, so posicaoEdicao becomes the old row
        // count.
        if (posicaoEdicao == -1) {
            posicaoEdicao = eddyModel.getRowCount();
            row = eddyModel.addRow();
        } else {

            row = eddyModel.addRow(posicaoEdicao);
        }
        eddyModel.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);
        row.setRowEditable(true);
        row.setRowForeground(CorTabela.CorInsercao);
        tblMain.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);
        tblMain.setEditingRow(posicaoEdicao);
        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        alterarStatusGrid(StatusGrid.INSERCAO);
        tblMain.requestFocus();
        if (tblMain.getRowCount() > 0) {
            // After the row is added the row count is at least 1, so the empty adjudica cell of
            // the new row is always passed through parseSqlToBrFloat.
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getValueAt(posicaoEdicao, 7)), posicaoEdicao, 7);
        }
        // Column 10 must hold a Boolean, because the listeners and salvar cast it; this line sets
        // it from the argument.
        eddyModel.setValueAt(aditamento, posicaoEdicao, 10);
    }

    /**
     * Opens the selected row for editing. Its cells are saved in linhaAntiga so that cancelar can
     * restore them. With no selection, the user is only warned.
     */
    public void alterar() {
        if (tblMain.getSelectedRow() != -1) {
            posicaoEdicao = tblMain.getSelectedRow();
            final EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
            // The snapshot copies each cell's data reference, so cancelar can put back the values
            // the row had before editing.
            linhaAntiga = new EddyTableModel.Row(row.getCellCount());
            for (int i = 0; i < row.getCellCount(); i++) {
                linhaAntiga.setCellData(i, row.getCell(i).getData());
            }
            final String[] idx = (String[]) chaveValor.get(posicaoEdicao);
            row.setRowEditable(true);
            row.setRowForeground(CorTabela.CorAlteracao);
            tblMain.setEditingRow(posicaoEdicao);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
            alterarStatusGrid(StatusGrid.ALTERACAO);
            tblMain.requestFocus();
        } else {
            Util.mensagemAlerta("Selecione um item!");
        }
    }

    /**
     * Deletes the selected item from the database and then from the grid. If the DELETE fails, the
     * error is shown and both the grid and chaveValor stay as they were.
     */
    public void remover() {
        if (tblMain.getSelectedRow() == -1) {
            Util.mensagemAlerta("Selecione um item!");
            return;
        }
        if (Util.confirmado("Deseja remover o item selecionado?")) {
            EddyStatement s;
            try {
                // posicaoEdicao is set to the selected row here, and its key addresses the DELETE.
                final String[] idx = (String[]) chaveValor.get(posicaoEdicao = tblMain.getSelectedRow());
                final String sql = "DELETE FROM CONTABIL_RESERVA2_ITEM WHERE ID_RESERVA_ITEM = " + idx[0];
                System.out.println("SQL para remover reserva: " + sql);
                s = connection.createEddyStatement();
                s.executeUpdate(sql);
                // The key is removed right after a successful DELETE. The first calcularTotal
                // still counts the row, which is still in the model; the one after removeRow gives
                // the final totals.
                chaveValor.remove(posicaoEdicao);
                calcularTotal();
            } catch (final SQLException ex) {
                Util.erro("Falha ao remover reserva.", ex);
                return;
            }
            tblMain.editCellAt(-1, -1);
            eddyModel.removeRow(posicaoEdicao);
            calcularTotal();
        }
    }

    /**
     * Loads every ficha of the organ and exercise into the ficha editor, in ficha order. Each item
     * shows the ficha number, the masked despesa code and its name, and carries the ficha number
     * as its id.
     */
    private void preencherFichas() {
        final String sql = "SELECT F.ID_FICHA, D.ID_DESPESA, D.NOME FROM CONTABIL_FICHA_DESPESA F\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n" + "WHERE f.ID_ORGAO = "
                + Util.quotarStr(idOrgao) + " AND f.ID_EXERCICIO = " + idExercicio + " ORDER BY F.ID_FICHA";
        final Vector matriz = acesso.getMatrizPura(sql);
        // No rows means this organ and exercise have no fichas, which is what semFicha tells
        // callers.
        if (matriz.size() == 0) {
            semFicha = true;
        }
        for (int i = 0; i < matriz.size(); i++) {
            final Object[] lin = (Object[]) matriz.get(i);
            edtFicha.addItem(new CampoValor(Util.formatarDecimal("000", lin[0]) + " - "
                    + Util.mascarar("#.#.##.##", Util.extrairStr(lin[1])) + " " + lin[2],
                    Util.extrairStr(lin[0])));
        }
    }

    /**
     * Rebuilds the subelement list for one ficha. It lists the active level-6 despesas whose
     * parent is the ficha's despesa, ordered by code. The item id is ID_REGDESPESA, the value
     * salvar stores.
     */
    private void preencherSubElemento(final String id_ficha) {
        edtSubelmento.removeAllItems();
        final String sql = "SELECT de.ID_DESPESA, de.NOME, de.ID_REGDESPESA FROM CONTABIL_FICHA_DESPESA F "
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA "
                + "INNER JOIN CONTABIL_DESPESA de ON de.ID_PARENTE = d.ID_REGDESPESA WHERE F.ID_FICHA = " + id_ficha
                + " AND F.ID_ORGAO = " + Util.quotarStr(idOrgao) + " AND F.ID_EXERCICIO = " + idExercicio
                + " AND de.NIVEL = 6 AND de.ATIVO = 'S' ORDER BY de.ID_DESPESA";
        final Vector matriz = acesso.getMatrizPura(sql);
        // An empty CampoValor is always added first, so "no subelement" can be chosen; salvar
        // turns it into NULL.
        edtSubelmento.addItem(new CampoValor());
        for (int i = 0; i < matriz.size(); i++) {
            final Object[] lin = (Object[]) matriz.get(i);
            final CampoValor cv = new CampoValor(
                    Util.mascarar("###########", Util.extrairStr(lin[0])) + " - " + lin[1],
                    Util.extrairStr(lin[2]));
            edtSubelmento.addItem(cv);
        }
    }

    /**
     * Balance for the ficha in column 1 of the edited row, as of today: the first returned total
     * minus the second. For example, totals {10000, 2500} give 7500. The ficha cell must hold a
     * CampoValor whose getCampo text parses as an int.
     */
    private double getSaldo() {
        if (edtSubelmento.getSelectedItem() == null) {
            return 0;
        }
        final SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy");
        final int idFicha = Integer.parseInt(((CampoValor) eddyModel.getValueAt(posicaoEdicao, 1)).getCampo());
        final double[] total = Funcao.getOrcadaDespesaRcms(acesso, idOrgao, idExercicio, idFicha, sd.format(new Date()),
                Integer.valueOf(0));
        return total[0] - total[1];
    }

    /**
     * Same balance, but for a ficha number given directly; preencherTabela uses it while column 1
     * still holds the raw number.
     */
    private double getSaldo(final int idFicha) {
        if (edtSubelmento.getSelectedItem() == null) {
            return 0;
        }
        final SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy");
        final double[] total = Funcao.getOrcadaDespesaRcms(acesso, idOrgao, idExercicio, idFicha, sd.format(new Date()),
                Integer.valueOf(0));
        return total[0] - total[1];
    }

    /**
     * Refreshes Saldo Disponível for the edited row and tells whether the reserved value in column
     * 6 is larger than the balance. A failure is reported and counts as "not larger", so the
     * caller leaves the value in place.
     */
    private boolean verificaSaldo() {
        try {
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getSaldo()), posicaoEdicao, 5);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
            final double vl = Util.parseBrStrToDouble((String) eddyModel.getValueAt(posicaoEdicao, 6));
            // getSaldo runs its lookup again here instead of reusing the value just shown, so the
            // balance is queried twice.
            if (vl > getSaldo()) {
                return true;
            } else {
                return false;
            }
        } catch (final Exception ex) {
            Util.erro("Falha ao calcular saldo!", ex);
            return false;
        }
    }
}
