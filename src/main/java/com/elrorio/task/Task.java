package com.elrorio.task;

/**
 * Represents generalized runnable task to do some operations.
 */
public interface Task
        extends Runnable
{

    /**
     * Checks is task is currently running, or not.
     *
     * @return is task running now.
     */
    public boolean isRunning();

    /**
     * Checks is task not running now and is done.
     *
     * @return is task done.
     */
    public boolean isDone();

    /**
     * Cancels current task.
     */
    public void cancel();
}
