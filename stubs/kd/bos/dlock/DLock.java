/* Host platform stand-in: a named lock held in-process; a held lock refuses a second tryLock until closed. */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DLock implements AutoCloseable {

    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();

    private final Semaphore semaphore;
    private boolean held;

    private DLock(String key) {
        this.semaphore = LOCKS.computeIfAbsent(key, k -> new Semaphore(1));
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Waits until the lock is free and takes it. */
    public void lock() {
        semaphore.acquireUninterruptibly();
        held = true;
    }

    /** Gives the lock back if this handle holds it. */
    public void unlock() {
        close();
    }

    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    /** Takes the lock if it is free, without waiting. */
    public boolean tryLock() {
        return tryLock(0);
    }

    /** Waits up to the given milliseconds for the lock. */
    public boolean tryLock(long waitMillis) {
        try {
            held = semaphore.tryAcquire(waitMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return held;
    }

    @Override
    public void close() {
        if (held) {
            held = false;
            semaphore.release();
        }
    }
}
