package com.galravio.obd.common.storage.fileDB;

import java.util.Date;
import java.util.List;

/**
 * 功能说明 : FS:文件系统的简称<br>     
 */
public interface FileSystem {
  
  /**
   * 开启服务：
   */
  void start();
  
  /**
   * 写入文件
   * @param fileName
   * @param data
   * @throws Exception 
   */
  void write(long fileName,byte[] data,Date date) throws Exception;
   
  
  /**
   * 写入文件：
   * @param port
   * @param data
   * @throws Exception
   */
  void write(int port,byte[] data) throws Exception;
  
  /**
   * 根据file读取文件数据：
   * @param fileName
   */
  List<byte[]> read(long fileName,long startTime,long endTime) throws Exception;
  
  /**
   * 获取文件：
   * @param files
   * @return
   */
  List<byte[]> read(long port,List<String> files) throws Exception;
  
  /**
   * 删除文件：
   * @param path
   * @return
   * @throws Exception
   */
  boolean delete(String path) throws Exception;
  
  /**
   * 删除文件：
   * @param folderName
   * @param port
   * @return
   */
  boolean delete(String folderName,int port) throws Exception;
  
  /**
   * 关闭服务：
   */
  void stop();
}
