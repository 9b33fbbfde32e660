package com.elrorio.task;

/**
 * Event listener for <code>Task</code> events.
 */
public interface TaskListener
{

    /**
     * Called when task started.
     *
     * @param task started task.
     */
    public void taskStarted(AbstractTask task);

    /**
     * Called when an error occurred in <code>Task</code>.
     *
     * @param task <code>Task</code> that notifies about error.
     */
    public void taskFailed(AbstractTask task, Throwable cause);

    /**
     * Called when task finished work.
     *
     * @param task stopped task.
     */
    public void taskFinished(AbstractTask task);
}
