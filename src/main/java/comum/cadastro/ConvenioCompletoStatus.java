/*
 * Shows and edits the status records of one agreement, read from contabil_convenio_status for the
 * current orgão and agreement, as a six-column JTable in which only one row is editable at a time.
 * The flow is: setIdConvenio, then showing the panel loads the grid; Inserir or Alterar opens a
 * row, Salvar checks it and runs an INSERT or UPDATE, and Cancelar restores or drops it. Four
 * pieces of state tie these steps together. statusGrid holds the mode, posicaoEdicao holds the row
 * being edited, chaveValorItem holds one key per row, and linhaAntiga holds a snapshot used for
 * undo. Listeners on the cell editors check each date and value when its edit stops.
 */
package comum.cadastro;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.sql.Types;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Swing panel holding the grid and its link-label buttons. The constructor must run initComponents
 * before iniciarTabela, because iniciarTabela reads the table's font and model and toggles the
 * labels.
 */
public class ConvenioCompletoStatus extends javax.swing.JPanel {

    private final Acesso acesso;
    private final String idOrgao;
    private final int idExercicio;
    /**
     * Stays null until setIdConvenio is called. While it is null, formComponentShown loads
     * nothing.
     */
    private String idConvenio;
    /**
     * Created in iniciarTabela with the columns Id, Tipo, Data, Data Orgão, Data Prestação and
     * Valor, at indexes 0 to 5. Every getValueAt and setValueAt in this class relies on that
     * order.
     */
    private EddyTableModel eddyModel;    
    /**
     * Edit mode of the grid. It changes only through alterarStatusGrid, so the mode and the
     * enabled buttons always move together.
     */
    private StatusGrid statusGrid;
    /**
     * Model index of the row being inserted, altered or removed. It is shared by the save, cancel
     * and remove methods and by the editor listeners, which all read that row.
     */
    private int posicaoEdicao;
    /**
     * Copy of the cell data of the row opened by alterarItem. cancelarItem writes it back when an
     * alteration is abandoned.
     */
    private EddyTableModel.Row linhaAntiga;
    /**
     * Runs parallel to the model rows: entry i is a String[] holding the ID_CONVENIO_STATUS of row
     * i. The entries must stay aligned with the rows, because UPDATE and DELETE look keys up by
     * row index.
     */
    private Vector chaveValorItem = new Vector();
    /**
     * Key column names given to ModeloAbstratoBusca.preencherGrid. Its length also sizes each new
     * key array built in salvarItem.
     */
    private final String[] chave = new String[]{"ID_CONVENIO_STATUS"};
    private final JTextField editorId = new JTextField();
    /**
     * A single combo edits column 1 for every row. preencherTabela also uses it to turn a stored
     * TIPO number back into a labelled item.
     */
    private final JComboBox editorTipo = new JComboBox();
    private final EddyFormattedTextField editorDt = new EddyFormattedTextField();
    private final EddyFormattedTextField editorDtOrgao = new EddyFormattedTextField();
    /**
     * Each editor here is shared by all rows of its column. instalarListenersEditores hooks
     * validation onto the editors of columns 2 to 5.
     */
    private final EddyFormattedTextField editorDtPrest = new EddyFormattedTextField();
    private final EddyNumericField editorVl = new EddyNumericField();
    /**
     * Creates new form ConvenioCompletoStatus
     */
    public ConvenioCompletoStatus(Acesso acesso, String idOrgao, int idExercicio) {
        this.acesso = acesso;
        this.idOrgao = idOrgao;
        this.idExercicio = idExercicio;
        // Builds the widgets first, since iniciarTabela uses tblPrincipal and the labels.
        initComponents();        
        iniciarTabela();
    }    
    
    /**
     * INSERCAO means an unsaved row sits at the end of the model. ALTERACAO means an existing row
     * is open and a snapshot of it is held. NAVEGACAO means no row is open.
     */
    enum StatusGrid {
        INSERCAO, ALTERACAO, NAVEGACAO
    }
    
    /**
     * Must be set before the panel is shown. The id is quoted into the SELECT that loads the grid
     * and into every INSERT.
     */
    public void setIdConvenio(String idConvenio) {
        this.idConvenio = idConvenio;
    }
    
    /**
     * Appends an empty row and opens it for editing. An edit already in progress is cancelled
     * first, so at most one row is ever editable.
     */
    private void inserirItem() {
        if (statusGrid != StatusGrid.NAVEGACAO) {
            cancelarItem();
        }
        
        EddyTableModel.Row row = eddyModel.addRow();
        // The new row is always the last one. For example, with 3 loaded rows it sits at index 3.
        posicaoEdicao = eddyModel.getRowCount() - 1;
        // Notifies the view of the new row before it is selected and put into edit state.
        eddyModel.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);
        row.setRowEditable(true);
        row.setRowBackground(Color.BLUE);
        tblPrincipal.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);
        tblPrincipal.setEditingRow(posicaoEdicao);
        alterarStatusGrid(StatusGrid.INSERCAO);
        editorTipo.requestFocus();
        tblPrincipal.requestFocus();
    }
    
    private void alterarItem() {
        if (tblPrincipal.getSelectedRow() != -1) {
            // The assignment inside the call also stores the selected index in posicaoEdicao,
            // which salvarItem and cancelarItem later use.
            EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao = tblPrincipal.getSelectedRow());
            linhaAntiga = new EddyTableModel.Row(row.getCellCount());
            // guarda os dados antigos do item selecionado, caso seja cancelada a alteração
            for (int i = 0; i < row.getCellCount(); i++) {
                linhaAntiga.setCellData(i, row.getCell(i).getData());
            }
            row.setRowEditable(true);
            row.setRowBackground(Color.BLUE);
            tblPrincipal.setEditingRow(posicaoEdicao);
            alterarStatusGrid(StatusGrid.ALTERACAO);
            tblPrincipal.requestFocus();            
            // seleciona no combo o tipo da própria linha
            Util.selecionarItemCombo(((CampoValor) eddyModel.getValueAt(posicaoEdicao, 1)).getId(), editorTipo);
        } else {
            Util.mensagemAlerta("Selecione um item!");
        }
    }
    
    /**
     * Valida campos para salvar item.
     * 
     * @return Se todos os campos foram preenchidos corretamente = <code>true</code>
     */
    private boolean podeSalvarItem() {
        try {
            // A type is required both in the cell and as a combo selection.
            if ((eddyModel.getValueAt(posicaoEdicao, 1) == null) 
                    || (editorTipo.getSelectedIndex() == -1)) {
                Util.mensagemAlerta("Selecione um sub-elemento!");
                return false;
            }
            if (eddyModel.getValueAt(posicaoEdicao, 2) == null
                    || Util.desmascarar("##/##/###", (String) eddyModel.getValueAt(posicaoEdicao, 2)).trim().isEmpty()) {
                Util.mensagemAlerta("Verifique a data!");
                return false;
            }
            if (eddyModel.getValueAt(posicaoEdicao, 5) == null ||
                Util.parseBrStrToDouble((String) eddyModel.getValueAt(posicaoEdicao, 5)) < 0) {
                Util.mensagemAlerta("Valor deve ser maior que zero!");
                return false;
            }            
        } catch (Exception ex) {
            Util.mensagemAlerta("Falha ao validar!");
            return false;
        }
        return true;
    }
    
    private void preencherTabela() {
        // The selected columns follow the order of the model's columns, so column i of the result
        // fills column i of the grid.
        String sql = "select ID_CONVENIO_STATUS, TIPO, DATA, DT_ORGAO, DT_PRESTACAO, VALOR\n" +
            "from contabil_convenio_status s\n" +
            "where s.id_orgao = " + Util.quotarStr(idOrgao) + "\n" +
            "and s.id_convenio = " + Util.quotarStr(idConvenio);
        // A fresh vector, so the keys of a previous load never mix with the rows of this one.
        // preencherGrid adds one key array per row it loads.
        chaveValorItem = new Vector();
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chave, chaveValorItem);
        // Turns the raw database values of each loaded row into the forms the editors and the save
        // path expect.
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            // seleciona item referenciado
            CampoValor cv = new CampoValor(null, ((Integer) eddyModel.getRow(i).getCell(1).getData()) + "");            
            editorTipo.setSelectedItem(cv);
            // Stores whatever item the combo holds after setSelectedItem, so the cell gets the
            // combo's own labelled entry rather than the probe.
            eddyModel.setValueAt(editorTipo.getSelectedItem(), i, 1);
            // The date and value columns are converted in place, from the data already in each
            // cell.
            eddyModel.setValueAt(Util.parseSqlToBrDate(eddyModel.getRow(i).getCell(2).getData()), i, 2);   
            eddyModel.setValueAt(Util.parseSqlToBrDate(eddyModel.getRow(i).getCell(3).getData()), i, 3);   
            eddyModel.setValueAt(Util.parseSqlToBrDate(eddyModel.getRow(i).getCell(4).getData()), i, 4);   
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(5).getData()), i, 5);   
        }
    }
    
    /**
     * Commits the open editor, validates the row, turns its cells into SQL literals and runs an
     * INSERT or an UPDATE depending on the mode. On success the row is closed; on failure it stays
     * open.
     */
    private void salvarItem() {
        try {
            // Stopping the editor pushes its text into the model, so validation sees what was
            // typed. When no cell is being edited, getCellEditor returns null, and the resulting
            // exception is ignored.
            tblPrincipal.getCellEditor().stopCellEditing();
        } catch (Exception ex) {
            // ignora erro pra forçar o stopCellEditing();
        }
        if (!podeSalvarItem()) {
            return;
        }
        String sql = "";
        // The type comes from the row's own cell, not from the shared combo editor.
        int tipo = Integer.parseInt(((CampoValor) eddyModel.getValueAt(posicaoEdicao, 1)).getId());
        String dt = Util.quotarStr(Util.brToJavaDate((String) eddyModel.getValueAt(posicaoEdicao, 2)));
        // An empty or null optional date becomes the unquoted SQL literal null. Otherwise the date
        // is converted and quoted like the main date.
        String dtOrgao = (eddyModel.getValueAt(posicaoEdicao, 3) == null 
            || eddyModel.getValueAt(posicaoEdicao, 3).toString().isEmpty()) ?
            "null" : Util.quotarStr(Util.brToJavaDate((String) eddyModel.getValueAt(posicaoEdicao, 3)));
        String dtPrest = (eddyModel.getValueAt(posicaoEdicao, 4) == null 
            || eddyModel.getValueAt(posicaoEdicao, 4).toString().isEmpty()) ?
            "null" : Util.quotarStr(Util.brToJavaDate((String) eddyModel.getValueAt(posicaoEdicao, 4)));
        // The double is later appended by string concatenation, which writes a dot decimal. For
        // example, 1234.5 becomes "1234.5" in the SQL.
        double vl = Util.parseBrStrToDouble(eddyModel.getValueAt(posicaoEdicao, 5).toString());
        if (statusGrid == StatusGrid.INSERCAO) {
            // se não for SQL Server, pega o próximo número da sequence para insert de novas linhas
            int idConvenioStatus = 0;
            // Outside SQL Server the key is drawn from the generator before the insert, so it is
            // known in advance and can be stored.
            if (!acesso.getSgbd().equals("sqlserver")) {
                idConvenioStatus = Acesso.generator(acesso.getEddyConexao(), "GEN_CONTABIL_CONVENIO_STATUS_ID");
            }
            // Outside SQL Server with a generated key of 42, the statement lists
            // ID_CONVENIO_STATUS first and its VALUES begin with 42, then the date. On SQL Server
            // both the column and the value are left out.
            sql = "INSERT INTO contabil_convenio_status ( "                
                + (acesso.getSgbd().equals("sqlserver") ? "" : "\nID_CONVENIO_STATUS,")
                + "\nDATA,"
                + "\nDT_ORGAO,"
                + "\nDT_PRESTACAO,"
                + "\nTIPO,"
                + "\nVALOR,"
                + "\nID_CONVENIO,"
                + "\nID_ORGAO) "
                + "VALUES ("
                + (acesso.getSgbd().equals("sqlserver") ? "" : "\n" + idConvenioStatus + "\n,")
                + dt
                + "\n," + dtOrgao 
                + "\n," + dtPrest 
                + "\n," + tipo
                + "\n," + vl 
                + "\n," + Util.quotarStr(idConvenio)
                + "\n," + Util.quotarStr(idOrgao)
                + "\n)";
            // The key is placed at the new row's index, which equals the vector's size while keys
            // and rows are aligned. It is placed before the statement runs and taken back out if
            // the statement fails.
            if (!acesso.getSgbd().equals("sqlserver")) {
                String[] chaveNova = new String[chave.length];
                chaveNova[0] = idConvenioStatus + "";
                chaveValorItem.add(posicaoEdicao, chaveNova);
            }
        } else if (statusGrid == StatusGrid.ALTERACAO) {
            // chave primária com o campo e valor correspondente
            String[] chave_item = (String[]) chaveValorItem.get(posicaoEdicao);
            //atualiza os campos do item selecionado
            sql = "UPDATE contabil_convenio_status SET "   
                + "\nID_CONVENIO_STATUS = " + (chave_item[0])
                + "\n,DATA = " + dt
                + "\n,DT_ORGAO = " + dtOrgao         
                + "\n,DT_PRESTACAO = " + dtPrest         
                + "\n,TIPO = " + tipo
                + "\n,VALOR = " + vl
                + "\nWHERE ID_CONVENIO_STATUS = " + (chave_item[0]);
            // Puts the same key array back into its slot, so the vector ends up as it was.
            chaveValorItem.set(posicaoEdicao, chave_item);
        }
        // On failure the database message is shown and the mode is left unchanged, so Salvar and
        // Cancelar stay available.
        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao salvar item.", acesso.getUltimaMensagem());
            // The row stays open to be saved again or cancelled, so a new row's key goes again.
            if (statusGrid == StatusGrid.INSERCAO && !acesso.getSgbd().equals("sqlserver")) {
                chaveValorItem.remove(posicaoEdicao);
            }
            return;
        } else if (statusGrid == StatusGrid.INSERCAO && acesso.getSgbd().equals("sqlserver")) {
            // On SQL Server the database gave the new row its key, so rows and keys are read again.
            preencherTabela();
        }
        // Once the SQL succeeded, the row is returned to read-only state.
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowBackground(null);
        row.setRowForeground(null);
        // Repaints the row with the default colours now that it is read-only.
        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }
    
    /**
     * Abandons the open row. A new row is dropped, and an altered row gets its snapshot back. The
     * grid then returns to navigation.
     */
    private void cancelarItem() {
        // JTable.editCellAt first stops any editor in progress and then, because the cell is
        // outside the table, opens none.
        tblPrincipal.editCellAt(-1, -1);
        if (statusGrid != StatusGrid.ALTERACAO) {
            // Here the row is the unsaved one added by inserirItem. No key is stored for it,
            // because salvarItem removes the key of a failed insert, so only the model row goes.
            eddyModel.removeRow(posicaoEdicao);
        } else {
            EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
            // Writes every saved cell back, then repaints the whole table and clears the row's
            // edit colours.
            for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
                row.setCellData(i, linhaAntiga.getCell(i).getData());
            }
            // atualiza a tabela
            eddyModel.fireTableDataChanged();
            row.setRowEditable(false);
            row.setRowBackground(null);
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }
        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }

    /**
     * Deletes the selected record from the database and then from the grid. This works only in
     * navigation mode, and only after the user confirms.
     */
    private void removerItem() {
        if (!(statusGrid == StatusGrid.INSERCAO || statusGrid == StatusGrid.ALTERACAO)) {
            if (tblPrincipal.getSelectedRow() == -1) {
                Util.mensagemAlerta("Selecione um item!");
                return;
            }
            if (!Util.confirmado("Tem certeza que deseja excluir esse item?")) {
                return;
            }
            //Array[] com Chave e Valor do item selecionado
            posicaoEdicao = tblPrincipal.getSelectedRow();            
            // The key array of the selected row. Its first element is the ID_CONVENIO_STATUS used
            // in the DELETE.
            String[] chave = (String[]) chaveValorItem.get(posicaoEdicao);
            String sql = "DELETE FROM CONTABIL_CONVENIO_STATUS WHERE ID_CONVENIO_STATUS = " + chave[0];
            if (acesso.executarSQL(sql)) {
                // The key leaves the vector only when the DELETE succeeds. The model row is
                // removed below, so keys and rows stay aligned.
                chaveValorItem.remove(posicaoEdicao);
            } else {
                // The record is still stored, so its row and key stay.
                Util.erro("Falha ao remover item.", acesso.getUltimaMensagem());
                return;
            }
            // Stops any editor before the row is removed, so no editor is left on a row that is
            // gone.
            tblPrincipal.editCellAt(-1, -1);            
            if (statusGrid != StatusGrid.ALTERACAO) {
                eddyModel.removeRow(posicaoEdicao);
            } else {
                EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
                for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
                    row.setCellData(i, linhaAntiga.getCell(i).getData());
                }
                // atualiza a tabela
                eddyModel.fireTableDataChanged();
                row.setRowEditable(false);
                row.setRowBackground(null);
                row.setRowForeground(null);
                eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
            }
            alterarStatusGrid(StatusGrid.NAVEGACAO);            
        }

    }
    
    /**
     * Records the new mode and sets the five buttons to match it. In both editing modes only
     * Salvar and Cancelar are enabled; in navigation the other three are enabled.
     */
    private void alterarStatusGrid(StatusGrid statusGrid) {
        // Re-enables the type combo on every mode change, undoing the lock set by the status
        // import.
        editorTipo.setEnabled(true);
        this.statusGrid = statusGrid;
        switch (statusGrid) {
            case INSERCAO:
                labInserir.setEnabled(false);
                labAlterar.setEnabled(false);
                labSalvar.setEnabled(true);
                labCancelar.setEnabled(true);
                labRemover.setEnabled(false);
            // INSERCAO also arrives at these same settings, so both editing modes end with
            // identical buttons.
            case ALTERACAO:                
                labInserir.setEnabled(false);
                labAlterar.setEnabled(false);
                labSalvar.setEnabled(true);
                labCancelar.setEnabled(true);
                labRemover.setEnabled(false);
                break;
            case NAVEGACAO:
                labInserir.setEnabled(true);
                labAlterar.setEnabled(true);
                labSalvar.setEnabled(false);
                labCancelar.setEnabled(false);
                labRemover.setEnabled(true);
                break;
        }
    }
    
    /**
     * Inicia tabela definindo colunas, editores e larguras.
     */
    private void iniciarTabela() {
        // Sets NAVEGACAO first, so the first inserirItem call finds no open edit to cancel.
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        editorId.setFont(tblPrincipal.getFont());
        editorId.setEditable(false);
        editorTipo.setFont(tblPrincipal.getFont());
        // The ids "0" to "8" are the numbers stored in TIPO. preencherTabela and salvarItem
        // convert between these items and those numbers.
        editorTipo.addItem(new CampoValor("Aprovado", "0"));
        editorTipo.addItem(new CampoValor("Impugnado", "1"));
        editorTipo.addItem(new CampoValor("Inadimplência efetiva", "2"));
        editorTipo.addItem(new CampoValor("Inadimplência suspensa", "3"));
        editorTipo.addItem(new CampoValor("Homologado", "4"));
        editorTipo.addItem(new CampoValor("Cancelado", "5"));
        editorTipo.addItem(new CampoValor("Arquivado", "6"));
        editorTipo.addItem(new CampoValor("Não recebido", "7"));
        editorTipo.addItem(new CampoValor("Concluido", "8"));
        editorDt.setFont(tblPrincipal.getFont());
        // All three date editors use a ten-character day/month/year mask.
        editorDt.setMask("##/##/####");
        editorDtOrgao.setFont(tblPrincipal.getFont());
        editorDtOrgao.setMask("##/##/####");
        editorDtPrest.setFont(tblPrincipal.getFont());
        editorDtPrest.setMask("##/##/####");
        editorVl.setFont(tblPrincipal.getFont());
        eddyModel = new EddyTableModel();
        tblPrincipal.setModel(eddyModel);
        // Cria Id
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Id");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.INTEGER);
        eddyModel.addColumn(c);
        // Cria tipo
        c = new EddyTableModel.Column();
        c.setColumn("Tipo");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.INTEGER);
        eddyModel.addColumn(c);
        // Cria data
        c = new EddyTableModel.Column();
        c.setColumn("Data");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.DATE);
        eddyModel.addColumn(c);
        // Cria data
        c = new EddyTableModel.Column();
        c.setColumn("Data Orgão");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.DATE);
        eddyModel.addColumn(c);        
        // Cria data
        c = new EddyTableModel.Column();
        c.setColumn("Data Prestação");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.DATE);
        eddyModel.addColumn(c);
        // Cria valor
        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.DECIMAL);
        eddyModel.addColumn(c);
        // Column 0 gets a read-only editor, so the Id cannot be typed into.
        tblPrincipal.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(editorId));
        tblPrincipal.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(editorTipo));
        tblPrincipal.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(editorDt));
        tblPrincipal.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(editorDtOrgao));
        tblPrincipal.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(editorDtPrest));
        tblPrincipal.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(editorVl));
        // One width per column, in column order. For example, 30 is for Id and 80 is for Valor. A
        // new column needs a new entry here, or the loop below runs past the array.
        int[] tamanhoColunas = {30, 100, 70, 70, 70, 80};
        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        instalarListenersEditores();
    }
    
    /**
     * Adds checks that run when editing stops in columns 2 to 5. Each check reads the cell at
     * posicaoEdicao and clears it to "" when it fails. This must run after iniciarTabela has set
     * the DefaultCellEditors, which are cast here.
     */
    private void instalarListenersEditores() {
        DefaultCellEditor ed2 = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(2).getCellEditor();
        ed2.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                try {
                    // The main date must fall in the year idExercicio. A date in any other year is
                    // rejected.
                    if (Util.getAno(Util.parseBrStrToDate((String) eddyModel.getValueAt(posicaoEdicao, 2))) != idExercicio) {
                        Util.mensagemAlerta("O exercicío deve ser " + idExercicio);
                        eddyModel.setValueAt("", posicaoEdicao, 2);
                        // The view is told of the change, so the cleared cell shows at once.
                        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                    }
                    // Also rejects dates whose month comum.Funcao.mesEncerradoContabil reports as
                    // closed for this orgão and year.
                    if (comum.Funcao.mesEncerradoContabil(acesso, idOrgao, idExercicio, Util.getMes(Util.parseBrStrToDate((String) eddyModel.getValueAt(posicaoEdicao, 2)))))  {
                        Util.mensagemAlerta("Mês encerrado!");
                        eddyModel.setValueAt("", posicaoEdicao, 2);
                        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);            
                    }
                } catch (Exception ex) {
                    Util.mensagemAlerta("Data inválida!");
                    eddyModel.setValueAt("", posicaoEdicao, 2);
                    eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
        DefaultCellEditor ed3 = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(3).getCellEditor();
        ed3.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                try {
                    // The orgão date only needs a year of 2000 or later; it is not tied to
                    // idExercicio. A cleared cell is saved as SQL null.
                    if (Util.getAno(Util.parseBrStrToDate((String) eddyModel.getValueAt(posicaoEdicao, 3))) < 2000) {
                        Util.mensagemAlerta("O exercicío inválido!");
                        eddyModel.setValueAt("", posicaoEdicao, 3);
                        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                    }                    
                } catch (Exception ex) {
                    Util.mensagemAlerta("Data inválida!");
                    eddyModel.setValueAt("", posicaoEdicao, 3);
                    eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
        DefaultCellEditor ed4 = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(4).getCellEditor();
        ed4.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                try {
                    // Same rule for the prestação date: a year below 2000 or an unparseable text
                    // clears the cell, and the cell is then saved as null.
                    if (Util.getAno(Util.parseBrStrToDate((String) eddyModel.getValueAt(posicaoEdicao, 4))) < 2000) {
                        Util.mensagemAlerta("O exercicío inválido!");
                        eddyModel.setValueAt("", posicaoEdicao, 4);
                        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                    }                    
                } catch (Exception ex) {
                    Util.mensagemAlerta("Data inválida!");                    
                    eddyModel.setValueAt("", posicaoEdicao, 4);
                    eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                }
            }
            
            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
        DefaultCellEditor ed5 = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(5).getCellEditor();
        ed5.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                // Only text with no comma is reformatted through Util.parseSqlToBrFloat. Text that
                // already has a comma is kept as typed. The cast assumes the cell holds a String.
                if (!((String) eddyModel.getValueAt(posicaoEdicao, 5)).contains(",")) {                    
                    eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getValueAt(posicaoEdicao, 5)), posicaoEdicao, 5);
                    eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates the five action labels, the import label and the table inside its scroll pane,
        // and wires each label's click to its handler.
        labCancelar = new componente.EddyLinkLabel();
        labSalvar = new componente.EddyLinkLabel();
        labRemover = new componente.EddyLinkLabel();
        labAlterar = new componente.EddyLinkLabel();
        labInserir = new componente.EddyLinkLabel();
        scrlHistorico = new javax.swing.JScrollPane();
        tblPrincipal = new javax.swing.JTable();
        lblImportarPrestacao = new componente.EddyLinkLabel();

        setBackground(new java.awt.Color(255, 255, 255));
        // Reloads the grid each time the panel becomes visible.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        labCancelar.setBackground(new java.awt.Color(255, 255, 255));
        labCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/cancelar_16.png"))); // NOI18N
        labCancelar.setText("Cancelar");
        labCancelar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        labCancelar.setName(""); // NOI18N
        labCancelar.setOpaque(false);
        labCancelar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labCancelarMouseClicked(evt);
            }
        });

        labSalvar.setBackground(new java.awt.Color(255, 255, 255));
        labSalvar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/salvar_16.png"))); // NOI18N
        labSalvar.setText("Salvar");
        labSalvar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        labSalvar.setName(""); // NOI18N
        labSalvar.setOpaque(false);
        labSalvar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labSalvarMouseClicked(evt);
            }
        });

        labRemover.setBackground(new java.awt.Color(255, 255, 255));
        labRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/excluir_16.png"))); // NOI18N
        labRemover.setText("Remover");
        labRemover.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        labRemover.setName(""); // NOI18N
        labRemover.setOpaque(false);
        labRemover.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labRemoverMouseClicked(evt);
            }
        });

        labAlterar.setBackground(new java.awt.Color(255, 255, 255));
        labAlterar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
        labAlterar.setText("Alterar");
        labAlterar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        labAlterar.setName(""); // NOI18N
        labAlterar.setOpaque(false);
        labAlterar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labAlterarMouseClicked(evt);
            }
        });

        labInserir.setBackground(new java.awt.Color(255, 255, 255));
        labInserir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/incluir_16.png"))); // NOI18N
        labInserir.setText("Inserir");
        labInserir.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        labInserir.setName(""); // NOI18N
        labInserir.setOpaque(false);
        labInserir.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labInserirMouseClicked(evt);
            }
        });

        scrlHistorico.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));

        tblPrincipal.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        scrlHistorico.setViewportView(tblPrincipal);

        lblImportarPrestacao.setBackground(new java.awt.Color(255, 255, 255));
        lblImportarPrestacao.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/mark.png"))); // NOI18N
        lblImportarPrestacao.setText("Importar status");
        lblImportarPrestacao.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atencao_16.png"))); // NOI18N
        lblImportarPrestacao.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        lblImportarPrestacao.setName("FORNECEDOR"); // NOI18N
        lblImportarPrestacao.setOpaque(false);
        lblImportarPrestacao.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblImportarPrestacaoMouseClicked(evt);
            }
        });

        // The table fills the panel above one row of labels, which a flexible leading gap pushes
        // to the right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(lblImportarPrestacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labInserir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labAlterar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labRemover, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(scrlHistorico, javax.swing.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrlHistorico, javax.swing.GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labRemover, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labAlterar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labInserir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblImportarPrestacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Loads the grid only once an agreement id has been set.
     */
    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        if (idConvenio == null) {
            return;
        }
        preencherTabela();
    }//GEN-LAST:event_formComponentShown

    /**
     * Each click handler delegates straight to the matching action method.
     */
    private void labCancelarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labCancelarMouseClicked
        cancelarItem();
    }//GEN-LAST:event_labCancelarMouseClicked

    private void labSalvarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labSalvarMouseClicked
        salvarItem();
    }//GEN-LAST:event_labSalvarMouseClicked

    private void labRemoverMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labRemoverMouseClicked
        removerItem();
    }//GEN-LAST:event_labRemoverMouseClicked

    private void labAlterarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labAlterarMouseClicked
        alterarItem();
    }//GEN-LAST:event_labAlterarMouseClicked

    private void labInserirMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labInserirMouseClicked
        inserirItem();
    }//GEN-LAST:event_labInserirMouseClicked

    /**
     * Opens the import dialog modally. If it reports an update, a new row is opened and prefilled
     * from the dialog.
     */
    private void lblImportarPrestacaoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblImportarPrestacaoMouseClicked
        DlgImportarStatus dlgImportarStatus = new DlgImportarStatus(null, idOrgao, idConvenio, acesso);
        dlgImportarStatus.setModal(true);
        dlgImportarStatus.setVisible(true);
        if (dlgImportarStatus.isAtualizar()) {
            // Cancelar is enabled only in the editing modes, so an open row is closed before the
            // new one is added.
            if (labCancelar.isEnabled()) cancelarItem();
            inserirItem();
            // Imported rows always get type id "0", the first combo entry.
            eddyModel.setValueAt(new CampoValor("Aprovado", "0"), posicaoEdicao, 1);
            // Column 4 receives the id of the date the dialog selected, and column 5 receives its
            // value converted for display.
            eddyModel.setValueAt(((CampoValor) dlgImportarStatus.getComboDt().getSelectedItem()).getId(), posicaoEdicao, 4);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(dlgImportarStatus.getValor()), posicaoEdicao, 5);
            // Locks the type combo after inserirItem, whose mode change had just re-enabled it.
            // The next mode change unlocks it again. The row still needs a main date before it
            // passes podeSalvarItem.
            editorTipo.setEnabled(false);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);            
        }        
    }//GEN-LAST:event_lblImportarPrestacaoMouseClicked
    

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public componente.EddyLinkLabel labAlterar;
    public componente.EddyLinkLabel labCancelar;
    public componente.EddyLinkLabel labInserir;
    public componente.EddyLinkLabel labRemover;
    public componente.EddyLinkLabel labSalvar;
    public componente.EddyLinkLabel lblImportarPrestacao;
    private javax.swing.JScrollPane scrlHistorico;
    /**
     * The single grid that every method edits through eddyModel.
     */
    private javax.swing.JTable tblPrincipal;
    // End of variables declaration//GEN-END:variables
}
