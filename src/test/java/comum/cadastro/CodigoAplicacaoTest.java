/*
 * Tests the CodigoAplicacao search screen against a Firebird database created once for the class
 * from the schema and the example rows. Each test opens a new screen and clears what Dialogos
 * recorded. It then filters, orders, selects rows and clicks links through BuscaTeste. Results are
 * checked in the grid, in the message boxes and, through BancoTeste, in committed rows. The saldo
 * calculation is also tested directly.
 */
package comum.cadastro;

import static comum.cadastro.BuscaTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import comum.BancoTeste;
import comum.Dialogos;
import componente.Acesso;

class CodigoAplicacaoTest {

	static Acesso acesso;
	CodigoAplicacao tela;

	@BeforeAll
	static void banco() {
		// The database is shared by all tests in the class. A row one test inserts or removes,
		// such as 088888888 or 017000000, stays for the tests that run after it.
		acesso = BancoTeste.criar("codigoAplicacao", "ADMIN");
	}

	@BeforeEach
	void abrir() {
		Dialogos.limpar();
		// A new screen per test, so a filter, order or selection from an earlier test does not
		// carry over.
		tela = new CodigoAplicacao(acesso, null, "020000", 2024, null, 1);
	}

	/** The codes in the grid, without the dots. */
	List<String> ids() throws Exception {
		// The grid shows codes with dots, such as "01.234.5678". Dropping the dots gives the
		// nine-digit ID_RECURSO, "012345678".
		return coluna(tela, 0).stream().map(v -> v.replace(".", "")).toList();
	}

	@Test
	void listaFiltraEOrdena() throws Exception {
		List<String> ids = ids();
		assertTrue(ids.contains("012345678") && ids.contains("021000000"), "ativos e IS_ATIVO nulo");
		assertFalse(ids.contains("010000000") || ids.contains("019999999"), "nível 0 e inativos ficam fora");
		assertEquals("QUADRO ENSINO 1A", coluna(tela, 2).get(ids.indexOf("012345678")));
		assertEquals("SIOPS 1", coluna(tela, 3).get(ids.indexOf("013100000")));
		// Each entry is a filter name, the text typed, and the view column whose cells must then
		// contain the expected text.
		String[][] filtros = {{"Recurso (sem os pontos)", "0123", "0"}, {"Descrição", "SAUDE", "1"},
			{"Quadro Ensino", "11", "2"}, {"Quadro Saúde", "3", "3"}, {"Desdobramento", "5678", "0"}};
		for (String[] f : filtros) {
			filtrar(tela, f[0], f[1]);
			List<String> c = coluna(tela, Integer.parseInt(f[2]));
			assertFalse(c.isEmpty(), f[0]);
			// The Quadro filters take a code but the grid shows its label, so "11" must show
			// "QUADRO ENSINO 1A" and "3" must show "SIOPS 3". Every other filter expects the typed
			// text itself.
			String esperado = f[0].startsWith("Quadro Ensino") ? "QUADRO ENSINO 1A" : f[0].startsWith("Quadro Saúde") ? "SIOPS 3" : f[1];
			// Dots are removed before comparing. For example, "01.234.5678" becomes "012345678",
			// which contains "0123".
			assertTrue(c.stream().allMatch(v -> v.replace(".", "").contains(esperado)), f[0] + ": " + c);
		}
		// An empty description filter restores the full list. Each order must then show as many
		// codes as the first load did.
		filtrar(tela, "Descrição", "");
		for (String o : new String[]{"Recurso (sem os pontos)", "Descrição", "Quadro Ensino", "Quadro Saúde", "Desdobramento"}) {
			ordenar(tela, o);
			assertEquals(ids.size(), ids().size(), o);
		}
		// After the loop, the grid is ordered by Desdobramento, the last order chosen.
		assertTrue(ids().get(0).endsWith("5678"), "Desdobramento decrescente");
		ordenar(tela, "Descrição");
		List<String> nomes = coluna(tela, 1), ordenados = new ArrayList<>(nomes);
		// sort(null) uses String's natural order, so the description column must already be in
		// that order.
		ordenados.sort(null);
		assertEquals(ordenados, nomes);
		// No message box may have opened during any of the filtering or ordering.
		assertTrue(Dialogos.mensagens.isEmpty(), Dialogos.mensagens.toString());
	}

	@Test
	void insereCodigo() throws Exception {
		tela.inserir();
		// inserir opens CodigoAplicacaoCad inside the screen's own component tree, where achar
		// finds it.
		CodigoAplicacaoCad cad = achar(tela, CodigoAplicacaoCad.class, null);
		cad.txtCodigo.setText("02.222.3333");
		// The first salvar has no description and must be refused with a message. The second, with
		// all fields filled, saves.
		cad.salvar();
		assertTrue(Dialogos.houve("Preencha o campo Descrição!"));
		cad.txtNome.setText("CONVENIO ESTADUAL");
		cad.cmbQuadro.setSelectedIndex(2);
		cad.cmbQuadroSaude.setSelectedIndex(2);
		cad.salvar();
		// The row is read on a new connection, so this also checks that the save was committed.
		// The dotted code typed is stored without dots as 022223333.
		assertArrayEquals(new Object[]{"CONVENIO ESTADUAL", 21, 2, 1, "S"}, BancoTeste.consultar(acesso,
				"SELECT NOME, QUADRO, QUADRO_SAUDE, NIVEL, IS_ATIVO FROM CONTABIL_RECURSO WHERE ID_RECURSO = '022223333'").get(0));
		assertTrue(coluna(tela, 0).contains("02.222.3333"));
	}

	@Test
	void alteraCodigo() throws Exception {
		tela.alterar();
		// Without a selected row, alterar only shows the message.
		assertTrue(Dialogos.houve("Selecione um item!"));
		selecionar(tela, 0, "05.100.0000");
		tela.alterar();
		CodigoAplicacaoCad cad = achar(tela, CodigoAplicacaoCad.class, null);
		assertEquals("05.100.0000", cad.txtCodigo.getText());
		assertEquals("SIOPS 3", cad.cmbQuadroSaude.getSelectedItem().toString());
		cad.txtNome.setText("FEDERAL - SUS (BLOCO)");
		// Only the name and Quadro change. QUADRO_SAUDE must stay at the 3 loaded from the row.
		cad.cmbQuadro.setSelectedIndex(5);
		cad.salvar();
		assertArrayEquals(new Object[]{"FEDERAL - SUS (BLOCO)", 24, 3}, BancoTeste.consultar(acesso,
				"SELECT NOME, QUADRO, QUADRO_SAUDE FROM CONTABIL_RECURSO WHERE ID_RECURSO = '051000000'").get(0));
	}

	@Test
	void removeCodigoENaoRemoveNoveComOZeroCadastrado() throws Exception {
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_RECURSO VALUES ('088888888', 'A REMOVER', NULL, NULL, 1, 'S')");
		// The screen reads the database only in preencherGrid, so a row inserted directly needs a
		// refill before it can be selected.
		tela.preencherGrid();
		selecionar(tela, 0, "08.888.8888");
		// No answer is queued, so Dialogos answers any confirmation box with Yes.
		clicar(tela, "Remover");
		assertNull(BancoTeste.valor(acesso, "SELECT NOME FROM CONTABIL_RECURSO WHERE ID_RECURSO = '088888888'"));
		selecionar(tela, 0, "91.234.5678");
		clicar(tela, "Remover");
		// A code starting with 9 is refused while its counterpart starting with 0 (01.234.5678
		// here) is registered, and the row must still be there.
		assertTrue(Dialogos.houve("Recurso bloqueado, delete o recurso '01.234.5678'"), Dialogos.mensagens.toString());
		assertNotNull(BancoTeste.valor(acesso, "SELECT NOME FROM CONTABIL_RECURSO WHERE ID_RECURSO = '912345678'"));
	}

	@Test
	void menuExibeInativos() throws Exception {
		CodigoAplicacaoMnu mnu = achar(tela, CodigoAplicacaoMnu.class, null);
		// Each click toggles the inactive filter and refills the grid, so 019999999 appears and
		// then disappears again.
		mnu.chkInativos.doClick();
		assertTrue(ids().contains("019999999"));
		mnu.chkInativos.doClick();
		assertFalse(ids().contains("019999999"));
	}

	/**
	 * The javadoc's example of calcular: last year's EMR 1000, resto 800, cancelado 300, empenhos 900.
	 * Ficha 1 has no VAR event: nothing is done.
	 */
	@Test
	void saldoLivreDoCodigoDeAplicacao() {
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_RECURSO VALUES ('017000000', 'TESTE SALDO', NULL, NULL, 1, 'S')");
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_FICHA_DESPESA VALUES (90, 2023, '020000', '020100', 10, 2001, 6, '017000000', 5000, 'S')");
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_EVENTO VALUES (90, 'VAR', 54, 2024, 1, 'S')");
		// Two EMR empenhos on ficha 90, of 600 and 400, make the 1000 of the example.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_EMPENHO VALUES (901, 500, 0, 2023, '020000', 'EMR', '2023-05-02', 600, 90, 7, 2, NULL, NULL, NULL, NULL)");
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_EMPENHO VALUES (902, 501, 0, 2023, '020000', 'EMR', '2023-06-02', 400, 90, 7, 2, NULL, NULL, NULL, NULL)");
		// 917000000 is the 9-prefixed counterpart of the 017000000 code inserted above. Its last
		// column starts at 0.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_RECURSO_SALDO VALUES ('917000000', '020000', 2024, 900, 800, 0)");
		// The variação of -300 uses the same 54 as the VAR row inserted above.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_VARIACAO VALUES (500, 2023, 2024, '020000', 54, '917000000', '2024-04-15', -300)");
		// With 1, neither the VAR row nor the variação matches, so LIVRE keeps its 0.
		new CalcularValorItensAplicacao().calculaSaldoCodigoAplicacao(1, 500, acesso, "020000", 2024, 2023);
		assertEquals(0.0, ((Number) BancoTeste.valor(acesso, "SELECT LIVRE FROM CONTABIL_RECURSO_SALDO WHERE ID_RECURSO = '917000000'")).doubleValue());
		// With 54, both rows match and LIVRE becomes 200.
		new CalcularValorItensAplicacao().calculaSaldoCodigoAplicacao(54, 500, acesso, "020000", 2024, 2023);
		assertEquals(200.0, ((Number) BancoTeste.valor(acesso, "SELECT LIVRE FROM CONTABIL_RECURSO_SALDO WHERE ID_RECURSO = '917000000'")).doubleValue());
	}
}
