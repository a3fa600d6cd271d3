package componente;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A JDBC statement of the program.
 */
public interface EddyStatement extends Statement {

	/** Runs an INSERT and answers the key the database generated for it. */
	Object executeInsertGetValueAutoIncrement(String sql) throws SQLException;
}
