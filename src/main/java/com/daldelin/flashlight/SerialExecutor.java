package com.daldelin.flashlight;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs submitted tasks one after another on the given service. Each new task cancels the oldest
 * still-tracked future.
 */
class SerialExecutor implements Executor {

    final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
    final Queue<Future> tasksFuture = new ArrayDeque<Future>();
    final ExecutorService executorService;
    volatile Runnable active;
    volatile Future longRunningTaskFutur;

    SerialExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public synchronized void execute(final Runnable r) {
        tasks.add(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // cancel(true) interrupts a running task so the new one need not wait behind it. A task
        // cancelled before it started never runs its wrapper's finally, so stopCurrent clears
        // active and the next task is started here.
        stopCurrent();
        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void stopCurrent(){
        longRunningTaskFutur = tasksFuture.poll();
        if(longRunningTaskFutur != null && longRunningTaskFutur.cancel(true))
            active = null;
    }

    protected synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            tasksFuture.add(executorService.submit(active));
        }
    }
}
