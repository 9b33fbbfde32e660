package com.elrorio.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AbstractTaskTest {

    /** A task that runs until released, then throws the given failure if any. */
    private static final class GatedTask extends AbstractTask {
        final CountDownLatch release = new CountDownLatch(1);
        final Exception failure;

        GatedTask(Exception failure) {
            super("gated");
            this.failure = failure;
        }

        @Override
        protected void execute() throws Exception {
            assertTrue(release.await(10, TimeUnit.SECONDS));
            if (failure != null) {
                throw failure;
            }
        }
    }

    /** Records each listener call in order. */
    private static final class RecordingListener implements TaskListener {
        final List<Object> events = new CopyOnWriteArrayList<Object>();

        public void taskStarted(AbstractTask task) {
            events.add("started");
        }

        public void taskFailed(AbstractTask task, Throwable cause) {
            events.add(cause);
        }

        public void taskFinished(AbstractTask task) {
            events.add("finished");
        }
    }

    private static Thread start(AbstractTask task) {
        Thread thread = new Thread(task, "task-under-test");
        thread.start();
        return thread;
    }

    @Test
    void runsOnAThreadAndGetReturnsWhenDone() throws Exception {
        GatedTask task = new GatedTask(null);
        RecordingListener listener = new RecordingListener();
        task.setListener(listener);
        Thread thread = start(task);

        assertTrue(task.awaitStart(5000));
        assertTrue(task.isRunning());
        assertFalse(task.awaitDone(50));
        task.release.countDown();
        task.get();

        assertTrue(task.isDone());
        assertTrue(task.awaitDone(5000));
        thread.join(5000);
        assertEquals(List.of("started", "finished"), listener.events);
    }

    @Test
    void cancelMakesGetThrow() throws Exception {
        GatedTask task = new GatedTask(null);
        Thread thread = start(task);
        assertTrue(task.awaitStart(5000));

        task.cancel();
        assertTrue(task.isCancelled());
        assertThrows(TaskException.class, task::get);

        task.release.countDown();
        assertTrue(task.awaitDone(5000));
        thread.join(5000);
    }

    @Test
    void failureOfExecuteReachesTheListener() throws Exception {
        Exception failure = new Exception("boom");
        GatedTask task = new GatedTask(failure);
        RecordingListener listener = new RecordingListener();
        task.setListener(listener);
        Thread thread = start(task);
        assertTrue(task.awaitStart(5000));

        task.release.countDown();
        task.get();
        thread.join(5000);

        assertEquals(3, listener.events.size());
        assertEquals("started", listener.events.get(0));
        assertSame(failure, listener.events.get(1));
        assertEquals("finished", listener.events.get(2));
    }
}
