/* Host platform stand-in: one open transaction; its statements share a connection, committed on close unless marked for rollback. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Consumer;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {

    private final Consumer<TXHandle> onClose;
    private final TXHandle outer;
    private Connection connection;
    private boolean rollback;

    TXHandle(Consumer<TXHandle> onClose) {
        this.onClose = onClose;
        this.outer = null;
    }

    /** A handle joining an open transaction: it shares its connection and its rollback mark, and closing it ends nothing. */
    TXHandle(TXHandle outer) {
        this.onClose = handle -> { };
        this.outer = outer;
    }

    public Connection connection() throws SQLException {
        if (outer != null) {
            return outer.connection();
        }
        if (connection == null) {
            connection = DB.open();
            connection.setAutoCommit(false);
        }
        return connection;
    }

    public void markRollback() {
        if (outer != null) {
            outer.markRollback();
        }
        rollback = true;
    }

    @Override
    public void close() {
        onClose.accept(this);
        if (outer != null || connection == null) {
            return;
        }
        try (Connection conn = connection) {
            if (rollback) {
                conn.rollback();
            } else {
                conn.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
