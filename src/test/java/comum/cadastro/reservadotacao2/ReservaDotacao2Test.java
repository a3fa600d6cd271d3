/*
 * Drives the ReservaDotacao2 screen against a fresh BancoTeste database per test, the way a user
 * would: it fills fields, clicks links and edits grid cells, then checks the grid, the messages
 * Dialogos recorded and rows read back with SQL. Private fields such as the grid and the filter
 * combos are reached by reflection through campo. Links are clicked by sending a MouseEvent to the
 * JLabel with that text, and cells are changed through their own editors. abrir runs before each
 * test: it clears Dialogos, creates the database and builds the screen, whose constructor already
 * fills the grid.
 */
package comum.cadastro.reservadotacao2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import componente.Acesso;
import componente.CampoValor;
import comum.BancoTeste;
import comum.Dialogos;
import comum.DlgCopiarValorEmpenho;
import comum.DlgProvisionamento;
import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Reserva de dotação on the example data (reserves 1 and 2, one item each), as a user runs it: the
 * search screen, its form and items grid, and its menu (estorno, print, import of empenhos).
 */
class ReservaDotacao2Test {

	/**
	 * Counter that gives each test its own database name (reserva2_1, reserva2_2, ...), so no test
	 * sees another's changes. fazEstornoSoParaAdmin reads it to connect to the current test's
	 * database.
	 */
	private static int bancos;
	private Acesso acesso;
	private ReservaDotacao2 tela;
	private JTable grid;

	@BeforeEach
	void abrir() throws Exception {
		// Dialogos is cleared before the screen exists, so what houve and mensagens report comes
		// from this test only.
		Dialogos.limpar();
		acesso = BancoTeste.criar("reserva2_" + ++bancos, "ADMIN");
		tela = new ReservaDotacao2(acesso, null, 2024, "020000", "ADMIN");
		// The search grid is read through reflection, and its rows are found by the reserve id in
		// column 0 rather than by position.
		grid = campo(tela, "tblPrincipal");
	}

	@Test
	void listaFiltraEOrdenaInclusivePorFicha() throws Exception {
		assertEquals(2, grid.getRowCount());
		// linha finds each reserve's row by id, because the order of rows is not relied upon here.
		assertEquals("Preempenho - 0", grid.getValueAt(linha(grid, 0, 1), 1));
		assertEquals("Sem Preempenho - 1", grid.getValueAt(linha(grid, 0, 2), 1));
		assertEquals(java.sql.Date.valueOf("2024-01-20"), grid.getValueAt(linha(grid, 0, 1), 3));
		// textos[i] and achados[i] go together: filter option i, searching textos[i], must leave
		// exactly one row, and that row's id must be achados[i].
		String[] textos = {"2", "0030", "1", "5000", "1"};
		int[] achados = {2, 2, 2, 1, 1};
		for (int i = 0; i < textos.length; i++) {
			((JComboBox) campo(tela, "txtFiltrar")).setSelectedIndex(i);
			texto(tela, "txtBuscar", textos[i]);
			// Setting the filter combo and the text does not reload the grid in this test, so
			// preencherGrid is called. The ordering combo below reloads by selection alone.
			tela.preencherGrid();
			assertEquals(1, grid.getRowCount(), "filtro " + i);
			assertEquals(achados[i], grid.getValueAt(0, 0), "filtro " + i);
		}
		texto(tela, "txtBuscar", "");
		((JComboBox) campo(tela, "txtFiltrar")).setSelectedIndex(0);
		// Expected id in the first row for each ordering option 0 to 4, with the filter cleared.
		int[] primeiros = {2, 1, 1, 2, 1};
		for (int o = 0; o < primeiros.length; o++) {
			((JComboBox) campo(tela, "txtOrdenar")).setSelectedIndex(o);
			assertEquals(primeiros[o], grid.getValueAt(0, 0), "ordem " + o);
		}
		// Reserve 9 gets an item on ficha 1, as reserve 1 has. Filtering by ficha 1 must then show
		// both, and the change of ordering is what reloads the grid with 9 at the top.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_RESERVA2 (ID_RESERVA, ID_EXERCICIO, ID_ORGAO, TIPO, PROCESSO) VALUES (9, 2024, '020000', '1', '0001/2024')");
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_RESERVA2_ITEM (ID_RESERVA_ITEM, ID_RESERVA, ID_FICHA) VALUES (9, 9, 1)");
		((JComboBox) campo(tela, "txtFiltrar")).setSelectedIndex(4);
		texto(tela, "txtBuscar", "1");
		((JComboBox) campo(tela, "txtOrdenar")).setSelectedIndex(1);
		assertEquals(2, grid.getRowCount());
		assertEquals(9, grid.getValueAt(0, 0), "ficha 1 por processo");
		// No dialog message may have come up anywhere along the way.
		assertTrue(Dialogos.mensagens.isEmpty(), Dialogos.mensagens.toString());
	}

	@Test
	void insereReservaComItens() throws Exception {
		// Inserir opens ReservaDotacao2Cad as a child of the screen, where cad() finds it.
		clicar(tela, "Inserir");
		ReservaDotacao2Cad cad = cad();
		((JComboBox) campo(cad, "cmbTipo")).setSelectedIndex(1);
		texto(cad, "txtProcesso", "0040/2024");
		// The first salvar keeps the form open so that items can be added. The new reserve gets id
		// 3, after the two example reserves.
		assertTrue(cad.salvar());
		assertSame(tela, cad.getParent(), "o formulário segue aberto com os itens");
		assertEquals(3, BancoTeste.valor(acesso, "SELECT ID_RESERVA FROM CONTABIL_RESERVA2 WHERE PROCESSO = '0040/2024'"));
		JTable itens = cad.getTblMain();
		novoItem(cad, "Inserir", "15/03/2024", "1", "2", "1.000,00");
		clicar(cad, "Salvar");
		// 99.999,00 on ficha 2 exceeds its saldo, so the warning appears. The row stays selected,
		// and its value is corrected to 2.000,00 in column 6.
		novoItem(cad, "Inserir", "20/03/2024", "2", "3", "99.999,00");
		assertTrue(Dialogos.houve("O valor digitado não pode ultrapassar o saldo disponível!"));
		editar(itens, itens.getSelectedRow(), 6, "2.000,00");
		clicar(cad, "Salvar");
		// Total of both items: 1.000,00 + 2.000,00 = 3.000,00.
		assertEquals("3.000,00", cad.getTxtTotalReserva().getText());
		// Rows are located by their formatted value in column 6, as a String that equals the
		// cell's content.
		itens.setRowSelectionInterval(linha(itens, 6, "1.000,00"), linha(itens, 6, "1.000,00"));
		clicar(cad, "Alterar");
		editar(itens, itens.getSelectedRow(), 6, "1.500,00");
		clicar(cad, "Salvar");
		itens.setRowSelectionInterval(linha(itens, 6, "2.000,00"), linha(itens, 6, "2.000,00"));
		clicar(cad, "Remover");
		// After the first item changes to 1.500,00 and the 2.000,00 row is removed, the field and
		// the database agree. The SQL concatenation gives one item summing 1500.00.
		assertEquals("1.500,00", cad.getTxtTotalReserva().getText());
		assertEquals("1500.00|1", BancoTeste.valor(acesso, "SELECT SUM(VALOR) || '|' || COUNT(*) FROM CONTABIL_RESERVA2_ITEM WHERE ID_RESERVA = 3"));
		texto(cad, "txtProcesso", "0041/2024");
		// A second salvar on the same form updates reserve 3 and closes the form, whose parent
		// becomes null. The grid then shows three reserves.
		assertTrue(cad.salvar());
		assertNull(cad.getParent(), "o segundo Salvar fecha o formulário");
		assertEquals("0041/2024", BancoTeste.valor(acesso, "SELECT PROCESSO FROM CONTABIL_RESERVA2 WHERE ID_RESERVA = 3"));
		assertEquals(3, grid.getRowCount());
	}

	@Test
	void alteraERemoveReservas() throws Exception {
		// With no row selected, Alterar only warns.
		clicar(tela, "Alterar");
		assertTrue(Dialogos.houve("Selecione um item!"));
		ReservaDotacao2Cad cad = alterarReserva(1);
		// Reserve 1 totals 5.000,00 from its single example item.
		assertEquals("5.000,00", cad.getTxtTotalReserva().getText());
		texto(cad, "txtVlAdjudica", "6.000,00");
		assertTrue(cad.salvar());
		assertEquals(6000.0, ((Number) BancoTeste.valor(acesso, "SELECT VL_ADJUDICA FROM CONTABIL_RESERVA2 WHERE ID_RESERVA = 1")).doubleValue());
		grid.setRowSelectionInterval(linha(grid, 0, 1), linha(grid, 0, 1));
		// Reserve 1 still has an item, so Remover refuses to delete it. Reserve 9, inserted below
		// without items, is deleted, while reserve 1 stays.
		clicar(tela, "Remover");
		assertTrue(Dialogos.houve("Remova os itens antes!"));
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_RESERVA2 (ID_RESERVA, ID_EXERCICIO, ID_ORGAO, TIPO) VALUES (9, 2024, '020000', '1')");
		// The row inserted directly in the database shows up in the grid only after preencherGrid.
		tela.preencherGrid();
		grid.setRowSelectionInterval(linha(grid, 0, 9), linha(grid, 0, 9));
		clicar(tela, "Remover");
		assertNull(BancoTeste.valor(acesso, "SELECT 1 FROM CONTABIL_RESERVA2 WHERE ID_RESERVA = 9"));
		assertNotNull(BancoTeste.valor(acesso, "SELECT 1 FROM CONTABIL_RESERVA2 WHERE ID_RESERVA = 1"));
	}

	@Test
	void fazEstornoSoParaAdmin() {
		// A second connection to this test's database (bancos has not changed since abrir) with a
		// non-admin login. For that login, the estorno and import links are hidden.
		Acesso joao = new Acesso(BancoTeste.url("reserva2_" + bancos), "SYSDBA", "masterkey", "firebird", "JOAO_ADMINISTRATIVO");
		ReservaDotacao2 outra = new ReservaDotacao2(joao, null, 2024, "020000", "JOAO_ADMINISTRATIVO");
		assertFalse(achar(outra, JLabel.class, "Fazer Estorno").isVisible());
		assertFalse(achar(outra, JLabel.class, "Importar Valor Empenho").isVisible());
		// For ADMIN, the estorno sets DATA_ESTORNO to the last day of 2024 on item 2 only, and
		// item 1 keeps none.
		clicar(tela, "Fazer Estorno");
		assertTrue(Dialogos.houve("Estorno feito"));
		assertEquals(java.sql.Date.valueOf("2024-12-31"), BancoTeste.valor(acesso, "SELECT DATA_ESTORNO FROM CONTABIL_RESERVA2_ITEM WHERE ID_RESERVA_ITEM = 2"));
		assertNull(BancoTeste.valor(acesso, "SELECT DATA_ESTORNO FROM CONTABIL_RESERVA2_ITEM WHERE ID_RESERVA_ITEM = 1"));
		// After ADITAMENTO on item 1 is set to null, the same action reports failure.
		BancoTeste.executar(acesso, "UPDATE CONTABIL_RESERVA2_ITEM SET ADITAMENTO = NULL WHERE ID_RESERVA_ITEM = 1");
		clicar(tela, "Fazer Estorno");
		assertTrue(Dialogos.houve("Falha ao fazer estorno"), Dialogos.mensagens.toString());
	}

	@Test
	void imprimeReservaSelecionada() throws Exception {
		grid.setRowSelectionInterval(linha(grid, 0, 1), linha(grid, 0, 1));
		// The hook keeps the dialog that the print link opens and disposes it at once. The report
		// is then generated from the kept dialog.
		AtomicReference<DlgProvisionamento> dlg = new AtomicReference<>();
		Dialogos.aoAbrir(DlgProvisionamento.class, d -> {
			dlg.set(d);
			d.dispose();
		});
		clicar(tela, "Imprimir reserva de dotação");
		// getRelatorio is private, hence the reflection. gerar returns the filled JasperPrint.
		Method relatorio = DlgProvisionamento.class.getDeclaredMethod("getRelatorio");
		relatorio.setAccessible(true);
		JasperPrint impressao = ((ModeloAbstratoRelatorio) relatorio.invoke(dlg.get())).gerar();
		// The text of every element on every page is joined with |, so each expected piece is
		// checked with contains, whatever element it sits in.
		String texto = impressao.getPages().stream().flatMap(p -> p.getElements().stream()).filter(e -> e instanceof JRPrintText)
				.map(e -> ((JRPrintText) e).getFullText()).collect(Collectors.joining("|"));
		for (String s : new String[]{"RESERVA DE DOTAÇÃO Nº 1/2024", "Preempenho", "0012/2024", "20/01/2024", "10/02/2024",
				"001 - 3.3.90.30 MATERIAL DE CONSUMO", "33903016 - MATERIAL DE EXPEDIENTE", "5.000,00", "Obs.: MATERIAL DE EXPEDIENTE"}) {
			assertTrue(texto.contains(s), s + " em " + texto);
		}
	}

	@Test
	void importaValorEmpenhado() {
		// Empenhos 1 and 2 are tied to item 1, and item 2 is given 50 empenhado beforehand. After
		// the import, item 1 holds 9000.00 and item 2 is back at 0.00, so both items were
		// rewritten, as the message's count of 2 says.
		BancoTeste.executar(acesso, "UPDATE CONTABIL_EMPENHO SET ID_RESERVA_ITEM = 1 WHERE ID_REGEMPENHO IN (1, 2)");
		BancoTeste.executar(acesso, "UPDATE CONTABIL_RESERVA2_ITEM SET VL_EMPENHADO = 50 WHERE ID_RESERVA_ITEM = 2");
		// The Confirmar click is queued with invokeLater, so it runs after the hook returns.
		Dialogos.aoAbrir(DlgCopiarValorEmpenho.class, d -> SwingUtilities.invokeLater(achar(d, JButton.class, "Confirmar")::doClick));
		clicar(tela, "Importar Valor Empenho");
		assertTrue(Dialogos.houve("Valor empenhado importado em 2 item(ns)"), Dialogos.mensagens.toString());
		// LIST joins the values of the ordered subquery with |, item 1 first.
		assertEquals("9000.00|0.00", BancoTeste.valor(acesso, "SELECT LIST(VL_EMPENHADO, '|') FROM (SELECT VL_EMPENHADO FROM CONTABIL_RESERVA2_ITEM ORDER BY ID_RESERVA_ITEM)"));
	}

	@Test
	void aditamentoSalvoComoAditamento() throws Exception {
		// An item entered through Inserir aditamento must be stored with ADITAMENTO = 'S' and with
		// VL_ADJUDICA equal to the typed 300,00.
		ReservaDotacao2Cad cad = alterarReserva(2);
		novoItem(cad, "Inserir aditamento", "10/04/2024", "2", "3", "300,00");
		clicar(cad, "Salvar");
		assertEquals("S|300.00", BancoTeste.valor(acesso, "SELECT ADITAMENTO || '|' || VL_ADJUDICA FROM CONTABIL_RESERVA2_ITEM WHERE ID_RESERVA = 2 AND VALOR = 300"));
	}

	/** The saldo of the item being edited is its own ficha's, not the last loaded row's. */
	@Test
	void saldoDoItemEditadoDaPropriaFicha() throws Exception {
		// Reserve 2 gets a further item, id 9, so the edited row is not the only item loaded. The
		// positional VALUES follow the table's column order.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_RESERVA2_ITEM VALUES (9, 2, 2024, '020000', 1, 2, '2024-03-06', 100, 0, 'N', 0, NULL, 0, 'N', 'S', NULL)");
		ReservaDotacao2Cad cad = alterarReserva(2);
		JTable itens = cad.getTblMain();
		int l = linha(itens, 6, "2.000,00");
		itens.setRowSelectionInterval(l, l);
		clicar(cad, "Alterar");
		editar(itens, l, 6, "30.000,00");
		// Column 5 shows the saldo of the edited item's own ficha, 28.500,00. The typed 30.000,00
		// is above it, so the warning follows.
		assertEquals("28.500,00", itens.getValueAt(l, 5));
		assertTrue(Dialogos.houve("O valor digitado não pode ultrapassar o saldo disponível!"), Dialogos.mensagens.toString());
	}

	/** An insert or a delete that the database refuses leaves the items' rows and keys in line. */
	@Test
	void itemRecusadoPeloBancoNaoDesalinhaChaves() throws Exception {
		// Item 9 joins reserve 2 and empenho 1 is made to reference it. The foreign key then makes
		// the database refuse to delete item 9.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_RESERVA2_ITEM VALUES (9, 2, 2024, '020000', 1, 2, '2024-03-06', 100, 0, 'N', 0, NULL, 0, 'N', 'S', NULL)");
		BancoTeste.executar(acesso, "UPDATE CONTABIL_EMPENHO SET ID_RESERVA_ITEM = 9 WHERE ID_REGEMPENHO = 1");
		BancoTeste.executar(acesso, "ALTER TABLE CONTABIL_EMPENHO ADD FOREIGN KEY (ID_RESERVA_ITEM) REFERENCES CONTABIL_RESERVA2_ITEM");
		ReservaDotacao2Cad cad = alterarReserva(2);
		JTable itens = cad.getTblMain();
		itens.setRowSelectionInterval(0, 0);
		novoItem(cad, "Inserir", "10/04/2024", "2", "3", "100,00");
		// The 501-character text in column 9 is what gets this new row's insert refused by the
		// database on Salvar.
		editar(itens, 0, 9, "x".repeat(501));
		clicar(cad, "Salvar");
		// Cancelar drops the refused new row, which brings the grid back to the two stored items.
		clicar(cad, "Cancelar");
		// Row 1 is the item an empenho uses, so the foreign key refuses its removal and it must
		// stay in the grid.
		itens.setRowSelectionInterval(1, 1);
		clicar(cad, "Remover");
		assertTrue(Dialogos.houve("Falha ao salvar reserva.") && Dialogos.houve("Falha ao remover reserva."), Dialogos.mensagens.toString());
		// Two rows remain, and rows and keys are still aligned: removing row 0 next deletes item 2
		// in the database and no other item.
		assertEquals(2, itens.getRowCount(), "o item que um empenho usa segue no grid");
		itens.setRowSelectionInterval(0, 0);
		clicar(cad, "Remover");
		assertNull(BancoTeste.valor(acesso, "SELECT 1 FROM CONTABIL_RESERVA2_ITEM WHERE ID_RESERVA_ITEM = 2"));
	}

	/**
	 * Selects the reserve by its id, clicks Alterar and returns the form that opened.
	 */
	private ReservaDotacao2Cad alterarReserva(int id) {
		grid.setRowSelectionInterval(linha(grid, 0, id), linha(grid, 0, id));
		clicar(tela, "Alterar");
		return cad();
	}

	/**
	 * Only the screen's direct children are searched. The test fails if no form is there.
	 */
	private ReservaDotacao2Cad cad() {
		for (Component c : tela.getComponents()) {
			if (c instanceof ReservaDotacao2Cad) {
				return (ReservaDotacao2Cad) c;
			}
		}
		throw new AssertionError("formulário não aberto");
	}

	/** Clicks the link, then types date, ficha, sub-element and valor in the new row. */
	private static void novoItem(ReservaDotacao2Cad cad, String link, String data, String ficha, String sub, String valor) {
		clicar(cad, link);
		JTable t = cad.getTblMain();
		String[] valores = {data, ficha, sub, valor};
		// Grid columns for date, ficha, sub-element and valor. Columns 3 to 5 are left untouched.
		int[] colunas = {0, 1, 2, 6};
		for (int i = 0; i < colunas.length; i++) {
			editar(t, t.getSelectedRow(), colunas[i], valores[i]);
		}
	}

	/** Edits a cell through its editor, as typing or picking and leaving the cell does. */
	private static void editar(JTable t, int linha, int coluna, String valor) {
		// editCellAt returns false for a cell that cannot be edited, which fails the test and
		// names the column.
		assertTrue(t.editCellAt(linha, coluna), "célula " + coluna + " não editável");
		Component c = t.getEditorComponent();
		// A combo editor gets a CampoValor built from the text. Any other editor is treated as a
		// text component and gets the text itself.
		if (c instanceof JComboBox) {
			((JComboBox) c).setSelectedItem(new CampoValor(null, valor));
		} else {
			((JTextComponent) c).setText(valor);
		}
		// Some editors may stop editing once the value is set. stopCellEditing, which commits the
		// value to the model, runs only if editing is still on.
		if (t.isEditing()) {
			t.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Returns the first row whose cell equals valor under equals, so the type must match the
	 * model's: Integer ids, formatted Strings for values. Throws AssertionError if there is none.
	 */
	private static int linha(JTable t, int coluna, Object valor) {
		for (int i = 0; i < t.getRowCount(); i++) {
			if (valor.equals(t.getValueAt(i, coluna))) {
				return i;
			}
		}
		throw new AssertionError(valor + " fora do grid");
	}

	/** The label or button with that text under raiz. */
	private static <T extends Component> T achar(Container raiz, Class<T> tipo, String texto) {
		// Depth-first: each component is checked before its children. tipo must be JLabel or a
		// button type, because the text is read through one of those two casts.
		for (Component c : raiz.getComponents()) {
			if (tipo.isInstance(c) && texto.equals(c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText())) {
				return tipo.cast(c);
			}
			T t = c instanceof Container ? achar((Container) c, tipo, texto) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** A mouse click on the link (a disabled link ignores it). */
	private static void clicar(Container raiz, String texto) {
		// dispatchEvent delivers the click to the label's listeners on the calling thread. If no
		// label has that text, l is null and the call throws NullPointerException.
		JLabel l = achar(raiz, JLabel.class, texto);
		l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
	}

	private static void texto(Object o, String campo, String valor) throws Exception {
		((JTextComponent) campo(o, campo)).setText(valor);
	}

	@SuppressWarnings("unchecked")
	private static <T> T campo(Object o, String nome) throws Exception {
		// Walks up the superclass chain, so a field declared in a parent class is found too. The
		// first field matching by name wins, and NoSuchFieldException is thrown if none does.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(nome)) {
					f.setAccessible(true);
					return (T) f.get(o);
				}
			}
		}
		throw new NoSuchFieldException(nome);
	}
}
