package eddydata.modelo.tabela;

import java.awt.Color;

/**
 * Row colours of a grid being edited.
 */
public final class CorTabela {

	public static final Color CorInsercao = new Color(0, 0, 180);
	public static final Color CorAlteracao = new Color(180, 90, 0);

	private CorTabela() {
	}
}
