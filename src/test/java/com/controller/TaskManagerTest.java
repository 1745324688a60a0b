/*
 * Checks that tasks handed to the task manager's queue run one at a time in enqueue order, each
 * only after its own delay has passed. It also checks that a task enqueued after the worker has
 * ended is still run. Each task records its tag, delay and uptime into thread-safe lists that the
 * test thread polls.
 */
package com.controller;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void queuedTasksRunInOrderEachAfterItsDelay() throws Exception {
        // Copy-on-write lists are used because the task writes on the worker thread while the test
        // thread reads sizes and contents.
        List<String> calls = new CopyOnWriteArrayList<>();
        List<Long> times = new CopyOnWriteArrayList<>();
        TaskManager.Task task = (tag, delayMillis) -> {
            calls.add(tag + ":" + delayMillis);
            times.add(SystemClock.uptimeMillis());
        };
        long start = SystemClock.uptimeMillis();
        TaskManager.enqueue(new TaskManager.QueuedTask(task, "a", 300));
        TaskManager.enqueue(new TaskManager.QueuedTask(task, "b", 0));
        TaskManager.enqueue(new TaskManager.QueuedTask(task, "c", 200));
        waitFor(calls, 3);
        assertEquals("[a:300, b:0, c:200]", calls.toString());
        // The delay counts from when a task's turn comes, not from enqueue time: b runs right
        // after a, so c at 200 ms is measured from b, e.g. b at 310 ms means c no earlier than 510
        // ms.
        assertTrue(times.get(0) - start >= 300);
        assertTrue(times.get(2) - times.get(1) >= 200);

        // the worker has ended once its queue ran dry: a later task starts a new one
        TaskManager.getInstance().join(5000);
        TaskManager.enqueue(new TaskManager.QueuedTask(task, "d", 0));
        waitFor(calls, 4);
        assertEquals("d:0", calls.get(3));
    }

    /**
     * Polls every 20 ms for up to 250 rounds, about 5 seconds in all. On timeout it returns
     * quietly, so the assertion that follows reports the failure.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 250 && list.size() < size; i++) {
            Thread.sleep(20);
        }
    }
}
