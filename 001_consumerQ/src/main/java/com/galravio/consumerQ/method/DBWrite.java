/*
 * Stores each block as its own file in a folder under runQueue/fileQueue and hands files back
 * oldest first. File names are millisecond times kept in a FIFO queue of names: the constructor
 * fills it from the folder's sorted listing, write appends each new name, and read removes one
 * name, returns that file's bytes and deletes the file. Access to the name queue is synchronized
 * on the queue object.
 */
package com.galravio.consumerQ.method;

import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.consumerQ.function.FileWrite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DBWrite extends FileWrite {
	
	/**
	 * Names of files not yet read, oldest first; readAll replaces it with a new list.
	 */
	private Queue<String> needFileQueue;
	
	/**
	 * 构造函数，指定文件创建的文件夹
	 * @param pathName
	 */
	DBWrite(String pathName) {
		// A pathName of "a" gives runQueue/fileQueue/a, relative to the working directory.
		this.pathName = this.pathName + File.separator + pathName;
		File file = new File(this.pathName);
		if(!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		//重新将硬盘的数据读取到内存中
		readAll();
	}
	
	@Override
	public int size() {
		return this.needFileQueue == null ? 0 : this.needFileQueue.size(); 
	}

	/**
	 * 读取一个文件
	 */
	@Override
	public byte[] read() {
		byte bytes[] = null;
		String fileName = null;
		synchronized (needFileQueue) {
			if(needFileQueue == null || needFileQueue.isEmpty() ) {
				return bytes;
			}
			fileName = needFileQueue.poll();
		}
		/**
		 * 将数据从硬盘读到内存，或删除文件
		 */
		FileInputStream fis = null;
		String filePath = this.pathName + File.separator + fileName;
		File file = new File(filePath);
		try {
			long len = file.length();
			// An empty file yields null, which the caller treats as no more data.
			if(len > 0) {
				bytes = new byte[(int) len];
				fis = new FileInputStream(file);
				fis.read(bytes);
			}
		}catch(Exception e) {
			System.out.printf("文件读取异常:" + ExceptionUntil.getErrorStr(e) + ":" + fileName);
			// After a read failure the name queue is rebuilt from the folder listing, so files
			// still on disk are queued again.
			this.readAll();
		}finally {
			if(fis != null) {
				try {
					fis.close();
				}catch(IOException e) {
					System.out.printf("文件流关闭异常:" +ExceptionUntil.getErrorStr(e));
				}
			}
		}
		// The file is deleted whether or not its bytes were read.
		if(!file.delete()) {
			System.out.printf("文件流删除异常:" + fileName);
		}
		
		return bytes;
	}
	
	private void readAll() {
		this.needFileQueue = new LinkedList<String>();
		synchronized(needFileQueue) {
			File file = new File(this.pathName);
			String arrName [] = file.list();
			if(arrName == null || arrName.length == 0) {
				return;
			}
			List<String> listName = new LinkedList<String>(Arrays.asList(arrName));
			// String order matches time order while names have the same number of digits, e.g.
			// "100" before "101".
			listName.sort(new Comparator<String>() {
	
				@Override
				public int compare(String o1, String o2) {
					return o1.compareTo(o2);
				}
			});
			for(String name : listName) {
				this.needFileQueue.add(name);
			}
		}
	}

	/**
	 * 向数据库中写入文件
	 */
	@Override
	public void write(byte[] data) {
		synchronized (needFileQueue) {

			long nowTime = System.currentTimeMillis();
			// A write in the same millisecond as an earlier file takes the next free name, so
			// nothing is overwritten and the order stays.
			File file = new File(this.pathName + File.separator + nowTime);
			while(file.exists()) {
				file = new File(this.pathName + File.separator + (++nowTime));
			}
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// The name is queued only after the bytes are written; if opening or writing
				// fails, nothing is queued.
				fos.write(data, 0, data.length);
				//将最新的文件放入接收文件数组
				needFileQueue.add(String.valueOf(nowTime));
			} catch (FileNotFoundException e) {
				System.out.println("未找到文件异常:" + ExceptionUntil.getErrorStr(e));
			} catch(IOException e) {
				System.out.println("IO输入文件异常:" + ExceptionUntil.getErrorStr(e));
			} finally {
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						System.out.println("关闭文件流异常:" + ExceptionUntil.getErrorStr(e));
					}
				}
			}
		}
	}

}
