/*
 * Tests the entity register screen for organ 020000 in exercise 2024 on a database built once for
 * the class. The BuscaTeste helpers filter, sort, select and click on the screen's grid, and the
 * tests read the stored rows back after each insert, edit and removal. An entity of organ 030000
 * is added to the data so the tests can check that the list leaves it out.
 */
package comum.cadastro;

import static comum.cadastro.BuscaTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import comum.BancoTeste;
import comum.Dialogos;
import componente.Acesso;

class EntidadePartidoTest {

	static Acesso acesso;
	EntidadePartido tela;

	@BeforeAll
	static void banco() {
		acesso = BancoTeste.criar("entidadePartido", "ADMIN");
		// Another organ's entity, which the list must not show.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_ENTIDADE_PARTIDO VALUES (50, '030000', 'ENTIDADE DE OUTRO ORGAO', 'outro@orgao.gov.br')");
	}

	@BeforeEach
	void abrir() {
		Dialogos.limpar();
		tela = new EntidadePartido(acesso, null, 2024, "020000");
	}

	@Test
	void listaFiltraEOrdena() throws Exception {
		assertFalse(coluna(tela, 1).contains("ENTIDADE DE OUTRO ORGAO"));
		filtrar(tela, "Nº", "2");
		assertEquals(List.of("ASSOCIACAO DE MORADORES"), coluna(tela, 1));
		// A lowercase part of the name finds the uppercase name.
		filtrar(tela, "Nome", "do exemplo");
		assertEquals(List.of("PARTIDO DO EXEMPLO"), coluna(tela, 1));
		filtrar(tela, "E-mail", "moradores@");
		assertEquals(List.of("ASSOCIACAO DE MORADORES"), coluna(tela, 1));
		// An empty filter text brings back the full list before the sorting checks.
		filtrar(tela, "Nº", "");
		String[] nomes = {"Nº", "Nome", "E-mail"};
		for (int c = 0; c < 3; c++) {
			ordenar(tela, nomes[c]);
			List<String> l = coluna(tela, c);
			List<String> ordenada = new ArrayList<>(l);
			// The Nº column is compared as integers, so 10 comes after 9. The other columns use
			// natural String order, which List.sort gives when passed null.
			ordenada.sort(c == 0 ? Comparator.comparing(Integer::valueOf) : null);
			// At least two rows are needed, or an ordered list would prove nothing.
			assertTrue(l.size() >= 2 && l.equals(ordenada), nomes[c] + ": " + l);
		}
	}

	@Test
	void insereDuas() throws Exception {
		for (String nome : new String[]{"SINDICATO DOS SERVIDORES", "CLUBE DE MAES"}) {
			tela.inserir();
			EntidadePartidoCad cad = achar(tela, EntidadePartidoCad.class, null);
			cad.txtNome.setText(nome);
			cad.txtEmail.setText("contato@exemplo.org.br");
			cad.salvar();
		}
		// Ordering by REGENTIDADE returns the two new entities in insertion order.
		List<Object[]> l = BancoTeste.consultar(acesso, "SELECT REGENTIDADE, ID_ORGAO FROM CONTABIL_ENTIDADE_PARTIDO WHERE NOME IN ('SINDICATO DOS SERVIDORES', 'CLUBE DE MAES') ORDER BY 1");
		assertEquals(2, l.size());
		// The organ is never typed, yet both rows are stored under the screen's organ 020000.
		assertEquals("020000", l.get(0)[1]);
		assertEquals("020000", l.get(1)[1]);
		assertTrue(coluna(tela, 1).contains("CLUBE DE MAES"));
	}

	@Test
	void alteraUma() throws Exception {
		selecionar(tela, 1, "PARTIDO DO EXEMPLO");
		tela.alterar();
		EntidadePartidoCad cad = achar(tela, EntidadePartidoCad.class, null);
		assertEquals("contato@partido.org.br", cad.txtEmail.getText());
		cad.txtEmail.setText("secretaria@partido.org.br");
		cad.salvar();
		// The edited entity is the one with REGENTIDADE 1.
		assertEquals("secretaria@partido.org.br", BancoTeste.valor(acesso, "SELECT EMAIL FROM CONTABIL_ENTIDADE_PARTIDO WHERE REGENTIDADE = 1"));
	}

	@Test
	void removeUma() throws Exception {
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_ENTIDADE_PARTIDO VALUES (60, '020000', 'A REMOVER', 'remover@exemplo.org.br')");
		// The row was inserted straight into the database, so the grid is reloaded before
		// selecting it.
		tela.preencherGrid();
		selecionar(tela, 1, "A REMOVER");
		clicar(tela, "Remover");
		// A null result means the query found no row with that REGENTIDADE.
		assertNull(BancoTeste.valor(acesso, "SELECT NOME FROM CONTABIL_ENTIDADE_PARTIDO WHERE REGENTIDADE = 60"));
		assertFalse(coluna(tela, 1).contains("A REMOVER"));
	}
}
