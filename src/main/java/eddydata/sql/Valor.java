package eddydata.sql;

/**
 * Combo item: a label (alias) and the value it stands for.
 */
public class Valor {

	private String alias;
	private Object valor;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Object getValor() {
		return valor;
	}

	public void setValor(Object valor) {
		this.valor = valor;
	}

	@Override
	public String toString() {
		return alias;
	}
}
