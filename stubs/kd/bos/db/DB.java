/*
 * Host platform stand-in: raw SQL on an embedded in-memory H2 database (one per JVM), joining the
 * thread's open transaction (TX) if any; the project's schema (db/schema.sql) and the host's own tables
 * the code reads are created at first use.
 * Also hands out ids unique within the JVM.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public class DB {

    private static final String URL = "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1";
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);
    private static boolean created;

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = IDS.incrementAndGet();
        }
        return ids;
    }

    /**
     * route, and algoKey in the queries, are ignored in this stub: every call uses the one
     * embedded H2 database. The platform sends each statement to the database its DBRoute names.
     */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return run(conn -> {
            try (PreparedStatement ps = prepare(conn, sql, params)) {
                return ps.execute();
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return run(conn -> {
            List<Row> rows = new ArrayList<>();
            try (PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        values.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(new Row(values));
                }
            }
            return new DataSet(rows);
        });
    }

    /** A new connection to the embedded database, the schema created on the first. */
    public static synchronized Connection open() throws SQLException {
        Connection conn = DriverManager.getConnection(URL);
        if (!created) {
            try (PreparedStatement ps = conn.prepareStatement("RUNSCRIPT FROM 'classpath:/db/schema.sql'")) {
                ps.execute();
            }
            // The host's product versions (one row per upgrade), empty until a test or the example adds its version.
            try (PreparedStatement ps = conn.prepareStatement("CREATE TABLE IF NOT EXISTS t_bas_industry_version ("
                    + "fproductnumber VARCHAR(100), fversion VARCHAR(50), fupgradetime TIMESTAMP)")) {
                ps.execute();
            }
            created = true;
        }
        return conn;
    }

    private interface Work<T> {
        T apply(Connection conn) throws SQLException;
    }

    private static <T> T run(Work<T> work) {
        TXHandle tx = TX.current();
        try {
            if (tx != null) {
                return work.apply(tx.connection());
            }
            try (Connection conn = open()) {
                return work.apply(conn);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object p = params[i];
            ps.setObject(i + 1, p instanceof Date && !(p instanceof java.sql.Date) ? new Timestamp(((Date) p).getTime()) : p);
        }
    }
}
