package componente;

/**
 * Combo item: the text shown and the key it stands for. Two items are equal when their keys are,
 * so a combo selects its own item from a key alone.
 */
public class CampoValor {

	private final String valor;
	private final String campo;

	public CampoValor() {
		this("", "");
	}

	public CampoValor(String valor, String campo) {
		this.valor = valor;
		this.campo = campo;
	}

	/** The key. */
	public String getCampo() {
		return campo;
	}

	/** The key, as getCampo. */
	public String getId() {
		return campo;
	}

	@Override
	public String toString() {
		return valor == null ? "" : valor;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CampoValor && String.valueOf(campo).equals(String.valueOf(((CampoValor) o).campo));
	}

	@Override
	public int hashCode() {
		return String.valueOf(campo).hashCode();
	}
}
