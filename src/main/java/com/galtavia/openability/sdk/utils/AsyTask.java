/*
 * Runs a Task either inline or on a new thread; in async mode taskComplete is posted to the main
 * looper with runTask's result, so it runs on the main thread.
 */
package com.galtavia.openability.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务: runTask在工作线程执行, taskComplete回到主线程
 */
public final class AsyTask {

    private final boolean async;
    private final Task task;

    /**
     * @param async true: 在工作线程执行, false: 在当前线程执行
     * @param task  任务
     */
    public AsyTask(boolean async, Task task) {
        this.async = async;
        this.task = task;
    }

    public void start() {
        // In synchronous mode taskComplete runs right away on the caller's thread, not necessarily
        // the main thread.
        if (!async) {
            task.taskComplete(task.runTask());
            return;
        }
        // The handler is bound to the main looper, so start can be called from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = task.runTask();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.taskComplete(result);
                    }
                });
            }
        }).start();
    }

    public interface Task {
        Object runTask();

        void taskComplete(Object obj);
    }
}
