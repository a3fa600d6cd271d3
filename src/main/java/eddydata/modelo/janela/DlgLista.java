/*
 * Shows the model's items in a scrolling list with the first one selected and reports a single
 * answer through the callback. OK, the Enter key (OK is the default button) and a double click
 * report the selected index. Cancelar and the window's close box report -1. Every path goes
 * through responder, which calls the callback and then disposes the dialog.
 */
package eddydata.modelo.janela;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * Picker: lists the items and calls back with the chosen index, or -1 when closed without a
 * choice.
 */
public class DlgLista extends JDialog {

	public interface Callback {

		void acao(int indice);
	}

	private final JList lista;
	private boolean respondido;

	public DlgLista(Frame pai, boolean modal, ListModel modelo, final Callback callback, String titulo) {
		super(pai, titulo, modal);
		lista = new JList(modelo);
		lista.setSelectedIndex(0);
		JButton ok = new JButton("OK");
		JButton cancelar = new JButton("Cancelar");
		ok.addActionListener(e -> responder(callback, lista.getSelectedIndex()));
		cancelar.addActionListener(e -> responder(callback, -1));
		lista.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					responder(callback, lista.getSelectedIndex());
				}
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				responder(callback, -1);
			}
		});
		JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		botoes.add(ok);
		botoes.add(cancelar);
		add(new JScrollPane(lista), BorderLayout.CENTER);
		add(botoes, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		setSize(420, 300);
		setLocationRelativeTo(pai);
	}

	/**
	 * respondido limits the callback to one call per dialog, even if a second event arrives after
	 * the first answer. dispose runs on every call.
	 */
	private void responder(Callback callback, int indice) {
		if (!respondido) {
			respondido = true;
			callback.acao(indice);
		}
		dispose();
	}
}
