package com.galravio.consumerQ.function;

import java.util.List;

/**
 * Contract for a byte-record queue that buffers in memory and spills full blocks to a folder on
 * disk.
 */
public interface ConsumerQueue {

	/**
	 * 启动消费
	 * @param pathName 存在磁盘上的文件夹名字
	 * @return
	 */
	public boolean start(String pathName);
	
	/**
	 * 消费暂停，数据持久化
	 * @return
	 */
	public boolean stop();
	
	/**
	 * 读取指定数量的信息
	 * @param max 读取的数量（但是并不是一定能够读取到）
	 * @return 读到的数据
	 */
	public List<byte[]> read(int max);
	
	/**
	 * 信息生产
	 * @param bytes
	 */
	public void push(byte[] bytes);
	
	/**
	 * 获取当前队列的长度
	 * @return
	 */
	public int size();
	
}
