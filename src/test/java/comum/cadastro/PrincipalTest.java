/*
 * Walks every item of the main window's menu bar, menu by menu and item by item, clicks each one
 * on the event thread and checks that the expected screen class opened. The screen counts as open
 * if it is a showing window of its own, which is then disposed, or if it sits anywhere inside the
 * main window's content pane. The telas array must list the screens in exactly the order the loops
 * visit the items, one entry per item.
 */
package comum.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import comum.BancoTeste;
import comum.Dialogos;
import comum.cadastro.reservadotacao2.ReservaDotacao2;
import comum.contrato.DlgSaldoContrato;

/**
 * The start: each menu item opens its screen in the main window (or its own window).
 */
class PrincipalTest {

	@Test
	void cadaItemDoMenuAbreSuaTela() throws Exception {
		// Creates the test database named principal for ADMIN and then builds the main window on
		// it through principal().
		BancoTeste.criar("principal", "ADMIN");
		Principal p = principal("principal");
		// One expected screen per menu item, in visiting order. t indexes this array, so adding or
		// moving a menu item means editing it too.
		Class<?>[] telas = {CodigoAplicacao.class, ContratoPrazo.class, EntidadePartido.class, FichaDespesa.class, ModeloSiops.class,
			ReservaDotacao2.class, DlgSaldoContrato.class, ContratoCadReajuste.class, ConvenioCompletoStatus.class};
		Dialogos.digitar("20240001", "CV001");
		int t = 0;
		for (int m = 0; m < p.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = p.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				JMenuItem item = menu.getItem(i);
				// invokeAndWait returns only after the click handler has run on the event thread,
				// so the screen is already there when aberta looks for it.
				SwingUtilities.invokeAndWait(item::doClick);
				// A menu item beyond the listed screens overruns telas with an
				// ArrayIndexOutOfBoundsException. A wrong screen fails with the item's text as the
				// message.
				Class<?> tela = telas[t++];
				assertTrue(aberta(p, tela), item.getText());
			}
		}
		// Catches the opposite case, where there are fewer menu items than listed screens.
		assertEquals(telas.length, t);
	}

	/** The start on the test database of that name, with the settings that contabil.properties holds. */
	static Principal principal(String banco) {
		// The settings are built in memory instead of being read from a file. The url points at
		// the named BancoTeste database, and the rest fixes the orgao, the 2024 exercicio, the
		// ADMIN login and the administrator flag.
		Properties cfg = new Properties();
		cfg.setProperty("url", BancoTeste.url(banco));
		cfg.setProperty("usuario", "SYSDBA");
		cfg.setProperty("senha", "masterkey");
		cfg.setProperty("orgao", "020000");
		cfg.setProperty("exercicio", "2024");
		cfg.setProperty("login", "ADMIN");
		cfg.setProperty("administrador", "S");
		return new Principal(cfg);
	}

	/**
	 * Searches every window in the JVM first and disposes a matching one, so it does not linger
	 * into the next click. Otherwise it searches the main window's component tree for screens
	 * opened inside it.
	 */
	private static boolean aberta(Principal p, Class<?> tela) {
		for (Window w : Window.getWindows()) {
			if (tela.isInstance(w) && w.isShowing()) {
				w.dispose();
				return true;
			}
		}
		return contem(p.getContentPane(), tela);
	}

	/**
	 * Depth-first search that returns true at the first component of that class, the root
	 * included.
	 */
	private static boolean contem(Component c, Class<?> tela) {
		if (tela.isInstance(c)) {
			return true;
		}
		if (c instanceof java.awt.Container) {
			for (Component f : ((java.awt.Container) c).getComponents()) {
				if (contem(f, tela)) {
					return true;
				}
			}
		}
		return false;
	}
}
