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
            android.os.Process.setThreadPriority(0);

            while (!TaskQueue.getTasks(owner).isEmpty()) {
                Runnable item = (Runnable) TaskQueue.getTasks(owner).get(0);
                TaskQueue.getTasks(owner).remove(0);
                if (item != null) {
                    item.run();
                }
            }

        } catch (Exception e) {
        } finally {

            TaskQueue.clearThread(owner);
        }

    }

}
