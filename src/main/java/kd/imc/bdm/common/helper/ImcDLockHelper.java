/*
 * Takes distributed locks for a set of ids under one prefix, in a fixed order, and releases them
 * all if one cannot be had within the wait. Callers keep the returned list and hand it to
 * batchUnlock when done.
 */
package kd.imc.bdm.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;

/**
 * Locks on several records at once.
 */
public class ImcDLockHelper {

    private static final long WAIT_MILLIS = 30_000L;

    /**
     * Takes the lock prefix + id of every id, in id order so that two callers cannot wait on each
     * other; a lock still held by another after the wait releases those taken and fails.
     */
    public static List<DLock> batchLock(String prefix, Collection<?> ids) {
        List<DLock> locks = new ArrayList<>(ids.size());
        // Ids are turned into strings and sorted as strings, so duplicates lock only once and "10"
        // comes before "9".
        for (String id : new TreeSet<>(ids.stream().map(String::valueOf).toList())) {
            DLock lock = DLock.create(prefix + id);
            if (!lock.tryLock(WAIT_MILLIS)) {
                // The lock that failed is not in the list yet, so only the locks already taken are
                // closed.
                batchUnlock(locks);
                throw new KDBizException(String.format("数据正在处理中，请稍后再试：%s", id));
            }
            locks.add(lock);
        }
        return locks;
    }

    public static void batchUnlock(List<DLock> locks) {
        locks.forEach(DLock::close);
    }
}
