/*
 * Stores and reads per-id binary files under a mounted root path. syncWrite appends bytes to
 * <root><folder>/<id>.txt, creating folders as needed, and the four-argument read collects
 * whole-file contents for each folder name from FileUtils.getYearMonthQueue. Folder paths come
 * from CreateFolder with a fixed depth of 2, and one lazily built shared instance holds the depth
 * and the root.
 */
package com.galravio.obd.common.storage.fileDB;

import com.galravio.obd.common.storage.util.ExceptionUtil;
import com.galravio.obd.common.storage.util.FileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能说明 : 轨迹HCD数据存储<br>     
 */
public class HcdTrackFS  implements FileSystem{
  static Logger logger = LoggerFactory.getLogger(HcdTrackFS.class);

  private int fileLevel;
  private String glusterPath;
  
  public static volatile HcdTrackFS hcdTrackFS = null ;
  
  private HcdTrackFS(int level,String path) {
    this.fileLevel = level;
    this.glusterPath = path;
  }
  
  /**
   * Double-checked locking on the volatile field makes concurrent first callers build only one
   * instance.
   */
  public static HcdTrackFS getInstance() {
    if(null == hcdTrackFS) {
      synchronized (HcdTrackFS.class) {
        if(null == hcdTrackFS) {
          hcdTrackFS = new HcdTrackFS(2,"/mnt/trajectory");
        }
      }  
    }
    return hcdTrackFS;
  }
  
  /**
   * 
   * @param raf
   * @param data
   * @throws Exception
   */
  private void doSave(RandomAccessFile raf,byte[] data) throws Exception{
    if(data == null) return;
    //往文件末尾添加数据
    long fileLen=raf.length();
    raf.seek(fileLen);
    raf.write(data);
  }
  
  /**
   * 
   * @param fileName
   * @param data
   * @return
   * @throws Exception
   */
  private long syncWriteInit(long fileName,byte[] data,String dataStr,String folderPrefix) throws Exception{
    // The folder is the prefix followed by dataStr, then split by CreateFolder; getReadFileName
    // takes no prefix, so a later read finds this file only when its folder name equals the prefix
    // plus dataStr.
    String folder = CreateFolder.getWriteFileName(fileName, fileLevel,dataStr,folderPrefix);
    String path = glusterPath + folder;
    File file = new File(path);
    if(!file.exists()){
      file.mkdirs();
    }
    String filePath = path  + "/" + fileName + ".txt";
    RandomAccessFile raf= new RandomAccessFile(filePath, "rws");
    // The length is taken before appending, so the returned value is the offset where this write's
    // data starts; with null data nothing is written and the current length is returned.
    long fileLen=raf.length();
    try {
      doSave(raf,data);
    }finally {
      // A close failure is logged rather than thrown, so the caller still gets the offset after a
      // successful write.
      try {
        raf.close();
      }catch(Exception e) {
        logger.info("RandomAccessFile close fail："+ExceptionUtil.getStackStr(e));
      }
    }
    return fileLen;
  }

  /**
   * 读取指定文件全部内容
   * @param fileName
   * @return
   * @throws Exception 
   */
  public byte[] readSync(String folderName,long fileName) throws Exception {
    RandomAccessFile raf = getRandomAccessFile(folderName,fileName);
    if(null == raf) return null;
    try {
      return doReadSync(raf);
    }finally {
      raf.close();
    }
  }
  
  /**
   * 
   * @param fileName
   * @return
   * @throws Exception
   */
  private RandomAccessFile getRandomAccessFile(String folderName,long fileName) throws Exception{
    String folder = CreateFolder.getReadFileName(fileName, fileLevel,folderName);
    String path = glusterPath + folder;
    String filePath = path  + "/" + fileName + ".txt";
    logger.info("文件读取的文件名：fileName："+fileName+"/文件路径："+filePath);
    // The existence check comes first because opening in "rws" mode would create an empty file for
    // a missing id; a missing file yields null instead.
    File file = new File(filePath);
    if(file.exists()) {
      logger.info("判断文件读取文件名通过:fileName:"+fileName+"/文件路径:"+filePath);
    }else {
      return null;
    }
    return new RandomAccessFile(filePath, "rws");
  }
  
  /**
   * 
   * @param raf
   * @return
   * @throws Exception
   */
  private byte[] doReadSync(RandomAccessFile raf) throws Exception {
    byte[] bytes =  new byte[0];
    raf.seek(0);
    long fileLen=raf.length();
    // An empty file returns a zero-length array, not null, so the range read still adds it to its
    // queue.
    if(fileLen <= 0) {
      return bytes;
    }
    int len = (int)fileLen;
    //读取文件内容
    bytes = new byte[len];
    raf.read(bytes, 0, len);
    raf.close();
    return bytes;
  }

  @Override
  public void start() {
  }

  @Override
  public void write(long fileName, byte[] data ,Date date) throws Exception {
  }

  @Override
  public void write(int port, byte[] data) throws Exception {
  }

  @Override
  public List<byte[]> read(long fileName, long startTime, long endTime) throws Exception {
    return null;
  }

  
  
  public long syncWrite(long fileName,byte[] data,String dataStr,String folderPrefix) throws Exception {
    return syncWriteInit(fileName, data,dataStr,folderPrefix);
  }
  
  public Queue<byte[]> read(long idFileName, long startTime, long endTime,String folderPrefix) throws Exception {
    Queue<byte[]> queue = new LinkedList<>();
    try {
      Queue<String> folderNameQueue = FileUtils.getYearMonthQueue(startTime, endTime,folderPrefix);
      if(null != folderNameQueue && !folderNameQueue.isEmpty()) {
        for(String folderName : folderNameQueue) {
          // Each folder is read on its own: a failure is logged and the loop moves on, and missing
          // files are skipped, so the queue holds one entry per folder that had a file, in queue
          // order.
          try {
            byte[] subyte = readSync(folderName, idFileName);
            if(null != subyte) {
              queue.add(subyte);
            }
          }catch(Exception e) {
            logger.error("读取HCD文件失败："+ExceptionUtil.getStackStr(e));
          }
        }
      }
    }catch(Exception e){
      throw e;
    }
    return queue;
  }
  
  @Override
  public List<byte[]> read(long id, List<String> files) throws Exception {
    return null;
  }

  @Override
  public boolean delete(String path) throws Exception {
    return false;
  }

  @Override
  public boolean delete(String folderName, int port) throws Exception {
    return false;
  }

  @Override
  public void stop() {
  }
}
