/* Host platform stand-in: a named pool of background threads (made by ThreadPools). */
package kd.bos.threads;

public interface ThreadPool {

    void execute(Runnable task);
}
