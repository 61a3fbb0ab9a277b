/* Host platform stand-in: runs background work on an in-process executor, carrying the caller's request context. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;

public class ThreadPools {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "thread-pools");
        t.setDaemon(true);
        return t;
    });

    /**
     * A named pool of the given size whose tasks run with the request context of the caller of execute.
     * Its threads end a second after they run out of work, so a run ends once the work handed over is done.
     */
    public static ThreadPool newFixedThreadPool(String name, int size) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                r -> new Thread(r, name));
        executor.allowCoreThreadTimeOut(true);
        return task -> {
            RequestContext context = RequestContext.get();
            executor.execute(() -> {
                RequestContext.set(context);
                task.run();
            });
        };
    }

    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        RequestContext context = RequestContext.get();
        EXECUTOR.execute(() -> {
            RequestContext.set(context);
            task.run();
        });
    }
}
