/*
 * One eagerly created instance forwards every task to MultithreadManager and keeps no pool or
 * queue of its own.
 */
package com.rd.mbservice.thread;

import com.rd.mbservice.utils.MultithreadManager;

/**
 * 请求线程池：交给MultithreadManager的缓存线程池
 */
public class ThreadPoolManager {

	private static final ThreadPoolManager instance = new ThreadPoolManager();

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		MultithreadManager.getInstance().submit(task);
	}
}
