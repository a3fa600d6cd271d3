/*
 * A DefaultListModel of Object that adds nothing of its own.
 */
package componente;

import javax.swing.DefaultListModel;

public class EddyListModel extends DefaultListModel<Object> {
}
