/*
 * Buffers pushed byte records in two in-memory blocks, spills a full block to disk through a
 * DBWrite, and hands records back in batches to read. Each record is laid out as a 4-byte length,
 * the body, a space byte and the 4-byte start offset of the record written before it, so a block
 * is a backward-linked chain read newest first. push fills the larger block until a record cannot
 * fit, then the smaller one, writing the smaller one to a file whenever it too is full; stop
 * writes both. push, read and stop run under one ReentrantLock, and start must run before any of
 * them.
 */
package com.galravio.consumerQ.method;

import com.galravio.tools.ConvUntil;
import com.galravio.consumerQ.function.ConsumerQueue;
import com.galravio.consumerQ.function.FileWrite;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConsumptionQueue implements ConsumerQueue {

	//最小数据存储，默认1M
	private int min = 1024 * 1024;
	//最大数据存储，默认为4M
	private int max = 1024 * 1024 * 4;
	//一条数据的间距
	private final byte END_BYTE = (byte)' ';
	
	private static final int ZERO = 0;
	
	private Lock lock = new ReentrantLock();
	
	/**
	 * Smaller block: offsetMin is the start of its newest record (the one read next) and lastMin
	 * the number of bytes in use, so lastMin of zero means the block is empty.
	 */
	private byte minBytes[];
	private int offsetMin;
	private int lastMin;
	
	/**
	 * Same roles as the min fields, for the larger block that push tries first.
	 */
	private byte maxBytes[];
	private int offsetMax;
	private int lastMax;
	
	/**
	 * Null until start runs.
	 */
	FileWrite fileWrite;
	
	public long createdTime;

	/**
	 * Allocates both blocks at the current min and max sizes and opens the disk store under
	 * pathName; it returns false in every case.
	 */
	public boolean start(String pathName) {

		this.minBytes = new byte[min];
		this.maxBytes = new byte[max];
		fileWrite = new DBWrite(pathName);
		this.createdTime = System.currentTimeMillis();
		
		return false;
	}
	
	/**
	 * 启动消费器，自定义尺寸
	 * @param minSize 最小尺寸，单位M
	 * @param maxSize 最大尺寸，单位M
	 * @return
	 */
	public boolean start(String pathName, int minSize, int maxSize) {
		
		// Sizes are in MB and the larger block gets the difference: minSize 1 and maxSize 5 give a
		// 1 MB small block and a 4 MB large one. They must be set before start(pathName) allocates
		// the arrays.
		this.max = (maxSize - minSize) * ( 1024 * 1024 );
		this.min = minSize * ( 1024 * 1024 );
		this.createdTime = System.currentTimeMillis();
		
		return start(pathName);
	}

	public boolean stop() {
		
		lock.lock();
		
		try {
			
			// Each non-empty block is saved as a file so records still in memory are kept; the
			// blocks themselves are not reset here.
			if(lastMax > ZERO) {
				writeFileMax();
			}
			if(lastMin > ZERO) {
				writeFileMin();
			}
		}finally {
			lock.unlock();
		}
		return true;
	}

	public List<byte[]> read(int count) {
		
		lock.lock();
		
		List<byte[]> result = new LinkedList<byte[]>();
		
		try {
			
			if(count <= 0) {
				return result;
			}
			
			// Keeps taking records until count is reached or no data is left; records already in
			// memory are drained before the next file is loaded.
			while(true) {

				if(result.size() >= count) {
					return result;
				}
				
				// A file is loaded only when both blocks are empty. Its length tells which block
				// it replaces, and its last 4 bytes hold the offset of its newest record; the
				// bytes in use are rebuilt as that record's end, e.g. offset 12 with a length of 3
				// gives 12+4+3+1+4 = 24.
				if(lastMin == ZERO && lastMax == ZERO) {
					//将文件数据读取到内存中
					byte tbytes [] = readFile();
					if(tbytes == null) {
						return result;
					}
					int tlen = tbytes.length;
					if(tlen == min) {
						int offsetNow = tlen - 4;
						int offsetTemp = ConvUntil.getIntNetOrder(tbytes, offsetNow);
						offsetMin = offsetTemp;
						int len = ConvUntil.getIntNetOrder(tbytes, offsetTemp);
						lastMin = offsetMin + 4 + len + 1 + 4;
						minBytes = tbytes;
					}else if(tlen == max) {
						int offsetNow = tlen - 4;
						int offsetTemp = ConvUntil.getIntNetOrder(tbytes, offsetNow);
						offsetMax = offsetTemp;
						int len = ConvUntil.getIntNetOrder(tbytes, offsetTemp);
						lastMax = offsetMax + 4 + len + 1 + 4;
						maxBytes =tbytes;
					}else {
						// A file of any other length is skipped and the loop loads the next one.
						System.err.println("数据不符合相应条件:" + tlen);
					}
				}
				
				/**
				 * 读取内存中的数据
				 */
				if(lastMax > ZERO) {
					// Larger block first: read the newest record's length, copy its body, check
					// the separator, then follow its tail offset to the previous record. With
					// 3-byte records at 0 and 12 (lastMax 24), offset 12 yields the body at
					// 16..18, the separator at 19 and the next offset 0 from 20..23, leaving
					// lastMax 12.
					int offsetNow = offsetMax;
					int len = ConvUntil.getIntNetOrder(maxBytes, offsetNow);
					offsetNow += 4;
					byte bytes[] = new byte[len];
					System.arraycopy(maxBytes, offsetNow, bytes, 0, bytes.length);
					offsetNow += len;
					// A missing separator ends the call with what was read so far and leaves
					// offsetMax unchanged.
					if(maxBytes[offsetNow] != END_BYTE) {
						System.out.println("错误数据:");
						return result;
					}
					result.add(bytes);
					offsetNow += 1;
					offsetMax = ConvUntil.getIntNetOrder(maxBytes, offsetNow);
					// Each record takes its length + 9 bytes; when lastMax reaches zero the block
					// counts as empty and the tail offset read last is not used.
					lastMax -= (len + 4 + 1 + 4);
				}else if(lastMin > ZERO) {
					// The smaller block is read the same way once the larger one is empty.
					int offsetNow = offsetMin;
					int len = ConvUntil.getIntNetOrder(minBytes, offsetNow);
					offsetNow += 4;
					byte bytes[] = new byte[len];
					System.arraycopy(minBytes, offsetNow, bytes, 0, bytes.length);
					offsetNow += len;
					if(minBytes[offsetNow] != END_BYTE) {
						System.out.println("错误数据:");
						return result;
					}
					result.add(bytes);
					offsetNow += 1;
					offsetMin = ConvUntil.getIntNetOrder(minBytes, offsetNow);
					lastMin -= (len + 4 + 1 + 4);
				}
			}
			
		}finally {
			lock.unlock();
		}
	}
	
	/**
	 * 读取文件
	 * @return
	 */
	private byte[] readFile() {
		if(this.fileWrite == null) {
			return null;
		}
		
		return this.fileWrite.read();
	}

	public void push(byte[] bytes) {
		lock.lock(); 
		try {
			
			/**
			 * 数据组装
			 */
			int len = bytes.length;
			byte lenBytes[] = ConvUntil.int4bytes(len);
			//最大数据存储空间不够用（需留出尾部4字节的offset），存入最小块中
			if(4 + len + 1 + 4 + lastMax > max - 4) {
				//最小数据存储空间不够用，那么就需要将现有的数据写入硬盘，将读空间置为空
				if(4 + len + 1 + 4 + lastMin > min - 4) {
					//最小写扔到文件中，清空
					writeFileMin();
					//初始化最小空间
					offsetMin = ZERO;
					lastMin = ZERO;
				}
				// Once the larger block is full, later records go here until reads free space in
				// it; this block is written to a file and reset each time it cannot take the next
				// record.
				writeMin(lenBytes, bytes);
			}else {
				writeMax(lenBytes, bytes);
			}
		}finally {
			lock.unlock();
		}
	}
	
	/**
	 * Counts block files waiting on disk, not records; zero before start.
	 */
	public int size() {
		return this.fileWrite == null ? ZERO : this.fileWrite.size();
	}
	
	/**
	 * 将一条数据写入最大存储块
	 * @param lenBytes
	 * @param bytes
	 */
	private void writeMax(byte lenBytes[], byte bytes[]) {
		//byte中间存储一个32的数，代表的是一条信息的结束；尾部的数据存储offset的数据
		byte nowBytes[] = ConvUntil.int4bytes(offsetMax);
		//数据拼装
		byte tempBytes [] = compostData(lenBytes, bytes, nowBytes);
		// The record is appended at lastMax and becomes the newest; its tail holds the previous
		// newest offset, so the first 3-byte record gets tail 0, offsetMax 0 and lastMax 12.
		System.arraycopy(tempBytes, 0, maxBytes, lastMax, tempBytes.length);
		offsetMax = lastMax;
		lastMax += tempBytes.length;
	}
	
	/**
	 * 将一条数据写入最小存储块
	 * @param lenBytes
	 * @param bytes
	 */
	private void writeMin(byte lenBytes[], byte bytes[]) {
		//byte中间存储一个32的数，代表的是一条信息的结束；尾部的数据存储offset的数据
		byte nowBytes [] = ConvUntil.int4bytes(offsetMin);
		//数据拼装
		byte tempBytes [] = compostData(lenBytes, bytes, nowBytes);
		System.arraycopy(tempBytes, 0, minBytes, lastMin, tempBytes.length);
		offsetMin = lastMin;
		lastMin += tempBytes.length;
	}
	
	/**
	 * 写向硬盘
	 */
	private void writeFileMin() {
		// Stamps the newest-record offset into the last 4 bytes so read can find the head of the
		// chain after loading; the whole block is written, unused bytes included.
		byte writeBytes[] = ConvUntil.int4bytes(offsetMin);
		System.arraycopy(writeBytes, 0, minBytes, min - 4, writeBytes.length);
		fileWrite.write(minBytes);
	}
	
	/**
	 * 写向硬盘
	 */
	private void writeFileMax() {
		// Same as writeFileMin, for the larger block.
		byte writeBytes[] = ConvUntil.int4bytes(offsetMax);
		System.arraycopy(writeBytes, 0, maxBytes, max - 4, writeBytes.length);
		fileWrite.write(maxBytes);
	}
	
	/**
	 * 拼装字节数组
	 * @param head
	 * @param body
	 * @param end
	 * @return
	 */
	private byte[] compostData(byte head[], byte body[], byte end[]) {
		// Builds one record of body length + 9 bytes: length, body, separator, previous offset.
		int len = body.length;
		len = 4 + len + 1 + 4;
		byte bytes[] = new  byte[len];
		int offset = 0;
		for(int i = 0; i < 4; i ++) {
			bytes[offset] = head[i];
			offset += 1;
		}
		for(int i = 0; i < body.length; i ++ ) {
			bytes[offset] = body[i];
			offset += 1;
		}
		bytes[offset] = END_BYTE;
		offset += 1;
		for(int i = 0; i < 4; i ++ ) {
			bytes[offset] = end[i];
			offset += 1;
		}
		return bytes;
	}

	public long getCreatedTime() {
		return this.createdTime;
	}

}
