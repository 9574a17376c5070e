/*
 * Demonstrates QueueAndRun by pushing 500000 small records from five threads while a handler
 * counts every record it receives. After three seconds it prints the count so far, which includes
 * only batches already handled.
 */
package com.galravio.consumerQ.method;

import com.galravio.consumerQ.function.Consumption;
import com.galravio.consumerQ.function.HandleRun;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class QueueAndRunDemo {
	
	public static void main(String[] args) throws Exception {
		
		final AtomicInteger counter = new AtomicInteger();
		final Consumption queueRun = new QueueAndRun();
		
		queueRun.start("queue", new HandleRun() {
			
			@Override
			public void doRun(List<byte[]> list) {
				
				for (byte[] bytes : list) {
					
					counter.incrementAndGet();
				}
			}
		});
		
		for (int i = 0; i < 5; i ++) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for (int i = 0; i < 100000; i++) {
						queueRun.push(String.valueOf(i).getBytes());
					}
				}
			}).start();
		}

		Thread.sleep(3000);
		System.err.println("获得的个数:" + counter.get());
	}
}
