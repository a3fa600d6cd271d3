/*
 * Tests the expense-record screen for organ 020000 in exercise 2024. Each test gets its own
 * database, created in preparar and closed in fechar. The helpers read private fields by
 * reflection up the class hierarchy and search the component tree for menus, cadastro panels and
 * link labels. They click links by dispatching mouse events and list the ficha numbers in column 0
 * of the grid. The tests check those numbers and the stored rows for filtering and sorting, the
 * active-only toggle, insert and edit validation, renumbering after removal, PPA import from 2023
 * and the SIOPS updates.
 */
package comum.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import componente.Acesso;
import componente.CampoValor;
import comum.BancoTeste;
import comum.Dialogos;

class FichaDespesaTest {

	private Acesso acesso;
	private FichaDespesa tela;

	@BeforeEach
	void preparar() {
		Dialogos.limpar();
		// A new database for every test, so tests can insert and delete rows without affecting
		// each other.
		acesso = BancoTeste.criar("FichaDespesaTest", "ADMIN");
		tela = abrir(true);
	}

	@AfterEach
	void fechar() throws Exception {
		// Closes the connection of the database that preparar created.
		acesso.getEddyConexao().close();
	}

	private FichaDespesa abrir(boolean administrador) {
		FichaDespesa f = new FichaDespesa(acesso, null, "020000", 2024, "", administrador, "ADMIN", 1);
		f.exibirImportarPpa();
		return f;
	}

	@SuppressWarnings("unchecked")
	private static <T> T campo(Object o, String nome) throws Exception {
		// Starts at the runtime class and walks up to Object. The first class that declares the
		// name wins, so a subclass field hides a superclass field of the same name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(nome);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// the field is in a superclass
			}
		}
		throw new NoSuchFieldException(nome);
	}

	/**
	 * Searches depth-first in container order, so get(0) is the first match in that order. Matches
	 * nested inside matching components are included.
	 */
	private static <T extends Component> List<T> achar(Container c, Class<T> tipo) {
		List<T> lista = new ArrayList<>();
		for (Component f : c.getComponents()) {
			if (tipo.isInstance(f)) {
				lista.add(tipo.cast(f));
			}
			// Every Swing component is a Container, so the search also reaches the children of
			// panels, menus and cadastro views.
			if (f instanceof Container) {
				lista.addAll(achar((Container) f, tipo));
			}
		}
		return lista;
	}

	/** Clicks the menu link with that text, as the mouse does. */
	private void clicar(String texto) {
		// Only an exact text match counts. orElseThrow fails the test if no label has that text.
		JLabel l = achar(tela, JLabel.class).stream().filter(x -> texto.equals(x.getText())).findFirst().orElseThrow();
		l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
	}

	private List<Object> fichasDoGrid() throws Exception {
		JTable t = campo(tela, "tblPrincipal");
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < t.getRowCount(); i++) {
			l.add(t.getValueAt(i, 0));
		}
		return l;
	}

	private void selecionar(int ficha) throws Exception {
		JTable t = campo(tela, "tblPrincipal");
		// The int is boxed to an Integer to match the grid's Integer values. A ficha not shown
		// gives -1, which JTable rejects.
		int linha = fichasDoGrid().indexOf(ficha);
		t.setRowSelectionInterval(linha, linha);
	}

	private Object valor(String sql, Object... p) {
		return BancoTeste.valor(acesso, sql, p);
	}

	private void ficha(int exercicio, int ficha, int regdespesa, double orcada) {
		// The placeholders are filled in order: ficha, exercise, ID_REGDESPESA and the budget
		// value. The other columns are fixed.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_FICHA_DESPESA VALUES (?, ?, '020000', '020100', 10, 2001, ?, '010000000', ?, 'S')", ficha, exercicio, regdespesa, orcada);
	}

	@Test
	void listaFiltraEOrdena() throws Exception {
		assertEquals(List.of(1, 2, 3), fichasDoGrid());
		JTable t = campo(tela, "tblPrincipal");
		assertEquals("02.01.00", t.getValueAt(0, 1));
		JComboBox filtrar = campo(tela, "txtFiltrar");
		JComboBox ordenar = campo(tela, "txtOrdenar");
		JTextField buscar = campo(tela, "txtBuscar");
		// Each text goes with the filter option at the same index, and esperadas holds the fichas
		// that option must leave. For example, option 5 with "2002" leaves fichas 2 and 3.
		String[] textos = { "3", "020100", "339039", "TERCEIROS", "120000", "2002", "051000000" };
		String[] esperadas = { "[3]", "[1]", "[3]", "[3]", "[3]", "[2, 3]", "[3]" };
		for (int i = 0; i < textos.length; i++) {
			filtrar.setSelectedIndex(i);
			buscar.setText(textos[i]);
			tela.preencherGrid();
			// The assertion message is the name of the filter option, so a failure shows which
			// option went wrong.
			assertEquals(esperadas[i], fichasDoGrid().toString(), filtrar.getItemAt(i).toString());
		}
		buscar.setText("");
		// Every sort option keeps all three rows.
		for (int i = 0; i < ordenar.getItemCount(); i++) {
			ordenar.setSelectedIndex(i);
			assertEquals(3, fichasDoGrid().size());
		}
		// Sort option 4 gives the order 2, 1, 3.
		ordenar.setSelectedIndex(4);
		assertEquals(List.of(2, 1, 3), fichasDoGrid());
		// Filtering and sorting must not open any dialog.
		assertTrue(Dialogos.mensagens.isEmpty(), Dialogos.mensagens.toString());
	}

	@Test
	void somenteFichasAtivas() throws Exception {
		FichaDespesaMnu2 mnu = achar(tela, FichaDespesaMnu2.class).get(0);
		// The first click also lists the inactive ficha 4, and the second click goes back to
		// active fichas only.
		mnu.chkAtivas.doClick();
		assertEquals(List.of(1, 2, 3, 4), fichasDoGrid());
		mnu.chkAtivas.doClick();
		assertEquals(List.of(1, 2, 3), fichasDoGrid());
	}

	private FichaDespesaCad preencherNova(String unidade, String aplicacao) {
		tela.inserir();
		FichaDespesaCad cad = achar(tela, FichaDespesaCad.class).get(0);
		// Combo items are matched by CampoValor id. An empty unit leaves Unidade unset, so the
		// first save fails.
		cad.cmbUnidade.setSelectedItem(new CampoValor(null, unidade));
		cad.cmbProjeto.setSelectedItem(new CampoValor(null, "2002"));
		cad.cmbDespesa.setSelectedItem(new CampoValor(null, "3"));
		cad.cmbAplicacao.setSelectedItem(new CampoValor(null, aplicacao));
		// "1.500,50" is stored as 1500.50.
		cad.txtOrcada.setText("1.500,50");
		return cad;
	}

	@Test
	void inserir() throws Exception {
		FichaDespesaCad cad = preencherNova("", "013100000");
		// salvar returns false when a required field is empty.
		assertFalse(cad.salvar());
		assertTrue(Dialogos.houve("Preencha o campo Unidade"));
		cad.cmbUnidade.setSelectedItem(new CampoValor(null, "020200"));
		assertTrue(cad.salvar());
		assertTrue(preencherNova("020100", "051000000").salvar());
		// The new fichas get numbers 5 and 6, after the inactive ficha 4, which is not shown.
		assertEquals(List.of(1, 2, 3, 5, 6), fichasDoGrid());
		Object[] l = BancoTeste.consultar(acesso, "SELECT ID_UNIDADE, ID_PROGRAMA, ID_PROJETO, ID_REGDESPESA, ID_APLICACAO, VL_ORCADA, IS_ATIVO FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = 2024 AND ID_ORGAO = '020000' AND ID_FICHA = 5").get(0);
		// The columns are joined into one string so a single assertion checks them all.
		assertEquals("020200 10 2002 3 013100000 1500.50 S", l[0] + " " + l[1] + " " + l[2] + " " + l[3] + " " + l[4] + " " + l[5] + " " + l[6]);
		assertEquals("051000000", valor("SELECT ID_APLICACAO FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = 2024 AND ID_FICHA = 6"));
	}

	@Test
	void alterar() throws Exception {
		tela.alterar();
		assertTrue(Dialogos.houve("Selecione um item!"));
		selecionar(2);
		tela.alterar();
		FichaDespesaCad cad = achar(tela, FichaDespesaCad.class).get(0);
		assertEquals("2", cad.txtFicha.getText());
		assertEquals("013100000", ((CampoValor) cad.cmbAplicacao.getSelectedItem()).getId());
		cad.cmbAplicacao.setSelectedItem(new CampoValor(null, "021000000"));
		cad.txtOrcada.setText("35.000,00");
		cad.chkAtivo.setSelected(false);
		assertTrue(cad.salvar());
		Object[] l = BancoTeste.consultar(acesso, "SELECT ID_APLICACAO, VL_ORCADA, IS_ATIVO, ID_UNIDADE FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = 2024 AND ID_FICHA = 2").get(0);
		assertEquals("021000000 35000.00 N 020200", l[0] + " " + l[1] + " " + l[2] + " " + l[3]);
		// Ficha 2 is now inactive, so it drops out of the grid, which shows only active fichas
		// here.
		assertEquals(List.of(1, 3), fichasDoGrid());
	}

	@Test
	void removerRenumera() throws Exception {
		for (int f = 5; f <= 7; f++) {
			// Adds fichas 5, 6 and 7 with budget values 500, 600 and 700.
			ficha(2024, f, 2, f * 100);
		}
		tela.preencherGrid();
		selecionar(5);
		clicar("Remover");
		assertTrue(Dialogos.houve("Deseja remover"));
		// Removing 5 leaves 5 and 6 in the grid, and number 7 is gone.
		assertEquals(List.of(1, 2, 3, 5, 6), fichasDoGrid());
		assertEquals(0, ((Number) valor("SELECT COUNT(*) FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = 2024 AND ID_FICHA = 7")).intValue());
		// The former fichas 6 and 7 now hold numbers 5 and 6, with their values 600 and 700.
		assertEquals("600.00 700.00", valor("SELECT VL_ORCADA FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = 2024 AND ID_FICHA = 5") + " "
				+ valor("SELECT VL_ORCADA FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = 2024 AND ID_FICHA = 6"));
	}

	@Test
	void importarPpa() throws Exception {
		ficha(2023, 8, 7, 800);
		// Ficha 2 already exists in 2024, so only ficha 8 is imported, and ficha 2 keeps 30000.00
		// rather than 999.
		ficha(2023, 2, 6, 999);
		clicar("Importar PPA");
		assertTrue(Dialogos.houve("1 ficha(s) importada(s) do exercício 2023"));
		assertEquals(List.of(1, 2, 3, 8), fichasDoGrid());
		// The imported ficha is stored with ID_REGDESPESA 2, not the 7 of its 2023 source.
		assertEquals(2, valor("SELECT ID_REGDESPESA FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = 2024 AND ID_FICHA = 8"));
		assertEquals("30000.00", valor("SELECT VL_ORCADA FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = 2024 AND ID_FICHA = 2").toString());
	}

	@Test
	void importarPpaSomenteAdministrador() {
		ficha(2023, 8, 7, 800);
		// Replaces the administrator screen from preparar with a non-administrator one.
		tela = abrir(false);
		FichaDespesaMnu mnu = achar(tela, FichaDespesaMnu.class).get(0);
		assertFalse(mnu.labImportar.isEnabled());
		// The disabled link ignores the click, so no dialog opens and no ficha is imported.
		clicar("Importar PPA");
		assertTrue(Dialogos.mensagens.isEmpty());
		assertNull(valor("SELECT ID_FICHA FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = 2024 AND ID_FICHA = 8"));
	}

	@Test
	void atualizarSiops() {
		BancoTeste.executar(acesso, "INSERT INTO RCMS VALUES (2, 2024, '020000', 2, NULL)");
		BancoTeste.executar(acesso, "INSERT INTO RCMS VALUES (3, 2023, '020000', 2, NULL)");
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_FICHA) VALUES (5, 2024, '020000', 2)");
		FichaDespesaMnu2 mnu = achar(tela, FichaDespesaMnu2.class).get(0);
		// With limit 1, only requisition 1 receives SIOPS 3. Requisition 2 and the 2023
		// requisition 3 stay null.
		mnu.txtLimite.setText("1");
		clicar("Atualizar SIOPS nas requisições");
		assertTrue(Dialogos.houve("Requisições atualizadas com Sucesso!"));
		assertEquals("1:3 2:null 3:null", linhas("SELECT ID_RCMS, ID_SIOPS FROM RCMS ORDER BY 1"));
		// With limit 0, commitments 3, 4 and 5 receive SIOPS 3, including the commitment 5 this
		// test added.
		mnu.txtLimite.setText("0");
		clicar("Atualizar SIOPS nos empenhos");
		assertTrue(Dialogos.houve("Empenhos atualizados com Sucesso!"));
		assertEquals("1:null 2:null 3:3 4:3 5:3", linhas("SELECT ID_REGEMPENHO, ID_SIOPS FROM CONTABIL_EMPENHO ORDER BY 1"));
	}

	@Test
	void atualizarSiopsSemLimiteTodaVez() {
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_FICHA) VALUES (5, 2024, '020000', 2)");
		// Called directly for requisitions (true) and commitments (false), without setting
		// txtLimite.
		tela.preencherCampoSiops(true);
		tela.preencherCampoSiops(false);
		assertEquals("1:3", linhas("SELECT ID_RCMS, ID_SIOPS FROM RCMS ORDER BY 1"));
		assertEquals("1:null 2:null 3:3 4:3 5:3", linhas("SELECT ID_REGEMPENHO, ID_SIOPS FROM CONTABIL_EMPENHO ORDER BY 1"));
	}

	/**
	 * Turns the first two columns of each row into "id:value" pairs joined by spaces, for example
	 * "1:3 2:null".
	 */
	private String linhas(String sql) {
		List<String> l = new ArrayList<>();
		for (Object[] r : BancoTeste.consultar(acesso, sql)) {
			l.add(r[0] + ":" + r[1]);
		}
		return String.join(" ", l);
	}
}
