package co.garrebex.fluttv.service.firetv.debound;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs only the most recent task per key once its delay passes without a newer call for that key.
 */
public class Debouncer {
    /**
     * A single thread runs every scheduled task, so tasks never run at the same time.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final ConcurrentHashMap<Object, Future<?>> delayedMap = new ConcurrentHashMap<Object, Future<?>>();

    public Debouncer() {
    }

    private void runAndRemoveDelayed(Runnable r, Object key, AtomicReference<Future<?>> self) {
        try {
            r.run();
        } finally {
            // The finally block clears the entry even if the task throws. Only this task's own
            // entry is cleared, not a newer task's stored for the same key meanwhile.
            delayedMap.remove(key, self.get());
        }
    }

    public void debounce(Object key, Runnable runnable, long delay, TimeUnit unit){
        AtomicReference<Future<?>> self = new AtomicReference<>();
        self.set(scheduler.schedule(() ->runAndRemoveDelayed(runnable, key, self),delay, unit));
        Future<?> prev = delayedMap.put(key, self.get());
        if(prev!=null){
            // Cancels the older pending task for this key and interrupts it if it has already
            // started.
            prev.cancel(true);
        }
    }

    public void shutdown(){
        // Pending tasks are dropped and never run.
        scheduler.shutdownNow();
    }
}
