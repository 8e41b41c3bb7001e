/*
 * Keeps one lazily created manager that owns a cached thread pool and runs submitted Runnable
 * tasks on it. Each task returns a Future for waiting on or cancelling it.
 */
package com.rd.mbservice.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程池管理类<br>
 *
 */
public class MultithreadManager {

    private static MultithreadManager manager;
    //定义一个线程池
    ExecutorService executorService;

    /**
     * A cached pool starts threads on demand and reuses idle ones, with no fixed upper limit on
     * their number.
     */
    private MultithreadManager() {
        //创建一个线程池
        executorService = Executors.newCachedThreadPool();
    }

    public static MultithreadManager getInstance() {
        if (manager == null) {
            manager = new MultithreadManager();
        }

        return manager;
    }

    //在这里提交任务
    public Future submit(Runnable runnable) {
        return executorService.submit(runnable);
    }


}
