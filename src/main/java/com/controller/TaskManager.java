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
        while (!queue.isEmpty()) {
            try {
                QueuedTask queuedTask = queue.poll();
                if (queuedTask != null) {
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
