/*
 * Tests the reajuste panel of a contract: adding rows by clicking Inserir and typing into cells,
 * removing the selected row, saving, and reopening to read the data back. Before each test the
 * reajuste table is emptied and the one row of contract 20240001 is put back, so every test starts
 * from the same state. Message boxes are answered by Dialogos, Yes unless something else is
 * queued. The click and typing helpers come from ConvenioCompletoStatusTest.
 */
package comum.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static comum.cadastro.ConvenioCompletoStatusTest.clicar;
import static comum.cadastro.ConvenioCompletoStatusTest.digitar;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import componente.Acesso;
import componente.CampoValor;
import comum.BancoTeste;
import comum.Dialogos;

class ContratoCadReajusteTest {

	static Acesso acesso;
	ContratoCadReajuste tela;
	JTable tbl;

	@BeforeAll
	static void banco() {
		acesso = BancoTeste.criar("contratoReajuste", "USUARIO");
	}

	/** Contract 20240001 (aditivo 2024000101) with its one reajuste of the example rows: 500 in June. */
	@BeforeEach
	void limpar() {
		Dialogos.limpar();
		// Whatever an earlier test saved or removed is wiped here before the single row goes back
		// in.
		BancoTeste.executar(acesso, "DELETE FROM CONTABIL_CONTRATO_REAJUSTE");
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_CONTRATO_REAJUSTE VALUES (1, '20240001', '020000', 500, '2024-06-03', 'REAJUSTE IPCA', '20240001')");
	}

	/**
	 * A new panel is built on each call. Reopening after salvar reloads the rows from the
	 * database, which is how the tests check a save.
	 */
	private void abrir() throws Exception {
		tela = new ContratoCadReajuste(acesso, "020000", 2024);
		tela.preencher("20240001");
		// tblReajuste is private, so it is read by reflection.
		Field f = ContratoCadReajuste.class.getDeclaredField("tblReajuste");
		f.setAccessible(true);
		tbl = (JTable) f.get(tela);
	}

	/** Clicks Inserir and types a reajuste into the new row; referencia null leaves it empty. */
	private void inserir(String data, String valor, String referencia) {
		clicar(tela.lblInserir);
		// This relies on Inserir appending the new row as the last one.
		int linha = tbl.getRowCount() - 1;
		// Column 1 is the date as dd/MM/yyyy, column 2 the description and column 3 the value as
		// Brazilian text. Column 0 is not typed: it holds the reajuste id.
		digitar(tbl, linha, 1, data);
		digitar(tbl, linha, 2, "REAJUSTE " + valor);
		digitar(tbl, linha, 3, valor);
		if (referencia != null) {
			// The reference column takes a CampoValor. Only its second argument, the contract or
			// aditivo number, is given here.
			digitar(tbl, linha, 4, new CampoValor(null, referencia));
		}
	}

	@Test
	void inserirDoisComReferenciaSalvarEReabrir() throws Exception {
		abrir();
		inserir("10/07/2024", "100,00", "20240001");
		inserir("15/08/2024", "250,50", "2024000101");
		tela.salvar("20240001");
		abrir();
		assertEquals(3, tbl.getRowCount());
		// 500 loaded plus 100 plus 250.50 gives 850.50.
		assertEquals(850.50, tela.getTotalReajuste(), 0.001);
		// Rows are ordered by date. Each typed date, value and reference must be stored as
		// entered, with values at two decimals.
		assertEquals("[[20240001, 500.00, 2024-06-03, 20240001], [20240001, 100.00, 2024-07-10, 20240001], [20240001, 250.50, 2024-08-15, 2024000101]]",
				Arrays.deepToString(BancoTeste.consultar(acesso, "SELECT ID_CONTRATO, VL_REAJUSTE, DT_REAJUSTE, CONTRATO_REFERENCIA FROM CONTABIL_CONTRATO_REAJUSTE ORDER BY DT_REAJUSTE").toArray()));
	}

	@Test
	void semReferenciaNaoSalva() throws Exception {
		abrir();
		inserir("10/07/2024", "100,00", null);
		tela.salvar("20240001");
		assertTrue(Dialogos.houve("Selecione uma referência!"));
		// The count of 1 is the row from limpar, so nothing typed was saved.
		assertEquals(1, BancoTeste.consultar(acesso, "SELECT 1 FROM CONTABIL_CONTRATO_REAJUSTE").size());
	}

	/** From the start: a Salvar refused for a missing reference keeps every typed row on screen. */
	@Test
	void salvarRecusadoMantemAsLinhasDigitadas() throws Exception {
		// This goes through the main window, so the real Salvar button path runs. The queued text
		// answers the input box the menu item opens to ask for the contract.
		Principal p = PrincipalTest.principal("contratoReajuste");
		Dialogos.digitar("20240001");
		// invokeAndWait makes sure the panel has been added before it is searched for.
		SwingUtilities.invokeAndWait(p.getJMenuBar().getMenu(1).getItem(1)::doClick);
		tela = BuscaTeste.achar(p.getContentPane(), ContratoCadReajuste.class, null);
		tbl = BuscaTeste.achar(tela, JTable.class, null);
		inserir("10/07/2024", "100,00", "20240001");
		inserir("15/08/2024", "250,50", null);
		BuscaTeste.achar(p.getContentPane(), JButton.class, "Salvar").doClick();
		assertTrue(Dialogos.houve("Selecione uma referência!"), Dialogos.mensagens.toString());
		// The same panel must still be shown, with the loaded row and both typed rows.
		assertSame(tela, BuscaTeste.achar(p.getContentPane(), ContratoCadReajuste.class, null));
		assertEquals(3, tbl.getRowCount());
		assertEquals(1, BancoTeste.consultar(acesso, "SELECT 1 FROM CONTABIL_CONTRATO_REAJUSTE").size());
		// The main window is disposed so it does not stay open for later tests.
		p.dispose();
	}

	/** Removing a row above a closed-month row moves the lock with that row. */
	@Test
	void removerLinhaMoveATravaDoMesEncerrado() throws Exception {
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_CONTRATO_REAJUSTE VALUES (9, '20240001', '020000', 300, '2024-07-01', 'REAJUSTE 2', '20240001')");
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_CONTRATO_REAJUSTE VALUES (10, '20240001', '020000', 200, '2024-08-01', 'REAJUSTE 3', '20240001')");
		// The panel lists the rows in the table's own order: the second one listed gets a closed month.
		Object segunda = BancoTeste.consultar(acesso, "SELECT ID_REAJUSTE FROM CONTABIL_CONTRATO_REAJUSTE").get(1)[0];
		BancoTeste.executar(acesso, "UPDATE CONTABIL_CONTRATO_REAJUSTE SET DT_REAJUSTE = '2024-01-15' WHERE ID_REAJUSTE = ?", segunda);
		abrir();
		// Removing row 0 moves the January row up. Its value cell must stay locked while the row
		// now at 1 stays editable, and salvar must not complain about the closed month.
		tbl.setRowSelectionInterval(0, 0);
		clicar(tela.lblRemover);
		assertEquals(segunda, tbl.getValueAt(0, 0));
		assertFalse(tbl.isCellEditable(0, 3), "mês encerrado");
		assertTrue(tbl.isCellEditable(1, 3));
		assertTrue(tela.salvar("20240001"));
		assertFalse(Dialogos.houve("O mês está encerrado!"), Dialogos.mensagens.toString());
	}

	/** limpar leaves one blank row that the total and salvar can read. */
	@Test
	void limparDeixaUmaLinhaEmBranco() throws Exception {
		abrir();
		tela.limpar();
		// calcularTotal and salvar must both work on the single blank row. Afterwards the database
		// still holds its one row.
		tela.calcularTotal();
		assertEquals(1, tbl.getRowCount());
		assertTrue(tela.salvar("20240001"));
		assertEquals(1, BancoTeste.consultar(acesso, "SELECT 1 FROM CONTABIL_CONTRATO_REAJUSTE").size());
	}

	/** Filling the panel again for another contract keeps neither the references nor the removals of the first. */
	@Test
	void preencherOutroContratoNaoGuardaOAnterior() throws Exception {
		abrir();
		tbl.setRowSelectionInterval(0, 0);
		clicar(tela.lblRemover);
		// The row was removed only for 20240001. Saving the other contract must not delete it, and
		// the reference combo must list only that contract's one reference.
		tela.preencher("2024000101");
		JComboBox referencia = (JComboBox) ((DefaultCellEditor) tbl.getColumnModel().getColumn(4).getCellEditor()).getComponent();
		assertEquals(1, referencia.getItemCount());
		assertTrue(tela.salvar("2024000101"));
		assertEquals(1, BancoTeste.consultar(acesso, "SELECT 1 FROM CONTABIL_CONTRATO_REAJUSTE").size());
	}

	@Test
	void dataForaDoExercicioNaoDeixaInserirOutro() throws Exception {
		abrir();
		// A 2023 date is outside exercise 2024. The next Inserir is refused, so there are 2 rows:
		// the loaded one and the typed one.
		inserir("10/07/2023", "100,00", "20240001");
		clicar(tela.lblInserir);
		assertTrue(Dialogos.houve("O ano informado na data e diferente do exercicio corrente"));
		assertEquals(2, tbl.getRowCount());
	}

	@Test
	void removerSalvarEReabrir() throws Exception {
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_CONTRATO_REAJUSTE VALUES (9, '20240001', '020000', 300, '2024-07-01', 'REAJUSTE 2', '2024000101')");
		abrir();
		// The order of the loaded rows is not fixed, so the row whose column 0 is id 1 is looked
		// up.
		int linha = Integer.valueOf(1).equals(tbl.getValueAt(0, 0)) ? 0 : 1;
		tbl.setRowSelectionInterval(linha, linha);
		clicar(tela.lblRemover);
		assertTrue(Dialogos.houve("Deseja remover o reajuste selecionado?"));
		tela.salvar("20240001");
		abrir();
		assertEquals(1, tbl.getRowCount());
		assertEquals(300, tela.getTotalReajuste(), 0.001);
		// Only reajuste 9 is left, so the total is its 300.
		assertEquals(9, BancoTeste.valor(acesso, "SELECT ID_REAJUSTE FROM CONTABIL_CONTRATO_REAJUSTE"));
	}

	@Test
	void reajusteDeMesEncerradoSoLeitura() throws Exception {
		// A January date puts row 1 in a closed month. Its value cell must not open an editor, and
		// Remover must refuse it with the message.
		BancoTeste.executar(acesso, "UPDATE CONTABIL_CONTRATO_REAJUSTE SET DT_REAJUSTE = '2024-01-15' WHERE ID_REAJUSTE = 1");
		abrir();
		assertFalse(tbl.editCellAt(0, 3));
		tbl.setRowSelectionInterval(0, 0);
		clicar(tela.lblRemover);
		assertTrue(Dialogos.houve("O mês está encerrado!"));
		assertEquals(1, tbl.getRowCount());
	}
}
