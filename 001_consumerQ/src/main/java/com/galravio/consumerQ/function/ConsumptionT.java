package com.galravio.consumerQ.function;

/**
 * Typed variant of Consumption; records stay in memory, so nothing pushed here reaches disk.
 */
public interface ConsumptionT<T> {
	

	/**
	 * 消费者启动
	 * @param pathName 文件夹名字
	 * @param handleRun 调用处理函数
	 */
	public void start(String pathName, HandleRunT<T> handleRun);
	
	/**
	 * 消费结束
	 */
	public void stop();
	
	/**
	 * 推送数据
	 * @param t
	 * @throws Exception
	 */
	public void push(T t)  throws Exception;
}
