/*
 * Side panel for the reservation screen with three link labels: print, estorno and import of
 * empenho values. Print reads the key of the row selected in the owning ReservaDotacao2 and opens
 * DlgProvisionamento for it. Estorno asks for confirmation and then calls fazerEstorno on that
 * same screen. Import opens DlgCopiarValorEmpenho for the organ and exercise. Estorno and import
 * are visible only to three fixed logins, and print is always shown.
 */
package comum.cadastro.reservadotacao2;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import comum.DlgCopiarValorEmpenho;
import comum.DlgProvisionamento;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

public class ReservaDotacao2Mnu extends JPanel {

	private Acesso acesso;
	private String idOrgao;
	private int idExercicio;
	private ReservaDotacao2 reservaDotacao2;
	/**
	 * Reservation type handed to both dialogs; ReservaDotacao2 builds this menu with 2.
	 */
	private int tipo;

	public ReservaDotacao2Mnu(Acesso acesso, String idOrgao, int idExercicio, int tipo, ReservaDotacao2 reservaDotacao2) {
		initComponents();
		this.acesso = acesso;
		this.idOrgao = idOrgao;
		this.idExercicio = idExercicio;
		this.tipo = tipo;
		this.reservaDotacao2 = reservaDotacao2;
		// Estorno and import are shown only to the logins ADMIN, SUPERVISOR and the third one.
		if (!acesso.getUsuario().equals("ADMIN") && (!acesso.getUsuario().equals("SUPERVISOR")) && (!acesso.getUsuario().equals("EDDYDATA"))) {
			labEstorno.setVisible(false);
		}else{
			labEstorno.setVisible(true);
		}
		// Uses the same login test as above, so the estorno and import links are always shown or
		// hidden together.
		if (!acesso.getUsuario().equals("ADMIN") && (!acesso.getUsuario().equals("SUPERVISOR")) && (!acesso.getUsuario().equals("EDDYDATA"))) {
			labImportarEmp.setVisible(false);
		}else{
			labImportarEmp.setVisible(true);
		}
	}

	/**
	 * Builds the "Opções" header bar and stacks print, estorno and import below it, in that order,
	 * with the labels keeping their preferred size.
	 */
	private void initComponents() {
		jPanel9 = new JPanel();
		jLabel6 = new JLabel();
		labEstorno = new EddyLinkLabel();
		labImprimir = new EddyLinkLabel();
		labImportarEmp = new EddyLinkLabel();


		jPanel9.setBackground(new Color(230, 225, 216));
		jLabel6.setFont(new Font("Dialog", Font.BOLD, 11));
		jLabel6.setText("Opções");

		org.jdesktop.layout.GroupLayout jPanel9Layout = new org.jdesktop.layout.GroupLayout(jPanel9);
		jPanel9.setLayout(jPanel9Layout);
		// The container gap of 146 after the header text sets a minimum width for the header bar.
		jPanel9Layout.setHorizontalGroup(
				jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(jPanel9Layout.createSequentialGroup()
								.add(jLabel6)
								.addContainerGap(146, Short.MAX_VALUE))
		);
		jPanel9Layout.setVerticalGroup(
				jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
		);

		// Icons come from the classpath, so each image must be present under /img.
		labEstorno.setIcon(new ImageIcon(getClass().getResource("/img/icon_pending.gif")));     // NOI18N
		labEstorno.setText("Fazer Estorno");
		labEstorno.setToolTipText("Fazer estorno caso a reserva não tenha sido gasta");
		labEstorno.setFont(new Font("Dialog", Font.PLAIN, 11));
		// The listener forwards to a named method, keeping the action logic out of the layout
		// code.
		labEstorno.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				labEstornoMouseClicked(evt);
			}
		});
		labImprimir.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_16.png")));     // NOI18N
		labImprimir.setText("Imprimir reserva de dotação");
		labImprimir.setFont(new Font("Dialog", Font.PLAIN, 11));
		labImprimir.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labImprimirMouseClicked(evt);
			}
		});

		labImportarEmp.setIcon(new ImageIcon(getClass().getResource("/img/icon_pending.gif")));     // NOI18N
		labImportarEmp.setText("Importar Valor Empenho");
		labImportarEmp.setToolTipText("Fazer estorno caso a reserva não tenha sido gasta");
		labImportarEmp.setFont(new Font("Dialog", Font.PLAIN, 11));
		labImportarEmp.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				labImportarEmpMouseClicked(evt);
			}
		});
		// The header spans the full width, and the links are indented by a container gap.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
						.add(GroupLayout.TRAILING, jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(layout.createSequentialGroup()
								.addContainerGap()
								.add(layout.createParallelGroup(GroupLayout.LEADING)
										.add(labImprimir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(labEstorno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(labImportarEmp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
								.add(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(18, 18, 18)
								.add(labImprimir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
								.add(labEstorno, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
								.add(labImportarEmp, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(86, Short.MAX_VALUE))
		);
	}

	private void labEstornoMouseClicked(MouseEvent evt) {
		// Estorno writes to the database for every qualifying item of the year, so it runs only
		// after the user confirms.
		if (Util.confirmado("Deseja fazer estorno das reservas que não foram gastas?")){
			reservaDotacao2.fazerEstorno();
		};
	}

	private void labImprimirMouseClicked(MouseEvent evt) {
		// The selection is taken from the owning grid, so printing follows whatever row is
		// highlighted there.
		String[] chave = reservaDotacao2.getChaveSelecao();
		if (chave == null) {
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		} else {
            // chave[0] is the reservation id, the single primary key column of the grid.
            DlgProvisionamento dlg = new DlgProvisionamento(acesso, idOrgao, idExercicio, chave[0], tipo);
            dlg.setVisible(true);
		}
	}

	private void labImportarEmpMouseClicked(MouseEvent evt) {
		// The import does not depend on the grid selection; it works on the whole organ and
		// exercise.
		DlgCopiarValorEmpenho dlg_cop = new DlgCopiarValorEmpenho(acesso, idOrgao, idExercicio, tipo);
		dlg_cop.setVisible(true);
	}

	private JLabel jLabel6;
	private JPanel jPanel9;
	private EddyLinkLabel labEstorno;
	private EddyLinkLabel labImprimir;
	private EddyLinkLabel labImportarEmp;

}
