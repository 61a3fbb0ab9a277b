/* Host platform stand-in: transaction scopes of the current thread, over the embedded database of DB. */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {

    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    /** Opens a transaction of its own, committed or rolled back when its handle closes. */
    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(OPEN.get()::remove);
        OPEN.get().push(handle);
        return handle;
    }

    /** Joins the transaction open on this thread, or opens one when there is none. */
    public static TXHandle required() {
        TXHandle outer = current();
        return outer == null ? requiresNew() : new TXHandle(outer);
    }

    /** The innermost transaction open on this thread, or null. */
    public static TXHandle current() {
        return OPEN.get().peek();
    }
}
