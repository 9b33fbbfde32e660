/*
 * Runs a subclass's execute step once per run call, wrapped in onStart, onError and onDone hooks
 * and listener notifications, while tracking a running flag and a separate cancel flag. run sets
 * runState before starting and clears it in finally, so isRunning, isDone, the await methods and
 * get watch one flag from other threads. cancel only sets cancelState; run never checks it, so
 * execute must poll isCancelled to stop early.
 */
package com.elrorio.task;

import com.elrorio.util.StateFlag;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTask
        implements Task
{
    protected final String name;
    protected final StateFlag runState;
    protected final StateFlag cancelState;
    protected final Logger logger;

    /**
     * Volatile so a listener set on another thread is seen by the thread in run; each fire method
     * reads it once into a local, so a concurrent setListener(null) cannot slip between the null
     * check and the call.
     */
    protected volatile TaskListener listener;

    protected AbstractTask(String name)
    {
        this.name = name;
        this.runState = new StateFlag(false);
        this.cancelState = new StateFlag(false);
        this.logger = Logger.getLogger("");
    }

    protected AbstractTask()
    {
        this("");
    }

    public String getName()
    {
        return name;
    }

    public TaskListener getListener()
    {
        return listener;
    }

    public void setListener(TaskListener listener)
    {
        this.listener = listener;
    }

    public boolean isRunning()
    {
        return runState.isSet();
    }

    public boolean awaitStart(long timeout)
    {
        return runState.awaitSet(timeout);
    }

    public void pause()
    {
        runState.waitUntilSet();
    }

    public boolean isDone()
    {
        return runState.isCleared();
    }

    public boolean awaitDone(long timeout)
    {
        return runState.awaitCleared(timeout);
    }

    public void resume()
    {
        runState.waitUntilCleared();
    }

    public void get()
            throws TaskException
    {
        // Each wait is capped at 100 ms, so done or cancel is re-checked even without a notify on
        // runState; interruptions are swallowed and waiting goes on.
        synchronized (runState)
        {
            do
            {
                if (isDone() || isCancelled())
                {
                    break;
                }
                try
                {
                    runState.wait(100);
                }
                catch (Exception e)
                {
                    // keep waiting until done or cancelled
                }
            }
            while (true);

            // Cancellation wins: a task that finished after cancel was called still makes get
            // throw.
            if (isCancelled())
            {
                throw new TaskException();
            }
        }
    }

    public void cancel()
    {
        cancelState.set(true);
    }

    public boolean isCancelled()
    {
        return cancelState.isSet();
    }

    public void resetCancel()
    {
        cancelState.set(false);
    }

    /**
     * Synchronized, so a second run on the same instance blocks until the first returns.
     */
    public synchronized void run()
    {
        runState.set(true);

        try
        {
            onStart();
            fireStarted();

            execute();
        }
        catch (Throwable e)
        {
            logError(e);
            onError(e);
            fireError(e);
        }
        finally
        {
            onDone();
            runState.set(false);
            fireDone();
        }
    }

    protected abstract void execute()
            throws Exception;

    protected void onStart()
    {
        // do nothing
    }

    protected void onError(Throwable e)
    {
        // do nothing
    }

    protected void onDone()
    {
        // do nothing
    }

    protected void fireStarted()
    {
        TaskListener listener = this.listener;
        if (listener == null)
        {
            return;
        }
        listener.taskStarted(this);
    }

    protected void fireError(Throwable e)
    {
        TaskListener listener = this.listener;
        if (listener == null)
        {
            return;
        }
        listener.taskFailed(this, e);
    }

    protected void fireDone()
    {
        TaskListener listener = this.listener;
        if (listener == null)
        {
            return;
        }
        listener.taskFinished(this);
    }

    protected void logError(Throwable e)
    {
        if (!logger.isLoggable(Level.FINE))
        {
            return;
        }
        logger.log(Level.FINE, "", e);
    }
}
