/*
 * Turns a numeric file name into a nested folder path by splitting it, again and again, into its
 * leading base-500 digit and the remaining value. getReadFileName and getWriteFileName run the
 * same loop, the write form only putting a prefix before the folder name, and both use
 * doResiduesAndQuotients for each split.
 */
package com.galravio.obd.common.storage.fileDB;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能说明 : 根据名称生成文件夹<br>     
 */
public class CreateFolder {
  
  static Logger  logger = LoggerFactory.getLogger(CreateFolder.class);
 
  /**
   * 返回文件夹名称（大端读）：
   * @param fileName  文件名
   * @param level     文件层级
   * @return
   */
  public static String getReadFileName(long fileName,int level,String folderName) {
    StringBuffer sb = new StringBuffer();
    sb.append("/");
    sb.append(folderName);
    long folder = fileName;
    // Each level appends the leading digit and continues with the remainder; for level 2 and
    // fileName 123456, the first split gives 246 and 456 and the second gives 0 and 456, so the
    // result is "/<folderName>/246/0".
    for(int i=1;i<=level;i++) {
      Map<String,Long> retMap = doResiduesAndQuotients(folder);
      folder = retMap.get("r")==null?0:retMap.get("r");
      long quo = retMap.get("q")==null?0:retMap.get("q");
      sb.append("/");
      sb.append(quo);
    }
    return sb.toString();
  }
  
  /**
   * 返回文件夹名称（大端写）：
   * @param fileName
   * @param level
   * @return
   */
  public static String getWriteFileName(long fileName,int level,String folderName,String prefix) {
    StringBuffer sb = new StringBuffer();
    sb.append("/");
    sb.append(prefix);
    sb.append(folderName);
    long folder = fileName;
    for(int i=1;i<=level;i++) {
      Map<String,Long> retMap = doResiduesAndQuotients(folder);
      folder = retMap.get("r")==null?0:retMap.get("r");
      long quo = retMap.get("q")==null?0:retMap.get("q");
      sb.append("/");
      sb.append(quo);
    }
    return sb.toString();
  }
  
  /**
   * 按500进制取最高位：q为最高位的值，r为去掉最高位后剩余的值
   */
  private static Map<String, Long> doResiduesAndQuotients(long folder){
    Map<String, Long> retMap = new HashMap<String, Long>(){{
      this.put("r", new Long(0l));
      this.put("q", new Long(0l));
    }};
    long shangshu = 500;
    long yushu = folder;
    long sum = folder;
    int level = 0;
    // Divides by 500 until the quotient drops below 500, counting divisions in level, then
    // subtracts quotient times 500^level; 300000 gives q 1 after two divisions and r 50000, while
    // values below 500 give q 0 and r unchanged.
    while(true) {
      level ++;
      shangshu = sum / 500;
      if(shangshu < 500) {
        retMap.put("q", shangshu);
        long temp = 1;
        for(int i=0;i< level;i++) {
          temp *= 500;
        }
        yushu -= temp * shangshu;
        retMap.put("r", yushu);
        return retMap;
      }
      sum = shangshu;
    }
  }
}
