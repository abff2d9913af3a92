/*
 * Runs tasks on one static pool: one core thread, up to three once the 30-slot queue fills, after
 * which the oldest queued task is dropped.
 */
package com.ralrebex.qgs.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AvatarThreadPoolManager {
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 3,
			20, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(30),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	public static void execute(Runnable task) {
		threadPool.execute(task);
	}


}
