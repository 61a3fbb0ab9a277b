/* Host platform stand-in: a query result read row by row. */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;
    private Iterator<Row> cursor;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public boolean hasNext() {
        return cursor().hasNext();
    }

    public Row next() {
        return cursor().next();
    }

    private Iterator<Row> cursor() {
        if (cursor == null) {
            cursor = rows.iterator();
        }
        return cursor;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /**
     * Does nothing here, unlike the platform's DataSet, whose close releases the query's
     * resources.
     */
    @Override
    public void close() {
    }
}
