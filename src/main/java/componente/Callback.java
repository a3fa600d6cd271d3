package componente;

/**
 * Action handed to a screen or form, run when it closes or finishes.
 */
public interface Callback {

	void acao();
}
