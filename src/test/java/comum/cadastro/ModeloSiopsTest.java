/*
 * Tests the SIOPS model tree screen for exercise 2024 and organ 020000, placed in a real JFrame
 * that abrir shows and fecharJanela disposes. Helpers read private fields by reflection, select
 * tree nodes by their names from the root, count CONTABIL_SIOPS rows, and dispatch mouse clicks
 * inside a row's bounds. Tests drive the screen through its function-key handlers (eventoF3 to
 * eventoF12) and its link label. They check the tree and the stored rows for insert, edit, cancel
 * and close, for removal blocked by linked commitments, for the value dialog opened by a double
 * click, and for the balance and the restos a pagar totals.
 */
package comum.cadastro;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import comum.BancoTeste;
import comum.Dialogos;
import componente.Acesso;

class ModeloSiopsTest {

	static Acesso acesso;
	ModeloSiops tela;
	JTree arv;
	JFrame janela;
	/**
	 * Set by the close callback passed to the constructor, and checked after F12.
	 */
	boolean fechou;

	@BeforeAll
	static void banco() {
		acesso = BancoTeste.criar("modeloSiops", "TESTE");
	}

	@BeforeEach
	void limpar() {
		Dialogos.limpar();
	}

	@AfterEach
	void fecharJanela() {
		// Every test calls abrir, so janela is set by the time this runs.
		janela.dispose();
	}

	/** Abre a tela como o menu do programa: administrador, exercicio 2024, orgao 020000. */
	void abrir(boolean administrador) {
		tela = new ModeloSiops(() -> fechou = true, acesso, administrador, 2024);
		tela.setIdOrgao("020000");
		janela = new JFrame();
		janela.add(tela);
		janela.setSize(900, 600);
		// The frame is sized and shown so the tree is laid out and has row bounds for the clicks.
		janela.setVisible(true);
		arv = campo("arvPrincipal");
	}

	@SuppressWarnings("unchecked")
	<T> T campo(String nome) {
		try {
			Field f = ModeloSiops.class.getDeclaredField(nome);
			f.setAccessible(true);
			return (T) f.get(tela);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Seleciona o no pelos nomes a partir da raiz, expandindo o caminho como o usuario. */
	TreePath selecionar(String... nomes) {
		DefaultMutableTreeNode no = (DefaultMutableTreeNode) arv.getModel().getRoot();
		for (String nome : nomes) {
			// Each level is expanded before its children are searched. A name that matches no
			// child leaves the walk on the current node, so calling with no names selects the
			// root.
			arv.expandPath(new TreePath(no.getPath()));
			for (int i = 0; i < no.getChildCount(); i++) {
				if (no.getChildAt(i).toString().equals(nome)) {
					no = (DefaultMutableTreeNode) no.getChildAt(i);
					break;
				}
			}
		}
		TreePath p = new TreePath(no.getPath());
		arv.setSelectionPath(p);
		return p;
	}

	int contar(String where) {
		// The condition is pasted into the SQL as it is, always limited to exercise 2024.
		return ((Number) BancoTeste.valor(acesso, "SELECT COUNT(*) FROM CONTABIL_SIOPS WHERE ID_EXERCICIO = 2024 AND " + where)).intValue();
	}

	void digitar(String nome) {
		((JTextField) campo("editor_nome")).setText(nome);
	}

	void clicar(Component c, int cliques, Rectangle onde) {
		// The click lands 5 pixels inside the rectangle, so it falls on the row. cliques sets the
		// click count, and 2 makes a double click.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, onde.x + 5, onde.y + 5, cliques, false));
	}

	@Test
	void carregaInsereAlteraCancelaEFecha() {
		abrir(true);
		// The top-level nodes are the level-0 rows, not counting ID_SIOPS -1.
		assertEquals(contar("NIVEL = 0 AND ID_SIOPS <> -1"), arv.getModel().getChildCount(arv.getModel().getRoot()));
		TreePath item = selecionar("ATENCAO BASICA");
		// Collapsing and expanding again must not add children, so the count still matches the
		// rows whose parent is 1.
		arv.collapsePath(item);
		arv.expandPath(item);
		assertEquals(contar("ID_PARENTE = 1"), ((DefaultMutableTreeNode) item.getLastPathComponent()).getChildCount());

		selecionar("ATENCAO BASICA", "PISO DA ATENCAO BASICA");
		// F3 on a second-level node is refused with this message.
		tela.eventoF3();
		assertTrue(Dialogos.houve("Não existem níveis superiores a este!"));

		// With the root selected, the inserted block is saved at level 0 with parent 0.
		selecionar();
		tela.eventoF3();
		digitar("BLOCO NOVO");
		tela.eventoF7();
		assertEquals(1, contar("DESCRICAO = 'BLOCO NOVO' AND NIVEL = 0 AND ID_PARENTE = 0"));

		selecionar("ATENCAO BASICA");
		tela.eventoF3();
		digitar("SUB NOVO");
		tela.eventoF7();
		assertEquals(1, contar("DESCRICAO = 'SUB NOVO' AND NIVEL = 1 AND ID_PARENTE = 1"));

		// The new child is shown in the tree with a " - " prefix.
		selecionar("ATENCAO BASICA", " - SUB NOVO");
		tela.eventoF4();
		digitar("SUB ALTERADO");
		tela.eventoF7();
		tela.eventoF7(); // com o editor fechado, F7 nada salva
		assertEquals(1, contar("DESCRICAO = 'SUB ALTERADO' AND NIVEL = 1 AND ID_PARENTE = 1"));

		DefaultMutableTreeNode atencao = (DefaultMutableTreeNode) selecionar("ATENCAO BASICA").getLastPathComponent();
		int filhos = atencao.getChildCount();
		tela.eventoF3();
		// F8 cancels the open insert, so neither the tree nor the table gains a child.
		tela.eventoF8();
		assertEquals(filhos, atencao.getChildCount());
		assertEquals(filhos, contar("ID_PARENTE = 1"));

		tela.eventoF12();
		assertTrue(fechou);
		// F12 runs the close callback and takes the panel out of its frame.
		assertNull(tela.getParent());
	}

	@Test
	void excluiComFilhosMasNaoComEmpenhos() {
		// A level-1 child of node 1 with no values and no commitments, so it can be removed.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_SIOPS VALUES (111, 2024, 'SUB LIVRE', 1, 1, NULL, NULL, NULL)");
		abrir(true);
		TreePath sub = selecionar("ATENCAO BASICA", "SUB LIVRE");
		tela.eventoF5();
		assertEquals(0, contar("ID_SIOPS = 111"));
		assertTrue(arv.isExpanded(sub.getParentPath()), "o pai segue aberto, recarregado sem o item");
		assertEquals(-1, arv.getRowForPath(sub));

		selecionar("ASSISTENCIA HOSPITALAR");
		tela.eventoF5();
		// Removing ASSISTENCIA HOSPITALAR also removes its child, so ids 2 and 4 are both gone.
		assertEquals(0, contar("ID_SIOPS IN (2, 4)"));

		DefaultMutableTreeNode piso = (DefaultMutableTreeNode) selecionar("ATENCAO BASICA", "PISO DA ATENCAO BASICA").getLastPathComponent();
		tela.eventoF5();
		// PISO DA ATENCAO BASICA has linked commitments, so it stays in the tree.
		assertTrue(Dialogos.houve("Existem empenhos relacionados"));
		assertNotNull(piso.getParent());

		Dialogos.limpar();
		DefaultMutableTreeNode atencao = (DefaultMutableTreeNode) selecionar("ATENCAO BASICA").getLastPathComponent();
		tela.eventoF5();
		assertTrue(Dialogos.houve("Existem empenhos relacionados"));
		// A parent whose child has commitments is refused as well, and nodes 1 and 3 remain.
		assertEquals(2, contar("ID_SIOPS IN (1, 3)"));
		assertNotNull(atencao.getParent());
		// The same node objects are still linked, so the refusal did not rebuild the tree.
		assertSame(atencao, piso.getParent());
	}

	@Test
	void naoAdministradorNaoEdita() {
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_SIOPS VALUES (110, 2024, 'BLOCO LIVRE', 0, 0, NULL, NULL, NULL)");
		abrir(false);
		// None of the editing buttons is visible to a non-administrator.
		for (String b : new String[]{"btnInserir", "btnAlterar", "btnSalvar", "btnCancelar", "btnExcluir"}) {
			assertFalse(((JButton) campo(b)).isVisible(), b);
		}
		// As teclas de atalho tambem nao editam.
		int linhas = contar("1 = 1");
		selecionar("BLOCO LIVRE");
		tela.eventoF5();
		tela.eventoF4();
		tela.eventoF7();
		selecionar();
		tela.eventoF3();
		digitar("BLOCO DO USUARIO");
		tela.eventoF7();
		// After removal, edit, insert and save attempts, the row count is unchanged, and no dialog
		// appeared.
		assertEquals(linhas, contar("1 = 1"));
		assertEquals(1, contar("DESCRICAO = 'BLOCO LIVRE'"));
		assertTrue(Dialogos.mensagens.isEmpty(), Dialogos.mensagens.toString());
	}

	@Test
	void duploCliqueSalvaOrcadoEDotado() {
		abrir(true);
		selecionar("ATENCAO BASICA", "PISO DA ATENCAO BASICA");
		// The bounds of the selected row, used as the target of the double click.
		Rectangle linha = arv.getRowBounds(arv.getSelectionRows()[0]);
		// Fills and saves the value dialog as soon as it opens.
		Dialogos.aoAbrir(DlgVlOrcadoDotado.class, d -> {
			d.txtVlOrcado.setText("1.234,56");
			d.txtVlDotado.setText("2.000,00");
			d.btnSalvar.doClick();
		});
		clicar(arv, 2, linha);

		Dialogos.limpar();
		double[] lido = new double[2];
		// The second double click reads the stored values into the dialog and then cancels it.
		Dialogos.aoAbrir(DlgVlOrcadoDotado.class, d -> {
			lido[0] = d.txtVlOrcado.getValue();
			lido[1] = d.txtVlDotado.getValue();
			d.btnCancelar.doClick();
		});
		clicar(arv, 2, linha);
		assertArrayEquals(new double[]{1234.56, 2000}, lido);
	}

	@Test
	void salvarSaldoTotalBlocos() {
		// Exemplo do javadoc de getDados: (500 + 300 + 200 + 100) - (50 + 100 + 200 + 150 + 300 + 250) = 50;
		// o VALOR_ANUAL 1000 de uma execucao anterior nao entra, e a segunda execucao grava o mesmo
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_SIOPS VALUES (100, 2024, 'BLOCO SALDO', 1, 1, 200, 100, 1000)");
		// Revenue fichas 91 to 93, each with its application code.
		String[][] fichas = {{"91", "021000000"}, {"92", "071000000"}, {"93", "011000000"}};
		for (String[] f : fichas) {
			BancoTeste.executar(acesso, "INSERT INTO CONTABIL_FICHA_RECEITA VALUES (?, 2024, '020000', ?, 'RECEITA')", Integer.valueOf(f[0]), f[1]);
		}
		// Revenue entries for fichas 1, 91, 92 and 93, all linked to SIOPS node 100.
		int[][] lanctos = {{1, 500}, {91, 300}, {92, 200}, {93, 100}};
		for (int[] l : lanctos) {
			BancoTeste.executar(acesso, "INSERT INTO CONTABIL_LANCTO_RECEITA VALUES (?, 100, ?)", l[0], l[1]);
		}
		empenho(901, 901, 2024, "EMO", 300, 100);
		empenho(902, 902, 2023, "EMR", 50, 100);
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_LIQUIDACAO (ID_REGEMPENHO, VALOR) VALUES (901, 250)");
		pagamento(901, 150);
		pagamento(902, 50);

		abrir(true);
		for (int vez = 1; vez <= 2; vez++) {
			// The empty Rectangle puts the click at (5, 5) on the eddyLinkLabel3 link.
			clicar(campo("eddyLinkLabel3"), 1, new Rectangle());
			assertEquals(50.0, ((Number) BancoTeste.valor(acesso, "SELECT VALOR_ANUAL FROM CONTABIL_SIOPS WHERE ID_SIOPS = 100")).doubleValue(), "vez " + vez);
		}
		// The progress bar is hidden again once the update finishes.
		assertFalse(((Component) campo("progress")).isVisible());
		assertTrue(Dialogos.houve("Informações atualizadas!"));
	}

	@Test
	void restosSomaDuasPartesIguais() {
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_SIOPS VALUES (101, 2024, 'BLOCO RESTOS', 1, 1, NULL, NULL, NULL)");
		empenho(903, 930, 2023, "EMR", 500, 101);
		// A second part of commitment 930 with type SER and no SIOPS link. Both parts are paid
		// 500, so the total is 500 + 500 = 1000.
		empenho(904, 930, 2023, "SER", 500, null);
		pagamento(903, 500);
		pagamento(904, 500);

		abrir(true);
		assertEquals(1000.0, tela.getValorRestosPagar(101));
	}

	void empenho(int id, int idEmpenho, int exercicio, String tipo, double valor, Integer idSiops) {
		// Only the listed columns are filled, and the rest take their defaults.
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, VALOR, ID_SIOPS)"
				+ " VALUES (?, ?, ?, '020000', ?, ?, ?)", id, idEmpenho, exercicio, tipo, valor, idSiops);
	}

	void pagamento(int id, double valor) {
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_PAGAMENTO (ID_REGEMPENHO, VALOR) VALUES (?, ?)", id, valor);
	}
}
