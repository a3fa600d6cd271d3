/*
 * A non-modal dialog showing a label and a progress bar. The bar's range is set by the constructor
 * and can be changed later with setMinProgress and setMaxProgress. Callers move the bar with
 * setProgress and change the text through getLabel.
 */
package eddydata.modelo.janela;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Non-modal dialog with a label and a progress bar.
 */
public class DlgProgresso extends JDialog {

	private final JLabel label = new JLabel("Aguarde...");
	private final JProgressBar barra = new JProgressBar();

	public DlgProgresso(Frame pai) {
		// With both bounds 0, the bar has no range until setMaxProgress is called.
		this(pai, 0, 0);
	}

	public DlgProgresso(Frame pai, int minimo, int maximo) {
		super(pai, "Progresso", false);
		barra.setMinimum(minimo);
		barra.setMaximum(maximo);
		barra.setStringPainted(true);
		getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(label, BorderLayout.NORTH);
		add(barra, BorderLayout.CENTER);
		setSize(380, 100);
		setLocationRelativeTo(pai);
	}

	public JLabel getLabel() {
		return label;
	}

	public void setMinProgress(int minimo) {
		barra.setMinimum(minimo);
	}

	public void setMaxProgress(int maximo) {
		barra.setMaximum(maximo);
	}

	public void setProgress(int valor) {
		barra.setValue(valor);
	}
}
