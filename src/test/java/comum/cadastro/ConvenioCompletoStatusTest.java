/*
 * Tests the convênio status panel for organ 020000 in exercise 2024. Before each test the status
 * table is emptied, two rows for CV001 are inserted and mostrar builds a new panel. The panel
 * loads when its component listeners are told it was shown, and its private grid is read by
 * reflection. Tests click the panel's link labels with plain MOUSE_CLICKED events and write cells
 * through the table's own editors. They then compare the grid with CONTABIL_CONVENIO_STATUS rows,
 * which linha formats as text.
 */
package comum.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyLinkLabel;
import comum.BancoTeste;
import comum.Dialogos;

class ConvenioCompletoStatusTest {

	static Acesso acesso;
	ConvenioCompletoStatus tela;
	/**
	 * The panel's private grid, reached through reflection in mostrar.
	 */
	JTable tbl;
	/** The grid row of status 1 (Aprovado): the panel lists the rows in the table's own order. */
	int aprovado;

	@BeforeAll
	static void banco() {
		acesso = BancoTeste.criar("convenioStatus", "USUARIO");
	}

	/** The convênio CV001 of the example rows (1: Aprovado, 2: Homologado), shown on the panel. */
	@BeforeEach
	void abrir() throws Exception {
		Dialogos.limpar();
		// The database is shared across the class, so each test starts from the same two rows with
		// ids 1 and 2.
		BancoTeste.executar(acesso, "DELETE FROM CONTABIL_CONVENIO_STATUS");
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_CONVENIO_STATUS VALUES (1, 'CV001', '020000', 0, '2024-03-01', '2024-03-05', '2024-03-10', 15000)");
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_CONVENIO_STATUS VALUES (2, 'CV001', '020000', 4, '2024-05-02', NULL, NULL, 15000)");
		mostrar();
	}

	void mostrar() throws Exception {
		tela = new ConvenioCompletoStatus(acesso, "020000", 2024);
		tela.setIdConvenio("CV001");
		// Sends componentShown to every listener so the panel loads without a visible window.
		for (ComponentListener l : tela.getComponentListeners()) {
			l.componentShown(new ComponentEvent(tela, ComponentEvent.COMPONENT_SHOWN));
		}
		Field f = ConvenioCompletoStatus.class.getDeclaredField("tblPrincipal");
		f.setAccessible(true);
		tbl = (JTable) f.get(tela);
		// Column 0 holds the status id. If the grid lists id 2 first, aprovado is 1 and 1 -
		// aprovado is 0, which selects the Homologado row.
		aprovado = Integer.valueOf(1).equals(tbl.getValueAt(0, 0)) ? 0 : 1;
	}

	static void clicar(EddyLinkLabel link) {
		// One click at (1, 1) inside the label. No press or release event is sent.
		link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
	}

	/** Edits the cell through its editor, as typing (or choosing in the combo) does. */
	static void digitar(JTable tbl, int linha, int coluna, Object valor) {
		// Starts the editor so that getEditorComponent returns the combo box or text field of that
		// column.
		tbl.editCellAt(linha, coluna);
		if (tbl.getEditorComponent() instanceof JComboBox c) {
			c.setSelectedItem(valor);
		} else {
			((JTextField) tbl.getEditorComponent()).setText((String) valor);
		}
		// stopCellEditing commits the editor's value to the table model. It runs only while the
		// edit is still open.
		if (tbl.isEditing()) {
			tbl.getCellEditor().stopCellEditing();
		}
	}

	/** TIPO, DATA, DT_ORGAO, DT_PRESTACAO and VALOR of the row with that id (0: the newest row). */
	private static String linha(int id) {
		// When id is 0, the clause "? = 0" matches every row, and the descending order puts the
		// highest id in get(0).
		return Arrays.toString(BancoTeste.consultar(acesso, "SELECT TIPO, DATA, DT_ORGAO, DT_PRESTACAO, VALOR FROM CONTABIL_CONVENIO_STATUS"
				+ " WHERE ID_CONVENIO_STATUS = ? OR ? = 0 ORDER BY ID_CONVENIO_STATUS DESC", id, id).get(0));
	}

	@Test
	void inserirRecusaDataForaDoExercicioESalva() {
		clicar(tela.labInserir);
		// Row 2 is the new row under the two loaded ones. The combo gets a CampoValor with id "1",
		// which is saved as TIPO 1.
		digitar(tbl, 2, 1, new CampoValor(null, "1"));
		digitar(tbl, 2, 2, "10/02/2023");
		assertTrue(Dialogos.houve("O exercicío deve ser 2024"));
		// The rejected 2023 date is cleared from the cell, not kept.
		assertEquals("", tbl.getValueAt(2, 2));
		digitar(tbl, 2, 2, "10/04/2024");
		digitar(tbl, 2, 5, "1.234,56");
		clicar(tela.labSalvar);
		// The date is stored in ISO form and "1.234,56" is stored as 1234.56. DT_ORGAO and
		// DT_PRESTACAO stay null because they were never typed.
		assertEquals("[1, 2024-04-10, null, null, 1234.56]", linha(0));
	}

	/** Slips 1 (Alterar threw reading chave[1]) and 2 (the second UPDATE hit every row). */
	@Test
	void alterarDuasVezesSoMudaALinha() {
		tbl.setRowSelectionInterval(aprovado, aprovado);
		clicar(tela.labAlterar);
		// The type column edits through a DefaultCellEditor wrapping a JComboBox, which already
		// shows the row's type while in edit mode.
		JComboBox tipo = (JComboBox) ((DefaultCellEditor) tbl.getColumnModel().getColumn(1).getCellEditor()).getComponent();
		assertEquals("Aprovado", String.valueOf(tipo.getSelectedItem()));
		digitar(tbl, aprovado, 5, "100,00");
		clicar(tela.labSalvar);
		clicar(tela.labAlterar);
		digitar(tbl, aprovado, 5, "200,00");
		clicar(tela.labSalvar);
		// Row 1 ends with the second value, 200.00, and row 2 keeps 15000.00, so each edit changed
		// only the selected row.
		assertEquals("[0, 2024-03-01, 2024-03-05, 2024-03-10, 200.00]", linha(1));
		assertEquals("[4, 2024-05-02, null, null, 15000.00]", linha(2));
	}

	@Test
	void cancelarInsercaoEAlteracao() {
		clicar(tela.labInserir);
		clicar(tela.labCancelar);
		// Cancelling an insert removes the blank row, leaving the two loaded rows.
		assertEquals(2, tbl.getRowCount());
		tbl.setRowSelectionInterval(aprovado, aprovado);
		clicar(tela.labAlterar);
		digitar(tbl, aprovado, 5, "1,00");
		clicar(tela.labCancelar);
		// After cancelling, the grid shows the stored value again in its formatted form.
		assertEquals("15.000,00", tbl.getValueAt(aprovado, 5));
		assertEquals("[0, 2024-03-01, 2024-03-05, 2024-03-10, 15000.00]", linha(1));
	}

	@Test
	void removerSoALinha() {
		// 1 - aprovado is the grid row of status 2 (Homologado).
		tbl.setRowSelectionInterval(1 - aprovado, 1 - aprovado);
		clicar(tela.labRemover);
		assertTrue(Dialogos.houve("Tem certeza que deseja excluir esse item?"));
		assertEquals(1, tbl.getRowCount());
		assertEquals("[[1]]", Arrays.deepToString(BancoTeste.consultar(acesso, "SELECT ID_CONVENIO_STATUS FROM CONTABIL_CONVENIO_STATUS").toArray()));
	}

	/** A status the database refuses to delete (referenced elsewhere) stays listed, and the next removal hits its own row. */
	@Test
	void remocaoRecusadaMantemALinha() {
		// A table with a foreign key to status 1 makes the database refuse to delete that row.
		BancoTeste.executar(acesso, "CREATE TABLE TESTE_USO (ID INTEGER REFERENCES CONTABIL_CONVENIO_STATUS)");
		try {
			BancoTeste.executar(acesso, "INSERT INTO TESTE_USO VALUES (1)");
			tbl.setRowSelectionInterval(aprovado, aprovado);
			clicar(tela.labRemover);
			assertTrue(Dialogos.houve("Falha ao remover item."));
			assertEquals(2, tbl.getRowCount());
			tbl.setRowSelectionInterval(1 - aprovado, 1 - aprovado);
			clicar(tela.labRemover);
			assertEquals("[[1]]", Arrays.deepToString(BancoTeste.consultar(acesso, "SELECT ID_CONVENIO_STATUS FROM CONTABIL_CONVENIO_STATUS").toArray()));
		} finally {
			// Dropped in finally so the DELETE in abrir works for later tests even if an assertion
			// fails.
			BancoTeste.executar(acesso, "DROP TABLE TESTE_USO");
		}
	}

	/** Slip 3: the imported row was saved with the type of the last row loaded (both Homologado here). */
	@Test
	void importarSalvaAprovadoComDataEValorDaPrestacao() throws Exception {
		// Every status becomes type 4, and the panel is rebuilt so the grid reloads.
		BancoTeste.executar(acesso, "UPDATE CONTABIL_CONVENIO_STATUS SET TIPO = 4");
		mostrar();
		// When the import dialog opens, its default button is clicked to confirm it.
		Dialogos.aoAbrir(DlgImportarStatus.class, d -> d.getRootPane().getDefaultButton().doClick());
		clicar(tela.lblImportarPrestacao);
		assertEquals("Aprovado", String.valueOf(tbl.getValueAt(2, 1)));
		digitar(tbl, 2, 2, "20/03/2024");
		clicar(tela.labSalvar);
		// The imported row has DT_PRESTACAO 2024-03-10 and VALOR 15000.00, matching what status 1
		// held before the update.
		assertEquals("[0, 2024-03-20, null, 2024-03-10, 15000.00]", linha(0));
	}
}
