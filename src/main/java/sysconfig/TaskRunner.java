/*
 * Worker loop for TaskQueue: it takes tasks from the head of the shared list one by one until the
 * list is empty, then clears the queue's worker so the next enqueue starts a fresh thread.
 */
package sysconfig;

/**
 * 从队列中取出任务并执行
 */
public final class TaskRunner implements Runnable {

    public final TaskQueue owner;

    public TaskRunner(TaskQueue owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

            while (true) {
                Runnable item;
                synchronized (owner) {
                    // The empty check and the clearing of the worker happen under the queue's
                    // lock, so they cannot interleave with enqueue.
                    if (TaskQueue.getTasks(owner).isEmpty()) {
                        TaskQueue.clearThread(owner);
                        return;
                    }
                    // The task is removed under the lock but run outside it, so enqueue is not
                    // blocked while a long task runs.
                    item = TaskQueue.getTasks(owner).remove(0);
                }
                // An exception from one task is caught here so the tasks after it still run.
                try {
                    if (item != null) {
                        item.run();
                    }
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
        } finally {
            synchronized (owner) {
                // Clears the worker only if it is still this thread, so a newer worker that
                // enqueue started is not reset.
                if (owner.worker == Thread.currentThread()) {
                    TaskQueue.clearThread(owner);
                }
            }
        }

    }

}
