/*
 * Exercises the Saldo de Contrato filter dialog on one shared database built once in banco,
 * checking the reports it previews. banco also installs a Dialogos hook that takes the JasperPrint
 * out of each JasperViewer as it opens, queues it in previas and disposes the viewer. visualizar
 * presses F7 and waits on that queue, so tests read the report's text elements instead of a
 * screen. Dialog fields are set by reflection through c. limpar empties the messages and the queue
 * before each test, so a leftover report cannot be taken for the next one.
 */
package comum.contrato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import componente.Acesso;
import comum.BancoTeste;
import comum.Dialogos;
import eddydata.modelo.janela.DlgLista;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Saldo de Contrato: the filter window builds the query, the report fills the chosen template.
 */
class DlgSaldoContratoTest {

	static Acesso acesso;
	/**
	 * Reports taken from viewers. visualizar waits on this queue with a timeout, since each report
	 * arrives through the viewer hook.
	 */
	static final BlockingQueue<JasperPrint> previas = new LinkedBlockingQueue<>();

	@BeforeAll
	static void banco() {
		acesso = BancoTeste.criar("saldocontrato", "ADMIN");
		// contrato 1000,00 com empenhos 600, 600 e 100; contrato 100,00 com empenho 100,01; um EME
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, ID_FORNECEDOR, VALOR, SITUACAO, DT_TERMINO) VALUES ('20240009', '020000', 3, 1000, 1, '2025-06-30')");
		BancoTeste.executar(acesso, "INSERT INTO CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, ID_FORNECEDOR, VALOR, SITUACAO, DT_TERMINO) VALUES ('20240010', '020000', 3, 100, 1, '2025-06-30')");
		// Each row binds the five ? of the insert in order: ID_REGEMPENHO, ID_EMPENHO,
		// TIPO_DESPESA, VALOR, ID_CONTRATO.
		Object[][] empenhos = {{20, 201, "EMO", 600, "20240009"}, {21, 202, "EMO", 600, "20240009"}, {22, 203, "EMO", 100, "20240009"},
				{23, 204, "EMO", 100.01, "20240010"}, {24, 205, "EME", 50, "20240001"}};
		for (Object[] e : empenhos) {
			BancoTeste.executar(acesso, "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, DATA, VALOR, ID_FICHA, ID_CONTRATO)"
					+ " VALUES (?, ?, 0, 2024, '020000', ?, '2024-05-02', ?, 2, ?)", e);
		}
		Dialogos.aoAbrir(JasperViewer.class, v -> {
			try {
				// Reads JasperViewer's private viewer field, then JRViewer's viewerContext, whose
				// controller holds the JasperPrint being shown.
				Object viewer = campo(v, JasperViewer.class, "viewer");
				previas.add(((net.sf.jasperreports.swing.JRViewerController) campo(viewer, net.sf.jasperreports.swing.JRViewer.class, "viewerContext")).getJasperPrint());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			v.dispose();
		});
	}

	@BeforeEach
	void limpar() {
		Dialogos.mensagens.clear();
		previas.clear();
	}

	/**
	 * Looks only in class c itself, so the caller must name the class that declares the field.
	 */
	static Object campo(Object o, Class<?> c, String nome) throws Exception {
		Field f = c.getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(o);
	}

	static DlgSaldoContrato dialogo() {
		DlgSaldoContrato d = new DlgSaldoContrato(null, acesso, "020000", "ADMIN", true);
		d.setExercicio(2024);
		return d;
	}

	@SuppressWarnings("unchecked")
	static <T> T c(DlgSaldoContrato d, String nome) {
		try {
			return (T) campo(d, DlgSaldoContrato.class, nome);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Ticks the checkbox caixa. If campo is given without texto, campo is a button to select. If
	 * both are given, campo is a text field to fill. With campo null, nothing more happens.
	 */
	static void marcar(DlgSaldoContrato d, String caixa, String campo, String texto) {
		((AbstractButton) c(d, caixa)).setSelected(true);
		if (campo != null && texto == null) {
			((AbstractButton) c(d, campo)).setSelected(true);
		} else if (campo != null) {
			((JTextComponent) c(d, campo)).setText(texto);
		}
	}

	/** Runs F7 (Visualizar) and answers the previewed report, or null when none came. */
	static JasperPrint visualizar(DlgSaldoContrato d) throws Exception {
		d.eventoF7();
		// poll gives null after 20 seconds if no viewer opened, for example when a warning stopped
		// the emission.
		return previas.poll(20, TimeUnit.SECONDS);
	}

	static List<String> textos(JasperPrint p) {
		List<String> t = new ArrayList<>();
		for (JRPrintPage pagina : p.getPages()) {
			for (JRPrintElement e : pagina.getElements()) {
				if (e instanceof JRPrintText) {
					t.add(((JRPrintText) e).getFullText());
				}
			}
		}
		return t;
	}

	@Test
	void analiticaSemFiltroESinteticaNaMesmaJanela() throws Exception {
		DlgSaldoContrato d = dialogo();
		// With no filter ticked, the report uses the SaldoContrato template and lists contracts
		// and sub-contracts alike.
		JasperPrint analitica = visualizar(d);
		assertEquals("SaldoContrato", analitica.getName());
		List<String> t = textos(analitica);
		assertTrue(t.contains("2024/0001") && t.contains("2024/0001-01") && t.contains("2024/0009"), t.toString());
		assertTrue(t.contains("205/2024 EE"), "o empenho EME entra sem período de liquidação");
		((AbstractButton) c(d, "rdSintetica")).setSelected(true);
		JasperPrint sintetica = visualizar(d);
		assertEquals("SaldoContratoSintetico", sintetica.getName(), "cada emissão usa o modelo escolhido");
		assertTrue(!textos(sintetica).contains("2024/0001-01"), "a sintética lista só os contratos sem parente");
	}

	@Test
	void saldosArredondadosEApenasNegativos() throws Exception {
		DlgSaldoContrato d = dialogo();
		marcar(d, "chkContrato", "txtNumero", "2024/0009");
		List<String> t = textos(visualizar(d));
		// Contract 2024/0009 is worth 1000 and has empenhos of 600, 600 and 100: 1000 − 600 =
		// 400,00, 400 − 600 = −200,00 and −200 − 100 = −300,00.
		assertTrue(t.containsAll(List.of("400,00", "-200,00", "-300,00")), t.toString());
		d = dialogo();
		marcar(d, "chkContrato", "txtNumero", "2024/0010");
		marcar(d, "chkNegativo", null, null);
		t = textos(visualizar(d));
		// Contract 2024/0010: 100 − 100,01 = −0,01. It is kept after rounding and listed with
		// chkNegativo ticked.
		assertTrue(t.contains("-0,01"), t.toString());
	}

	@Test
	void cadaFiltroRodaNoFirebirdETitulaORelatorio() throws Exception {
		// One setter per filter. titulos[i] is the text that filter i must put in the report.
		List<Consumer<DlgSaldoContrato>> filtros = List.of(
				d -> marcar(d, "chkFornecedor", "txtCodFornecedor", "1"),
				d -> {
					marcar(d, "chkModalidade", null, null);
					((JComboBox) c(d, "txtModalidade")).setSelectedIndex(0);
				},
				d -> {
					marcar(d, "chkContratacao", null, null);
					((JComboBox) c(d, "txtContratacao")).setSelectedIndex(3);
				},
				d -> marcar(d, "chkDiretoria", "txtDiretoria", "ADMIN"),
				d -> marcar(d, "chkRecurso", "txtCodRecurso", "012345678"),
				d -> marcar(d, "chkDataAss", "txtDataAss1", "01/01/2024"),
				d -> marcar(d, "chkDataVcto", "txtDataVcto1", "01/01/2025"),
				d -> marcar(d, "chkSituacao", "rbAtivo", null),
				d -> marcar(d, "chkPagamentosAte", "txtPagamentosAte", "31/12/2024"),
				d -> marcar(d, "chkLiquidacao", "txtDtLiquidaInicio", "01/01/2024"),
				d -> marcar(d, "chkObjeto", "jtaObjeto", "EXPEDIENTE"));
		String[] titulos = {"FORNECEDOR: 1", "MODALIDADE: 01", "GÊNERO CONTRATUAL", "DIRETORIA: ADMIN", "FONTE DE RECURSO: 012345678",
			"DATA DE ASSINATURA", "DATA DE VENCIMENTO", "SOMENTE CONTRATOS ATIVOS", "PAGAMENTOS ATÉ: 31/12/2024", "DATA DE LIQUIDAÇÃO", "OBJETO RESUMIDO: EXPEDIENTE"};
		for (int i = 0; i < filtros.size(); i++) {
			DlgSaldoContrato d = dialogo();
			((JTextComponent) c(d, "txtDataAss2")).setText("31/12/2024");
			((JTextComponent) c(d, "txtDataVcto2")).setText("31/12/2025");
			((JTextComponent) c(d, "txtDtLiquidaFim")).setText("31/12/2024");
			filtros.get(i).accept(d);
			JasperPrint p = visualizar(d);
			assertNotNull(p, "filtro " + titulos[i] + ": " + Dialogos.mensagens);
			List<String> t = textos(p);
			// Contract 2024/0001 passes each of these filters, so every report must still list it.
			assertTrue(t.contains("2024/0001"), titulos[i] + " " + t);
			assertTrue(String.join("|", t).contains(titulos[i]), titulos[i]);
		}
		DlgSaldoContrato d = dialogo();
		filtros.get(0).accept(d);
		filtros.get(4).accept(d);
		// With two filters, their titles are joined by ' ; ' in this order, and the fornecedor
		// part ends in ' - ' followed by nothing.
		assertTrue(String.join("|", textos(visualizar(d))).contains("FORNECEDOR: 1 - ; FONTE DE RECURSO: 012345678"));
	}

	@Test
	void filtroMarcadoSemValorAvisaENaoEmite() throws Exception {
		// Each checkbox is paired with a fragment of the warning it must raise when ticked with
		// its value left empty.
		String[][] casos = {{"chkFornecedor", "Selecione um fornecedor"}, {"chkDiretoria", "Digite uma diretoria"}, {"chkObjeto", "Digite o objeto"},
			{"chkModalidade", "Selecione uma modalidade"}, {"chkRecurso", "Selecione uma fonte"}, {"chkDataAss", "datas de assinaturas"},
			{"chkLiquidacao", "datas de liquidação"}, {"chkDataVcto", "datas de vencimento"}, {"chkContrato", "intervalo dos contratos"},
			{"chkPagamentosAte", "data de pagamento"}};
		for (String[] caso : casos) {
			Dialogos.mensagens.clear();
			DlgSaldoContrato d = dialogo();
			marcar(d, caso[0], null, null);
			d.eventoF7();
			// Waits at most 100 × 100 ms = 10 seconds for a message before checking it.
			for (int espera = 0; espera < 100 && Dialogos.mensagens.isEmpty(); espera++) {
				Thread.sleep(100);
			}
			assertTrue(Dialogos.houve(caso[1]), caso[0] + " " + Dialogos.mensagens);
			// No report may follow the warning, and a short poll is enough to see one.
			assertNull(previas.poll(300, TimeUnit.MILLISECONDS), caso[0]);
		}
	}

	@Test
	void fornecedorERecursoPorNomeAbremALista() throws Exception {
		// The hook clicks OK in the list dialog. Its buttons sit in the content pane's second
		// component.
		Dialogos.aoAbrir(DlgLista.class, l -> {
			for (java.awt.Component b : ((javax.swing.JPanel) l.getContentPane().getComponent(1)).getComponents()) {
				if ("OK".equals(((JButton) b).getText())) {
					((JButton) b).doClick();
				}
			}
		});
		DlgSaldoContrato d = dialogo();
		// buscarFornecedor is private and takes part of a name. After the list's OK, it fills both
		// the code and the name field.
		java.lang.reflect.Method m = DlgSaldoContrato.class.getDeclaredMethod("buscarFornecedor", String.class);
		m.setAccessible(true);
		m.invoke(d, "papelaria");
		assertEquals("1", ((JTextComponent) c(d, "txtCodFornecedor")).getText());
		assertEquals("PAPELARIA CENTRAL", ((JTextComponent) c(d, "txtFornecedor")).getText());
		// buscarRecurso_ searches by name and returns an array whose first element is the fonte
		// code.
		assertEquals("010000000", d.buscarRecurso_("TESOURO")[0]);
	}

	@Test
	void predefinicoesDeDisableItens() throws Exception {
		// Options 0 and 1 of disableItens are each tried on a fresh dialog. With a contract number
		// and a wide maturity range set, both must give the SaldoContratoSinteticoFornecedor
		// template and list the contract's supplier.
		for (int op = 0; op <= 1; op++) {
			DlgSaldoContrato d = dialogo();
			d.disableItens(op);
			((JTextComponent) c(d, "txtNumero")).setText("2024/0010");
			((JTextComponent) c(d, "txtDataVcto1")).setText("01/01/2020");
			((JTextComponent) c(d, "txtDataVcto2")).setText("31/12/2030");
			JasperPrint p = visualizar(d);
			assertEquals("SaldoContratoSinteticoFornecedor", p.getName());
			assertTrue(textos(p).contains("CONSTRUTORA HORIZONTE"), textos(p).toString());
		}
	}
}
