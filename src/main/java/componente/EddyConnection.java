package componente;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A JDBC connection of the program. commit() does nothing while auto-commit is on, since every
 * statement then persists by itself.
 */
public interface EddyConnection extends Connection {

	EddyStatement createEddyStatement() throws SQLException;
}
