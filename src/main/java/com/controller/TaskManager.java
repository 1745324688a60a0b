/*
 * Runs queued tasks one at a time on a single background thread that exists only while the queue
 * has work. enqueue adds a task and starts a worker if none is alive. The worker polls until
 * isDrained finds the queue empty, clears instance and ends. Both static methods synchronize on
 * the class, the same lock enqueue holds, so an added task is always picked up by a live worker or
 * a new one.
 */
package com.controller;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class TaskManager extends Thread {

    private static final ConcurrentLinkedQueue<QueuedTask> queue = new ConcurrentLinkedQueue<>();

    private static TaskManager instance;

    private TaskManager() {
        super();
    }

    public static TaskManager enqueue(QueuedTask task) {
        if (task != null) {
            synchronized (TaskManager.class) { // 与 isDrained 互斥: 线程要么还会取到这个任务, 要么已让出 instance
                queue.add(task);
                try {
                    TaskManager taskManager = getInstance();
                    if (!taskManager.isAlive()) {
                        taskManager.start();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null || !instance.isAlive()) {
            instance = new TaskManager();
        }
        return instance;
    }

    @Override
    public void run() {
        while (!isDrained()) {
            try {
                QueuedTask queuedTask = queue.poll();
                if (queuedTask != null) {
                    // Each delay is slept on the worker thread before its task runs, so delays add
                    // up. For example, a 1000 ms task followed by a 500 ms task runs the second
                    // about 1500 ms after the first is taken, plus the first task's run time.
                    SystemClock.sleep(queuedTask.delayMillis);
                    Task task = queuedTask.task;
                    if (task != null) {
                        task.call(queuedTask.tag, queuedTask.delayMillis);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // 队列空了就结束本线程, 之后入队的任务由新线程执行
    private static synchronized boolean isDrained() {
        if (queue.isEmpty()) {
            instance = null;
            return true;
        }
        return false;
    }

    public interface Task {

        void call(String tag, long delayMillis);

    }

    public static class QueuedTask {

        public final Task task;

        public final String tag;

        public final long delayMillis;

        public QueuedTask(Task task, String tag, long delayMillis) {
            this.task = task;
            this.delayMillis = delayMillis;
            this.tag = tag;
        }

    }

}
