/*
 * Lazily creates one shared wrapper around a fixed pool of three worker threads. run hands a
 * Runnable to the pool, and tasks beyond three wait in the executor's queue until a thread frees
 * up.
 */
package com.calvora.ztx.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固定大小的线程池单例
 */
public class ThreadPool {

	private static ThreadPool pool;
	private ExecutorService mThreadPool;
	private List<Runnable> mTasks;

	private ThreadPool() {
		init();
	}

	public static ThreadPool getInstance() {
		if (pool == null) {
			synchronized (ThreadPool.class) {
				// Checked again under the class lock, so two threads that both saw null create
				// only one pool.
				if (pool == null) {
					pool = new ThreadPool();
				}
			}
		}
		return pool;
	}

	private void init() {
		mThreadPool = Executors.newFixedThreadPool(3);
		mTasks = Collections.synchronizedList(new LinkedList<Runnable>());
	}

	public void run(Runnable r) {
		mThreadPool.execute(r);
	}

	private void addTask(Runnable r) {
		mTasks.add(r);
	}

	private synchronized Runnable getTask() {
		return mTasks.remove(0);
	}

}
