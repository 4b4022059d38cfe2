/*
 * Holds one process-wide cached pool: idle threads are reused and new ones made on demand, all
 * daemons, so they never keep the JVM alive.
 */
package com.lorbemex.suv.stream;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools
{
    /**
     * Shared pool of daemon threads for frame loops and delayed tasks.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ThreadPools");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPools()
    {
    }
}
