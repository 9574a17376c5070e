package com.galravio.consumerQ.function;

/**
 * Block store keyed by folder; pathName starts as the base folder and subclasses append to it.
 */
public abstract class FileWrite {
	
	public String pathName = "runQueue/fileQueue";
	
	/**
	 * 重数据库中读取一条文件
	 * @return 数据库中保存的文件
	 */
	public abstract byte[] read();

	/**
	 * 向数据库中写入文件
	 * @param data 需要写入的数据
	 */
	public abstract void write(byte[] data);
	
	/**
	 * 获取写入队列的长度
	 * @return
	 */
	public abstract int size();
}
