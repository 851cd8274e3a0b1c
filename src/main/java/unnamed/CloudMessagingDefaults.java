/*
 * Supplies cloud messaging's executors, each wrapped so callers cannot cast it back and resize it.
 * The plain executor runs tasks one at a time in submission order on at most one thread, which
 * ends when idle. The scheduled executor keeps the requested number of core threads.
 */
package unnamed;

import com.google.android.gms.internal.cloudmessaging.zzb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The executors cloud messaging runs on (zza's default zzb): one thread each, the plain one ending
 * after a minute idle. The priority argument is not used.
 */
public final class CloudMessagingDefaults implements zzb {
    public CloudMessagingDefaults(Void unused) {
    }

    @Override
    public ExecutorService zza(ThreadFactory threadFactory, int priority) {
        // A core and maximum size of 1 with an unbounded queue means tasks never run in parallel
        // and submissions never get rejected.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        // After 60 idle seconds the single thread ends, and the next task starts a new thread from
        // threadFactory.
        executor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(executor);
    }

    @Override
    public ScheduledExecutorService zza(int corePoolSize, ThreadFactory threadFactory, int priority) {
        return Executors.unconfigurableScheduledExecutorService(
                Executors.newScheduledThreadPool(corePoolSize, threadFactory));
    }
}
