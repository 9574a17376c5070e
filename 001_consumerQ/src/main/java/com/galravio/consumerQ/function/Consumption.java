package com.galravio.consumerQ.function;

/**
 * Runs a background consumer that hands batches of raw byte records to a HandleRun callback.
 */
public interface Consumption {
	
	/**
	 * 消费者启动
	 * @param pathName 文件夹名字
	 * @param handleRun 调用处理函数
	 */
	public void start(String pathName, HandleRun handleRun);
	
	/**
	 * 消费结束
	 */
	public void stop();

	/**
	 * 推送
	 * @param bytes
	 */
	public void push(byte[] bytes);
}
