/*
 * Runs submitted Runnables on one shared cached thread pool, which makes a new thread only when no
 * idle thread is free. Each thread is named paysdk-task-N, with N counting up from 1, and is a
 * daemon so it never keeps the process alive.
 */
package cn.uc.paysdk.lib.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在后台线程执行任务 (授权、下单、查询、上报等). 结果由调用方自己抛回主线程.
 */
public class TaskRunner {

	private static final AtomicInteger threadCount = new AtomicInteger();

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "paysdk-task-" + threadCount.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
