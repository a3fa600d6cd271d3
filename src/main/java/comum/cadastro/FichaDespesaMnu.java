/*
 * Adds an Opções heading and an Importar PPA link to the side menu of the fichas screen. A click
 * asks for confirmation, then a single INSERT ... SELECT copies the orgao's fichas from the
 * previous exercicio into the current one. On success it runs the callback and then reports how
 * many rows were inserted. The screen can disable the link with desativarImportar.
 */
package comum.cadastro;

import componente.Acesso;
import componente.Callback;
import componente.EddyLinkLabel;
import componente.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Side menu of the fichas screen with "Importar PPA": brings the orgao's fichas of the previous
 * exercicio into this one under the same numbers, skipping numbers already present, then runs the
 * callback.
 */
public class FichaDespesaMnu extends JPanel {

	private final Acesso acesso;
	private final Callback callback;
	private final String id_orgao;
	private final int id_exercicio;
	final EddyLinkLabel labImportar = new EddyLinkLabel();

	public FichaDespesaMnu(Acesso acesso, Callback callback, String id_orgao, int id_exercicio, boolean administrador) {
		this.acesso = acesso;
		this.callback = callback;
		this.id_orgao = id_orgao;
		this.id_exercicio = id_exercicio;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(false);
		JLabel titulo = new JLabel("Opções");
		titulo.setFont(new Font("Dialog", Font.BOLD, 11));
		titulo.setOpaque(true);
		titulo.setBackground(new Color(230, 225, 216));
		titulo.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		// Caps the heading's height so the BoxLayout column does not stretch it.
		titulo.setMaximumSize(new Dimension(Short.MAX_VALUE, titulo.getPreferredSize().height));
		titulo.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(titulo);
		labImportar.setIcon(new ImageIcon(getClass().getResource("/img/icon_pending.gif")));
		labImportar.setText("Importar PPA");
		// The tooltip works out the previous exercicio the same way importar does, as one less
		// than the current one.
		labImportar.setToolTipText("Copia as fichas do exercício " + (id_exercicio - 1) + " cujo número ainda não existe em " + id_exercicio);
		labImportar.setFont(new Font("Dialog", Font.PLAIN, 11));
		labImportar.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		labImportar.setAlignmentX(Component.LEFT_ALIGNMENT);
		labImportar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				importar();
			}
		});
		add(labImportar);
	}

	public void desativarImportar() {
		labImportar.setEnabled(false);
	}

	/**
	 * Copies each ficha of the previous exercicio whose number is free in this one and whose
	 * unidade and projeto exist here (the grid joins on them). The despesa is the row of this
	 * exercicio with the same code.
	 */
	private void importar() {
		int anterior = id_exercicio - 1;
		if (!Util.confirmado("Importar as fichas do exercício " + anterior + " para " + id_exercicio + "?\nAs fichas cujo número já existe em " + id_exercicio + " são mantidas.")) {
			return;
		}
		// Each copied row keeps its ficha number and orgao, takes the current exercicio, and maps
		// its despesa by ID_DESPESA code: the lowest ID_REGDESPESA of the current exercicio with
		// that code is taken, or null if there is none. A source ficha is skipped when its number
		// already exists in the current exercicio, or when its unidade or projeto is missing
		// there.
		String sql = "INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_EXERCICIO, ID_ORGAO, ID_UNIDADE, ID_PROGRAMA, ID_PROJETO, ID_REGDESPESA, ID_APLICACAO, VL_ORCADA, IS_ATIVO)\n"
				+ "SELECT A.ID_FICHA, CAST(? AS INTEGER), A.ID_ORGAO, A.ID_UNIDADE, A.ID_PROGRAMA, A.ID_PROJETO,\n"
				+ "(SELECT MIN(N.ID_REGDESPESA) FROM CONTABIL_DESPESA N INNER JOIN CONTABIL_DESPESA V ON V.ID_DESPESA = N.ID_DESPESA WHERE V.ID_REGDESPESA = A.ID_REGDESPESA AND N.ID_EXERCICIO = ?),\n"
				+ "A.ID_APLICACAO, A.VL_ORCADA, A.IS_ATIVO\n"
				+ "FROM CONTABIL_FICHA_DESPESA A\n"
				+ "WHERE A.ID_EXERCICIO = ? AND A.ID_ORGAO = ?\n"
				+ "AND NOT EXISTS (SELECT 1 FROM CONTABIL_FICHA_DESPESA F WHERE F.ID_FICHA = A.ID_FICHA AND F.ID_EXERCICIO = ? AND F.ID_ORGAO = A.ID_ORGAO)\n"
				+ "AND EXISTS (SELECT 1 FROM CONTABIL_UNIDADE U WHERE U.ID_UNIDADE = A.ID_UNIDADE AND U.ID_EXERCICIO = ?)\n"
				+ "AND EXISTS (SELECT 1 FROM CONTABIL_PROJETO P WHERE P.ID_PROJETO = A.ID_PROJETO AND P.ID_EXERCICIO = ? AND P.ID_ORGAO = A.ID_ORGAO)";
		int importadas;
		try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
			// The seven parameters, in order: the new exercicio written to the copy, the exercicio
			// used to find the despesa, the source exercicio, the orgao, and then the current
			// exercicio for the NOT EXISTS check and for both EXISTS checks.
			ps.setInt(1, id_exercicio);
			ps.setInt(2, id_exercicio);
			ps.setInt(3, anterior);
			ps.setString(4, id_orgao);
			ps.setInt(5, id_exercicio);
			ps.setInt(6, id_exercicio);
			ps.setInt(7, id_exercicio);
			// executeUpdate returns the number of rows inserted, so fichas left out by the filters
			// are not counted.
			importadas = ps.executeUpdate();
		} catch (SQLException e) {
			Util.erro("Falha ao importar as fichas.", e);
			// On failure the callback is not run and no count is shown.
			return;
		}
		if (callback != null) {
			// The callback runs before the message, so the screen can refresh before the count
			// appears.
			callback.acao();
		}
		Util.mensagemInformacao(importadas + " ficha(s) importada(s) do exercício " + anterior + ".");
	}
}
