/*
 * Holds one lock-free queue of Runnables for the server side and one for the client side, each
 * capped at 4096 pending tasks. Enqueue methods may be called from any thread and return false for
 * a null task or a full queue. Drain methods run the queued tasks in order on the calling thread.
 */
package com.zendarel.dbcadditions.network;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/** Bounded task queues for work handed from network code to the server or client thread. */
public final class DBCANetworkTasks {

    private static final int MAX_QUEUED = 4096;

    private static final ConcurrentLinkedQueue<Runnable> SERVER = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<Runnable> CLIENT = new ConcurrentLinkedQueue<>();
    /**
     * Separate counters track queue length because ConcurrentLinkedQueue.size() walks the whole
     * queue.
     */
    private static final AtomicInteger SERVER_SIZE = new AtomicInteger();
    private static final AtomicInteger CLIENT_SIZE = new AtomicInteger();

    private DBCANetworkTasks() {
    }

    public static boolean enqueueServer(Runnable task) {
        return enqueue(SERVER, SERVER_SIZE, task);
    }

    public static boolean enqueueClient(Runnable task) {
        return enqueue(CLIENT, CLIENT_SIZE, task);
    }

    public static void drainServer() {
        drain(SERVER, SERVER_SIZE);
    }

    public static void drainClient() {
        drain(CLIENT, CLIENT_SIZE);
    }

    private static boolean enqueue(ConcurrentLinkedQueue<Runnable> queue,
                                   AtomicInteger size, Runnable task) {
        if (task == null) {
            return false;
        }
        // Reserving a slot before adding keeps concurrent callers from pushing the count past
        // MAX_QUEUED; a caller that overshoots gives its slot back and is refused.
        int next = size.incrementAndGet();
        if (next > MAX_QUEUED) {
            size.decrementAndGet();
            return false;
        }
        queue.add(task);
        return true;
    }

    private static void drain(ConcurrentLinkedQueue<Runnable> queue, AtomicInteger size) {
        int processed = 0;
        Runnable task;
        // One drain runs at most MAX_QUEUED tasks, so tasks enqueued during the drain cannot keep
        // this loop going indefinitely.
        while (processed++ < MAX_QUEUED && (task = queue.poll()) != null) {
            size.decrementAndGet();
            try {
                task.run();
            } catch (Throwable ignored) {
                // A failing task must not stop the remaining tasks from running.
            }
        }
    }
}
