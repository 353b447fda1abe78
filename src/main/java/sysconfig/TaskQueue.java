/*
 * Runs submitted Runnables one at a time, in the order they were submitted, on a single background
 * thread. enqueue starts that thread when none is running, and TaskRunner clears it when the list
 * is empty.
 */
package sysconfig;

import java.util.LinkedList;

/**
 * 任务队列
 */
public final class TaskQueue {

    public static TaskQueue instance = new TaskQueue();

    public LinkedList<Runnable> tasks = new LinkedList<>();

    public Thread worker = null;

    public static LinkedList<Runnable> getTasks(TaskQueue queue) {
        return queue.tasks;
    }

    public static TaskQueue getInstance() {
        return instance;
    }

    public static Thread clearThread(TaskQueue queue) {
        queue.worker = null;
        return null;
    }

    /**
     * Synchronized on the same lock as the runner's empty check, so a task added just as the
     * runner finds the list empty is either taken by that runner or starts a new worker.
     */
    public final synchronized void enqueue(Runnable runnable) {
        this.tasks.add(runnable);
        if (this.worker == null) {
            this.worker = new Thread(new TaskRunner(this));
            this.worker.start();
        }
    }
}
