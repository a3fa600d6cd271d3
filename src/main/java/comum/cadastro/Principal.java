/*
 * Starts the program. main loads the settings file as UTF-8 under the pt-BR locale and builds the
 * window on the Swing event thread. The constructor opens the database access and reads orgao,
 * exercicio, portaria, competencia and the administrador flag, which it passes on to the screens.
 * Each Cadastros item builds a new screen and hands it to exibir, which first empties the content
 * pane, so only one screen is shown at a time. The fecharTela callback given to screens, and the
 * Fechar button of hosted panels, empty the pane again. Saldo de Contrato opens as a separate
 * dialog instead.
 */
package comum.cadastro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import componente.Acesso;
import componente.Callback;
import comum.cadastro.reservadotacao2.ReservaDotacao2;
import comum.contrato.DlgSaldoContrato;

/**
 * The start: reads the settings file (argument, or contabil.properties) and opens the main
 * window, whose menu opens each screen in the window; a screen's Fechar takes it out again.
 */
public class Principal extends JFrame {

	final Acesso acesso;
	final String orgao;
	final int exercicio;
	final String portaria;
	final int competencia;
	final boolean administrador;
	/**
	 * A callback bound to this window, handed to each screen so that screen can empty the content
	 * pane.
	 */
	private final Callback fecharTela = this::fecharTela;

	Principal(Properties cfg) {
		super("Contabilidade - " + cfg.getProperty("orgao") + " / " + cfg.getProperty("exercicio"));
		acesso = new Acesso(cfg.getProperty("url"), cfg.getProperty("usuario"), cfg.getProperty("senha"), cfg.getProperty("sgbd", "firebird"), cfg.getProperty("login"));
		orgao = cfg.getProperty("orgao");
		// A missing or non-numeric exercicio throws NumberFormatException here and stops startup.
		// competencia defaults to 1 when the key is absent.
		exercicio = Integer.parseInt(cfg.getProperty("exercicio"));
		portaria = cfg.getProperty("portaria", "");
		competencia = Integer.parseInt(cfg.getProperty("competencia", "1"));
		// Only S, in either case, makes the user an administrator. A missing key means not.
		administrador = "S".equalsIgnoreCase(cfg.getProperty("administrador"));
		JMenuBar barra = new JMenuBar();
		JMenu cadastros = new JMenu("Cadastros");
		item(cadastros, "Código de Aplicação", () -> exibir(new CodigoAplicacao(acesso, fecharTela, orgao, exercicio, portaria, competencia)));
		item(cadastros, "Prazo de Contratos", () -> exibir(new ContratoPrazo(acesso, fecharTela, orgao)));
		item(cadastros, "Entidade/Partido Político", () -> exibir(new EntidadePartido(acesso, fecharTela, exercicio, orgao)));
		item(cadastros, "Fichas de Despesa", () -> {
			FichaDespesa f = new FichaDespesa(acesso, fecharTela, orgao, exercicio, portaria, administrador, acesso.getUsuario(), competencia);
			f.exibirImportarPpa();
			exibir(f);
		});
		item(cadastros, "Modelo SIOPS", () -> {
			ModeloSiops m = new ModeloSiops(fecharTela, acesso, administrador, exercicio);
			m.setIdOrgao(orgao);
			exibir(m);
		});
		item(cadastros, "Reserva de Dotação", () -> exibir(new ReservaDotacao2(acesso, fecharTela, exercicio, orgao, acesso.getUsuario())));
		JMenu contratos = new JMenu("Contratos");
		item(contratos, "Saldo de Contrato", () -> {
			DlgSaldoContrato dlg = new DlgSaldoContrato(this, acesso, orgao, acesso.getUsuario(), true);
			dlg.setExercicio(exercicio);
			dlg.setVisible(true);
		});
		item(contratos, "Reajustes de Contrato...", this::abrirReajustes);
		JMenu convenios = new JMenu("Convênios");
		item(convenios, "Status de Convênio...", this::abrirStatusConvenio);
		barra.add(cadastros);
		barra.add(contratos);
		barra.add(convenios);
		setJMenuBar(barra);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1100, 700);
		setLocationRelativeTo(null);
	}

	private static void item(JMenu menu, String texto, Runnable acao) {
		JMenuItem item = new JMenuItem(texto);
		// Each action runs on the event thread, which is where Swing delivers menu events.
		item.addActionListener(e -> acao.run());
		menu.add(item);
	}

	/** Shows a screen in the window, in place of the one shown before. */
	void exibir(Component tela) {
		// Removing the previous screen first keeps a single component in CENTER.
		fecharTela();
		// The screen is hidden while it is added and shown afterwards, so a screen that reacts to
		// becoming visible does so once it is already in the window.
		tela.setVisible(false);
		getContentPane().add(tela, BorderLayout.CENTER);
		tela.setVisible(true);
		revalidate();
		repaint();
	}

	private void fecharTela() {
		getContentPane().removeAll();
		revalidate();
		repaint();
	}

	private void abrirStatusConvenio() {
		// Cancel returns null and blank input is ignored; in both cases nothing changes.
		String convenio = JOptionPane.showInputDialog(this, "Número do convênio:");
		if (convenio != null && !convenio.trim().isEmpty()) {
			ConvenioCompletoStatus status = new ConvenioCompletoStatus(acesso, orgao, exercicio);
			status.setIdConvenio(convenio.trim());
			// The panel loads its rows when it is shown.
			status.setVisible(false);
			exibir(painel("Status do convênio " + convenio.trim(), status, null));
			// Made visible only after exibir has placed the host panel, so the panel loads its
			// rows while hosted.
			status.setVisible(true);
		}
	}

	private void abrirReajustes() {
		String contrato = JOptionPane.showInputDialog(this, "Número do contrato:");
		if (contrato != null && !contrato.trim().isEmpty()) {
			exibirReajustes(contrato.trim());
		}
	}

	/** After a Salvar that commits, the panel is opened again, so the saved rows come back with their ids. */
	private void exibirReajustes(String contrato) {
		ContratoCadReajuste reajuste = new ContratoCadReajuste(acesso, orgao, exercicio);
		reajuste.preencher(contrato);
		exibir(painel("Reajustes do contrato " + contrato, reajuste, () -> {
			// salvar reports whether it committed. When it returns false, the current panel and
			// its edits stay on screen.
			if (reajuste.salvar(contrato)) {
				// Builds a fresh panel and passes it through exibir, which replaces the current
				// one.
				exibirReajustes(contrato);
			}
		}));
	}

	/** A hosted panel with its title, an optional Salvar and a Fechar. */
	private JPanel painel(String titulo, JPanel conteudo, Runnable salvar) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel(titulo), BorderLayout.NORTH);
		p.add(conteudo, BorderLayout.CENTER);
		JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (salvar != null) {
			JButton btnSalvar = new JButton("Salvar");
			btnSalvar.addActionListener(e -> salvar.run());
			botoes.add(btnSalvar);
		}
		JButton btnFechar = new JButton("Fechar");
		// Fechar empties the whole content pane, the same as the screens' own callback.
		btnFechar.addActionListener(e -> fecharTela());
		botoes.add(btnFechar);
		p.add(botoes, BorderLayout.SOUTH);
		return p;
	}

	public static void main(String[] args) throws IOException {
		Locale.setDefault(new Locale("pt", "BR"));
		Properties cfg = new Properties();
		// With no argument, the file is looked up in the working directory. A missing file ends
		// main with an IOException before any window is built.
		try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "contabil.properties")) {
			cfg.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
		}
		// The window is built on the event thread, as Swing requires.
		SwingUtilities.invokeLater(() -> new Principal(cfg).setVisible(true));
	}
}
