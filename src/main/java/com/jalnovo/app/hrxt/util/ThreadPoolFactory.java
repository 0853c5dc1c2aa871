/*
 * Wraps one eagerly created, shared cached thread pool. execute hands each task to an idle pooled
 * thread, or to a new one when none is free.
 */
package com.jalnovo.app.hrxt.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: 线程池单例
 */
public class ThreadPoolFactory {
    private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();
    private ExecutorService threadPool;
    public static ThreadPoolFactory getInstance() {
        return ourInstance;
    }

    private ThreadPoolFactory() {
        threadPool = Executors.newCachedThreadPool();
    }

    public void execute(Runnable run){
        threadPool.execute(run);
    }
}
