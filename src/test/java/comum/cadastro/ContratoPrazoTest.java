/*
 * Tests the contract-term screen for organ 020000 against a test database that is built once for
 * the class and shared by every test. Each test opens a new ContratoPrazo and drives its filter,
 * insert, edit and remove actions through the BuscaTeste helpers, then checks the grid, the stored
 * rows or both. A term for organ 030000 is added to the data, and tests use it to check that the
 * screen neither lists nor changes another organ's rows. Rows a test writes stay in the database
 * for the tests that run after it.
 */
package comum.cadastro;

import static comum.cadastro.BuscaTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import comum.BancoTeste;
import comum.Dialogos;
import componente.Acesso;

class ContratoPrazoTest {

	static Acesso acesso;
	ContratoPrazo tela;

	@BeforeAll
	static void banco() {
		acesso = BancoTeste.criar("contratoPrazo", "ADMIN");
		// This term has id 1, the same id as a 020000 term, so queries that leave out ID_ORGAO
		// would reach it.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_CONTRATO_PRAZO VALUES (1, '030000', 'PRAZO DE OUTRO ORGAO')");
	}

	@BeforeEach
	void abrir() {
		// Clears the dialog messages left by earlier tests before Dialogos.houve is checked.
		Dialogos.limpar();
		tela = new ContratoPrazo(acesso, null, "020000");
	}

	@Test
	void listaEFiltra() throws Exception {
		// Column 1 holds the descriptions, and the other organ's term must not be among them.
		assertFalse(coluna(tela, 1).contains("PRAZO DE OUTRO ORGAO"));
		filtrar(tela, "Código", "1");
		assertEquals(List.of("1"), coluna(tela, 0));
		// The lowercase "6 mes" still finds "6 MESES", so the description filter ignores case.
		filtrar(tela, "Descrição", "6 mes");
		assertEquals(List.of("6 MESES"), coluna(tela, 1));
	}

	@Test
	void insereDoisPrazos() throws Exception {
		tela.inserir();
		ContratoPrazoCad cad = achar(tela, ContratoPrazoCad.class, null);
		cad.salvar();
		// Saving with an empty description only shows this warning.
		assertTrue(Dialogos.houve("Preencha o campo Descrição!"));
		cad.txtDescricao.setText("24 MESES");
		cad.salvar();
		tela.inserir();
		cad = achar(tela, ContratoPrazoCad.class, null);
		cad.txtDescricao.setText("48 MESES");
		cad.salvar();
		List<Object[]> l = BancoTeste.consultar(acesso, "SELECT ID_PRAZO FROM CONTABIL_CONTRATO_PRAZO WHERE ID_ORGAO = '020000' AND DESCRICAO IN ('24 MESES', '48 MESES') ORDER BY DESCRICAO");
		// Ordering by description puts '24 MESES' first, so the term inserted second must have an
		// ID_PRAZO exactly one higher, for example 7 and then 8.
		assertEquals((Integer) l.get(0)[0] + 1, l.get(1)[0], "o segundo recebe o código seguinte");
		assertTrue(coluna(tela, 1).contains("48 MESES"));
	}

	@Test
	void alteraPrazo() throws Exception {
		tela.alterar();
		assertTrue(Dialogos.houve("Selecione um item!"));
		selecionar(tela, 1, "12 MESES");
		tela.alterar();
		ContratoPrazoCad cad = achar(tela, ContratoPrazoCad.class, null);
		assertEquals("1", cad.txtCodigo.getText());
		cad.txtDescricao.setText("DOZE MESES");
		cad.salvar();
		assertEquals("DOZE MESES", BancoTeste.valor(acesso, "SELECT DESCRICAO FROM CONTABIL_CONTRATO_PRAZO WHERE ID_PRAZO = 1 AND ID_ORGAO = '020000'"));
		// The 030000 term also has ID_PRAZO 1, so this checks that the update filters on the organ
		// as well as the id.
		assertEquals("PRAZO DE OUTRO ORGAO", BancoTeste.valor(acesso, "SELECT DESCRICAO FROM CONTABIL_CONTRATO_PRAZO WHERE ID_ORGAO = '030000'"));
	}

	@Test
	void removeSomentePrazoSemContrato() throws Exception {
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_CONTRATO_PRAZO VALUES (9, '020000', 'A REMOVER')");
		// The term was inserted straight into the database, so the grid is reloaded before it is
		// selected.
		tela.preencherGrid();
		selecionar(tela, 0, "9");
		clicar(tela, "Remover");
		assertEquals(0L, BancoTeste.valor(acesso, "SELECT COUNT(*) FROM CONTABIL_CONTRATO_PRAZO WHERE ID_PRAZO = 9"));
		selecionar(tela, 0, "1");
		clicar(tela, "Remover");
		// Term 1 is linked to a contract, so removal is refused and the row count below stays 1.
		assertTrue(Dialogos.houve("Há contrato vinculado ao prazo!"));
		assertEquals(1L, BancoTeste.valor(acesso, "SELECT COUNT(*) FROM CONTABIL_CONTRATO_PRAZO WHERE ID_PRAZO = 1 AND ID_ORGAO = '020000'"));
	}
}
