package comum;

import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the program's message boxes during a test, as a user would: each JOptionPane shown is
 * recorded (its text) and answered with the next queued option, or OK/Yes when none is queued.
 * Other windows of a given class can be handed to an action when they open.
 */
public final class Dialogos {

	public static final List<String> mensagens = Collections.synchronizedList(new ArrayList<>());
	private static final Deque<Integer> respostas = new ArrayDeque<>();
	private static final Deque<String> entradas = new ArrayDeque<>();
	private static final List<Object[]> acoes = new ArrayList<>();

	static {
		Thread t = new Thread(Dialogos::vigiar, "dialogos-teste");
		t.setDaemon(true);
		t.start();
	}

	private Dialogos() {
	}

	/** Clears the recorded messages and queued answers. */
	public static synchronized void limpar() {
		mensagens.clear();
		respostas.clear();
		entradas.clear();
		acoes.clear();
	}

	/** Queues answers (JOptionPane.YES_OPTION, NO_OPTION...) for the next option boxes. */
	public static synchronized void responder(Integer... opcoes) {
		Collections.addAll(respostas, opcoes);
	}

	/** Queues the texts typed into the next input boxes. */
	public static synchronized void digitar(String... textos) {
		Collections.addAll(entradas, textos);
	}

	/** Runs the action (on the Swing thread) on each window of that class that opens. */
	public static synchronized <T extends Window> void aoAbrir(Class<T> tipo, Consumer<T> acao) {
		acoes.add(new Object[]{tipo, acao});
	}

	public static boolean houve(String trecho) {
		synchronized (mensagens) {
			return mensagens.stream().anyMatch(m -> m.contains(trecho));
		}
	}

	private static final List<Window> vistos = new ArrayList<>();
	/** Boxes seen once: answered on the next pass, after their own componentShown reset their value. */
	private static final List<Window> novos = new ArrayList<>();

	@SuppressWarnings("unchecked")
	private static void vigiar() {
		while (true) {
			try {
				Thread.sleep(40);
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows()) {
						if (!w.isShowing() || vistos.contains(w)) {
							continue;
						}
						if (!novos.remove(w)) {
							novos.add(w);
							continue;
						}
						JOptionPane painel = w instanceof JDialog ? achar(((JDialog) w).getContentPane()) : null;
						if (painel != null) {
							vistos.add(w);
							mensagens.add(String.valueOf(painel.getMessage()));
							Integer r;
							synchronized (Dialogos.class) {
								r = respostas.poll();
								if (painel.getWantsInput()) {
									painel.setInputValue(entradas.poll());
								}
							}
							Object[] opcoes = painel.getOptions();
							int resposta = r == null ? JOptionPane.YES_OPTION : r;
							painel.setValue(opcoes != null ? opcoes[resposta] : Integer.valueOf(resposta));
							continue;
						}
						synchronized (Dialogos.class) {
							for (Object[] a : acoes) {
								if (((Class<?>) a[0]).isInstance(w)) {
									vistos.add(w);
									((Consumer<Window>) a[1]).accept(w);
								}
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static JOptionPane achar(java.awt.Container c) {
		for (java.awt.Component f : c.getComponents()) {
			if (f instanceof JOptionPane) {
				return (JOptionPane) f;
			}
			if (f instanceof java.awt.Container) {
				JOptionPane p = achar((java.awt.Container) f);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}
}
