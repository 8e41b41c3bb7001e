/*
 * Process-wide singleton around a single-thread executor. Tasks added through it run one at a
 * time, in the order they were submitted.
 */
package com.rd.mbservice.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <b>功能描述</b> :顺序线程池
 */
public class SequenceThreadPool {
	private static final SequenceThreadPool manager = new SequenceThreadPool();
	private ExecutorService service;

	private SequenceThreadPool() {
		service = Executors.newSingleThreadExecutor();
	}

	public static SequenceThreadPool getInstance() {
		return manager;
	}

	public void addTask(Runnable runnable) {
		service.execute(runnable);
	}
}
