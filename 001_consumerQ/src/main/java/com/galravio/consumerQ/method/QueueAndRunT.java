/*
 * Keeps typed items in a bounded in-memory LinkedBlockingQueue and runs worker threads that take
 * them in batches for a HandleRunT; nothing is written to disk and pathName only names the queue
 * in log lines. Workers poll without blocking and sleep when idle, a checker thread adds workers
 * about every ten minutes when the queue is nearly full, and stop clears isRun and interrupts the
 * workers.
 */
package com.galravio.consumerQ.method;

import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.consumerQ.function.ConsumptionT;
import com.galravio.consumerQ.function.HandleRunT;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueAndRunT<T> implements ConsumptionT<T> {

	/**
	 * Default capacity, and the size the growth check compares against.
	 */
	final int SAVE_NUM = 30000;

	LinkedBlockingQueue<T> queueList;

	private String queueName;
	
	/**
	 * 运行
	 */
	private HandleRunT<T> handleRun;
	
	/**
	 * 系统状态检测线程
	 */
	private Thread checkThread;
	
	/**
	 * 线程数组
	 */
	private List<Thread> threadList = new LinkedList<Thread>();
	
	/**
	 * 线程开启个数
	 */
	private int runCount = 5;
	
	/**
	 * 每次读取的数量
	 */
	private int runPop = 40;
	
	/**
	 * 并发执行个数
	 */
	private int runMaxCount = 20;
	
	/**
	 * 线程运行
	 */
	private boolean isRun = true;
	
	
	private final int TEN_MIN = 1000 * 60 * 10;
	

	public QueueAndRunT() {
		
	}
	
	/**
	 * 构造函数
	 * @param runCount 线程个数
	 * @param runPop 每次获取的数量
	 * @param runMaxCount 并发执行的开启线程数量
	 */
	public QueueAndRunT(int runCount, int runPop, int runMaxCount) {
	
		if(runCount > 0) {
			this.runCount = runCount;
		}
		
		if(runPop > 0) {
			this.runPop = runPop;
		}
		
		if(runMaxCount > 0) {
			this.runMaxCount = runMaxCount;
		}
	}
	
	/**
	 * num sets the queue capacity; push blocks once that many items wait.
	 */
	public void start(String pathName, HandleRunT<T> handleRun, int num) {
		this.queueList = new LinkedBlockingQueue<>(num);
		this.queueName = pathName;
		this.handleRun = handleRun;
		for(int i = 0; i < this.runCount; i ++) {
			
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Workers started here log each exception and keep looping.
					while(isRun) {
						try {
							doRun();
						}catch(Exception e) {
							System.err.println(queueName + "运行错误:" + ExceptionUntil.getErrorStr(e));
						}
					}
				}
			});
			
			thread.start();
			this.threadList.add(thread);
		}
		
		//启动动态维护的线程
		this.checkThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				int wait = 0;
				while(isRun) {
					try {
						// The sleep is shortened by the last check's duration to keep checks about
						// ten minutes apart.
						Thread.sleep(TEN_MIN - wait);
						wait = checkRunSystem();
					}catch(InterruptedException e) {
						//系统主动中断，不用打印信息
					}
				}
			}
		});
		checkThread.start();
	}
	
	private int checkRunSystem() {
		long t1 = System.currentTimeMillis();
		if(this.queueList != null) {
			int now = this.queueList.size();
			int value = now + 1000;
			// Growth starts once at least 29000 items wait, 1000 short of SAVE_NUM; with the
			// defaults runCount goes 5, 7, 10, 15, then 22 because 15 is still under 20.
			if(value >= SAVE_NUM && this.runCount < this.runMaxCount) {
				int open = this.runCount / 2;
				if(open > 0) {
					
					for(int i = 0; i < open; i ++) {
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								while(isRun) {
									try {
										doRun();
									}catch(Exception e) {
										//复活线程，不打印错误信息
									}
								}
							}
						});
						thread.start();
						this.threadList.add(thread);
					}
					
					//更新开启的线程编号
					this.runCount += open; 
				}
			}
		}
		
		int size = this.threadList.size();
		System.err.println(this.queueName + "运行的线程数为:" + size);
		
		return (int)(System.currentTimeMillis() - t1);
	}
	
	private void doRun() throws Exception {
		//獲取数据，然后开始执行
		List<T> read = new LinkedList<T>();
		// poll returns null when the queue is empty, so a batch holds whatever is present, up to
		// runPop items, without waiting.
		for(int i = 0; i < this.runPop; i ++) {
			T item = this.queueList.poll();
			if(item == null) {
				break;
			}
			read.add(item);
		}
		if(!read.isEmpty()) {
			this.handleRun.doRun(read);
		}else {
			// Idle workers pause 300 ms before polling again.
			Thread.sleep(300);
		}
	}

	@Override
	public void start(String pathName, HandleRunT<T> handleRun) {
		start(pathName, handleRun,SAVE_NUM);
	}

	@Override
	public void stop() {
		this.isRun = false;
		if(this.threadList != null && !this.threadList.isEmpty()) {
			for(Thread thread : this.threadList) {
				thread.interrupt();
			}
		}
	}

	@Override
	public void push(T t) throws Exception {
		// Null items are dropped; put waits for space when the queue is at capacity.
		if(t != null) {
			this.queueList.put(t);
		}
	}

}
