/*
 * Runs a pool of worker threads that take batches of byte records from a disk-backed
 * ConsumptionQueue and pass them to the caller's HandleRun. start builds the queue and the
 * workers, then a checker thread that about once a minute compares the number of queued block
 * files with the previous check and adds workers when the backlog grows. push feeds the queue;
 * stop clears the shared isRun flag that every loop tests and interrupts the workers.
 */
package com.galravio.consumerQ.method;

import com.galravio.consumerQ.function.ConsumerQueue;
import com.galravio.consumerQ.function.Consumption;
import com.galravio.consumerQ.function.HandleRun;

import java.util.LinkedList;
import java.util.List;

/**
 * 队列及运行器
 *
 */
public class QueueAndRun implements Consumption{
	
	private ConsumerQueue consumptionQueue;
	
	/**
	 * 线程开启个数
	 */
	private int runCount = 5;
	
	/**
	 * 每次读取的数量
	 */
	private int runPop = 20;
	
	/**
	 * 并发执行个数
	 */
	private int runMaxCount = 50;
	
	/**
	 * 线程数组
	 */
	private List<Thread> threadList = new LinkedList<Thread>();
	
	/**
	 * 运行
	 */
	private HandleRun handleRun;
	
	/**
	 * 系统状态检测线程
	 */
	private Thread checkThread;
	
	/**
	 * 线程运行
	 */
	private volatile boolean isRun = true;
	
	/**
	 * 记录上一次执行的队列条数
	 */
	private volatile int lastFileSize = 0;
	
	private final int ONE_MIN = 1000 * 60;
	
	private String fileName;
	
	public QueueAndRun() {

	}
	
	/**
	 * Non-positive arguments keep the defaults of 5 threads, 20 records per read and at most 50
	 * threads.
	 */
	public QueueAndRun(int runCount, int runPop, int runMaxCount) {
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
	
	@Override
	public void start(String pathName, HandleRun handleRun) {
		this.handleRun = handleRun;
		this.fileName = pathName;
		this.consumptionQueue = new ConsumptionQueue();
		this.consumptionQueue.start(pathName);

		for(int i = 0; i < runCount; i ++) {
			// Each worker loops until stop, swallowing every exception so a failing handler does
			// not end the thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while(isRun) {
						try {
							doRun();
						}catch(Exception e) {
							//用户主动关闭或处理异常，不用打印信息，线程继续运行
						}
					}
				}
			});
			thread.start();
			threadList.add(thread);
		}
		
		// Baseline file count for the first growth check.
		lastFileSize = this.consumptionQueue.size();
		//启动动态维护的线程
		this.checkThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				int wait = 0;
				while(isRun) {
					try {
						// Subtracting the time the last check took keeps checks about one minute
						// apart, e.g. a 30 ms check gives a 59970 ms sleep.
						Thread.sleep(ONE_MIN - wait);
						wait = checkRunSystem();
					}catch(InterruptedException e) {
						//系统主动中断，不用打印信息
					}
				}
			}
		});
		checkThread.start();
	}
	
	/**
	 * 线程执行
	 * @throws InterruptedException 
	 */
	private void doRun() throws InterruptedException {
		//獲取数据，然后开始执行
		List<byte[]>read = consumptionQueue.read(this.runPop);
		// An empty read sleeps one second so idle workers do not keep taking the lock.
		if(read == null || read.isEmpty()) {
			Thread.sleep(1000);
			return;
		}
		this.handleRun.doRun(read);
	}

	/**
	 * 动态维护执行线程
	 */
	private int checkRunSystem() {
		
		long t1 = System.currentTimeMillis();
		/**
		 * 维护线程开缩
		 */
		if(this.consumptionQueue != null) {
			int nowSize = this.consumptionQueue.size();
			//数据上一次保存量超过上一次15，则开启新的线程
			int value = nowSize - this.lastFileSize;
			// Adds runCount/2 threads when more than 15 new block files appeared since the last
			// check, never going past runMaxCount.
			if(value > 15) {
				//开启新线程
				int open = Math.min(this.runCount / 2, this.runMaxCount - this.runCount);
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
			//更新当前的文件大小
			this.lastFileSize = nowSize;
			
		}
		System.err.println("当前:" + this.fileName + "线程个数为:" + this.threadList.size());
		return (int)(System.currentTimeMillis() - t1);
	}
	
	@Override
	public void stop() {
		// The checker is not interrupted; it leaves its loop after its current sleep.
		this.isRun = false;
		if(this.threadList != null && !this.threadList.isEmpty()) {
			for(Thread thread : this.threadList) {
				thread.interrupt();
			}
		}
	}

	@Override
	public void push(byte[] bytes) {
		this.consumptionQueue.push(bytes);
	}

}
