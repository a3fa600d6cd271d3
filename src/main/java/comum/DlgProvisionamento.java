/*
 * A modal dialog with no owner frame that previews or prints one reserve: each button builds a new
 * Relatorio through getRelatorio, which hands the stored tipo and the template path to
 * ModeloAbstratoRelatorio, and calls emitir with the chosen mode. The report takes its header
 * through parametrosRelatorio, which fills the parameter map from the organ and the reserve, and
 * its detail through obterFonteDados, one map per item wrapped in a JRMapCollectionDataSource.
 * Every query runs on Acesso's shared connection with its values bound as parameters.
 */
package comum;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * "Imprimir reserva de dotação": previews or prints one reserve of CONTABIL_RESERVA2, its header
 * and its items, through the template /rpt/ReservaDotacao.jasper.
 */
public class DlgProvisionamento extends JDialog {

	private final Acesso acesso;
	private final String idOrgao;
	private final int idExercicio;
	/**
	 * Kept as text but converted with Integer.valueOf for both queries, so a non-numeric id throws
	 * NumberFormatException when they run.
	 */
	private final String idReserva;
	private final int tipo;

	public DlgProvisionamento(Acesso acesso, String idOrgao, int idExercicio, String idReserva, int tipo) {
		super((java.awt.Frame) null, "Imprimir reserva de dotação", true);
		this.acesso = acesso;
		this.idOrgao = idOrgao;
		this.idExercicio = idExercicio;
		this.idReserva = idReserva;
		this.tipo = tipo;
		JLabel lblTitulo = new JLabel("Reserva de dotação nº " + idReserva + " - " + idExercicio);
		lblTitulo.setFont(new Font("Dialog", Font.BOLD, 12));
		lblTitulo.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JButton btnVisualizar = new JButton("Visualizar", new ImageIcon(getClass().getResource("/img/imprimir_16.png")));
		JButton btnImprimir = new JButton("Imprimir");
		JButton btnFechar = new JButton("Fechar");
		btnVisualizar.addActionListener(e -> emitir(true));
		btnImprimir.addActionListener(e -> emitir(false));
		btnFechar.addActionListener(e -> dispose());
		JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlBotoes.add(btnVisualizar);
		pnlBotoes.add(btnImprimir);
		pnlBotoes.add(btnFechar);
		add(lblTitulo, BorderLayout.CENTER);
		add(pnlBotoes, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	/** true previews, false prints on the default printer. */
	private void emitir(boolean visualizar) {
		try {
			// dispose runs only when emitir returns normally, so a failure leaves the dialog open
			// for another try.
			getRelatorio().emitir(visualizar);
			dispose();
		} catch (Exception e) {
			Util.erro("Falha ao emitir relatório.", e);
		}
	}

	/** The report of the reserve. */
	ModeloAbstratoRelatorio getRelatorio() {
		// Package-visible, and answers a fresh report on every call.
		return new Relatorio();
	}

	/** Header of the reserve as parameters, one row per item. */
	private class Relatorio extends ModeloAbstratoRelatorio {

		Relatorio() {
			super(tipo, "/rpt/ReservaDotacao.jasper");
		}

		@Override
		protected void parametrosRelatorio(Map parametros) {
			EddyDataSource.Query org = acesso.newQuery("SELECT NOME, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = ?", idOrgao);
			// An organ not found leaves orgao and estado out of the map.
			if (org.next()) {
				parametros.put("orgao", org.getString("NOME"));
				parametros.put("estado", org.getString("ESTADO"));
			}
			// The user's login, then today's date as dd/MM/yyyy through parseSqlToBrDate.
			parametros.put("usuarioData", acesso.getUsuario() + " - " + Util.parseSqlToBrDate(new Date()));
			parametros.put("titulo", "RESERVA DE DOTAÇÃO Nº " + idReserva + "/" + idExercicio);
			// Dates as the search screen shows them: the licitation process's, else the reserve's.
			EddyDataSource.Query r = acesso.newQuery("SELECT R.TIPO, R.PROCESSO, R.VL_ADJUDICA,\n"
					+ "COALESCE((SELECT LP.DT_HOMOLOGACAO FROM LICITACAO_PROCESSO LP WHERE LP.PROCESSO = R.PROCESSO), R.DT_ADJUDICA) AS DT_ADJUDICA,\n"
					+ "COALESCE((SELECT LP.DT_CANCELA FROM LICITACAO_PROCESSO LP WHERE LP.PROCESSO = R.PROCESSO), R.DT_CANCELAMENTO) AS DT_CANCELAMENTO\n"
					+ "FROM CONTABIL_RESERVA2 R WHERE R.ID_RESERVA = ?", Integer.valueOf(idReserva));
			if (r.next()) {
				// TIPO goes through text and trim, so a numeric 0 or a padded "0 " both give
				// Preempenho; null or any other value gives Sem Preempenho.
				parametros.put("tipo", "0".equals(Util.extrairStr(r.getString("TIPO")).trim()) ? "Preempenho" : "Sem Preempenho");
				parametros.put("processo", r.getString("PROCESSO"));
				parametros.put("dtAdjudica", r.getDate("DT_ADJUDICA"));
				parametros.put("dtCancelamento", r.getDate("DT_CANCELAMENTO"));
				// Checked through getString because getDouble turns null into 0; a missing amount
				// stays null.
				parametros.put("vlAdjudicaReserva", r.getString("VL_ADJUDICA") == null ? null : r.getDouble("VL_ADJUDICA"));
			}
		}

		@Override
		protected JRDataSource obterFonteDados() {
			List<Map<String, ?>> itens = new ArrayList<>();
			// The LEFT JOINs keep items whose ficha or subelement has no match, with null names; D
			// comes through the ficha's despesa, S from the item's own ID_REGDESPESA.
			EddyDataSource.Query i = acesso.newQuery("SELECT I.DATA, I.ID_FICHA, D.ID_DESPESA, D.NOME, S.ID_DESPESA AS SUB_ID, S.NOME AS SUB_NOME,\n"
					+ "I.VALOR, I.VL_ADJUDICA, I.VL_EMPENHADO, I.ADITAMENTO, I.OBS, I.DATA_ESTORNO\n"
					+ "FROM CONTABIL_RESERVA2_ITEM I\n"
					+ "LEFT JOIN CONTABIL_FICHA_DESPESA F ON F.ID_FICHA = I.ID_FICHA AND F.ID_EXERCICIO = I.ID_EXERCICIO AND F.ID_ORGAO = I.ID_ORGAO\n"
					+ "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n"
					+ "LEFT JOIN CONTABIL_DESPESA S ON S.ID_REGDESPESA = I.ID_REGDESPESA\n"
					+ "WHERE I.ID_RESERVA = ? ORDER BY I.ID_RESERVA_ITEM", Integer.valueOf(idReserva));
			while (i.next()) {
				Map<String, Object> m = new HashMap<>();
				m.put("data", i.getDate("DATA"));
				m.put("ficha", Util.formatarDecimal("000", i.getInt("ID_FICHA")) + " - " + Util.mascarar("#.#.##.##", Util.extrairStr(i.getString("ID_DESPESA")))
						+ " " + Util.extrairStr(i.getString("NOME")));
				// With no literal characters the mask only keeps the first 11 characters; a null
				// SUB_ID leaves subelemento null.
				m.put("subelemento", i.getString("SUB_ID") == null ? null : Util.mascarar("###########", i.getString("SUB_ID")) + " - " + i.getString("SUB_NOME"));
				// Null amounts read as 0 here, unlike vlAdjudicaReserva in the header.
				m.put("valor", i.getDouble("VALOR"));
				m.put("vlAdjudica", i.getDouble("VL_ADJUDICA"));
				m.put("vlEmpenhado", i.getDouble("VL_EMPENHADO"));
				// Only an exact "S" gives Sim; null or anything else gives Não.
				m.put("aditamento", "S".equals(i.getString("ADITAMENTO")) ? "Sim" : "Não");
				m.put("observacao", i.getString("OBS"));
				m.put("dataEstorno", i.getDate("DATA_ESTORNO"));
				itens.add(m);
			}
			return new JRMapCollectionDataSource(itens);
		}
	}
}
