/*
 * Loads a Lua script into a Redis cluster and keeps its SHA for later calls by hash. It also
 * supplies the text of four scripts: a set-if-absent flag with expiry, and read-then-delete
 * operations on a list, a hash and a set. Running each one as a script keeps the read and the
 * following write together as one step on the server.
 */
package com.galravio.obd.common.storage.fileDB;

import com.galravio.obd.common.storage.util.ExceptionUtil;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;

/**
 * 功能说明 : LUA脚本<br>     
 */
public class LuaScript {
  
  static Logger logger = LoggerFactory.getLogger(LuaScript.class);

  private String sha = null;
  
  public LuaScript() {
  }
  
  public LuaScript(JedisCluster jc,String script) {
    scriptParser(jc, script);
  }
  
  /**
   * 返回Sha<br>
   * 如：eef8thfb4737bd8ad79a37827801ec10d896d74c
   * @return
   */
  public String getSha() {
    return this.sha;
  }
  
  /**
   * 解析Lua脚本：
   * @param script
   */
  public void scriptParser(JedisCluster jc,String script) {
    if(jc == null || script == null || "".equals(script)) {
      logger.error("参数错误.");
    }
    String shaStr = null;
    // The script is loaded on every node, since a script called by SHA must already be cached on
    // the node that serves the key; the same text always gives the same SHA, so keeping the first
    // one is enough, and if every node fails, sha stays null.
    Map<String,JedisPool> nodes = jc.getClusterNodes();
    if(nodes != null) {
      Iterator<Map.Entry<String, JedisPool>> iter = nodes.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, JedisPool> entry = iter.next();
        JedisPool jedisPool = entry.getValue();
        Jedis jedis = jedisPool.getResource();
        try {
          shaStr = jedis.scriptLoad(script);
          if(this.sha == null && shaStr != null) {
            this.sha = shaStr;
          }
        }catch(Exception e) {
          logger.error("解析LUA脚本失败："+ExceptionUtil.getStackStr(e));
        }finally {
          // Closing returns the connection to its pool whether or not the load succeeded.
          jedis.close();
        }
      }
    }
  }
  
  /**
   * key不存在时设置key并加过期时间后返回key，已存在时返回nil
   * @return
   */
  public static String readStateLuaScript() {
    // GET on a missing key gives false in Lua, so the first call sets the key to 1 with an expiry
    // of ARGV[1] seconds and returns the key, and later calls return nil until it expires.
    return "local key = KEYS[1];" +                //terminalNo
        "local expireTime = tonumber(ARGV[1]);" +
        "local readFlag = redis.call('GET',key);" + //判断是否存在读取key
        "if(readFlag ~= false) then" +
        "     return nil;" +
        "else " +
        "redis.call('SET',key,1); " +
        "   redis.call('EXPIRE',key,expireTime);" +
        "    return key;" +
        "end ";
  }
  
  /**
   * 范围查询并删除
   * @return
   */
  public static String lrangeAndelLuaScript() {
    // LRANGE yields a table, empty for a missing key, so DEL runs on every call and removes the
    // whole list, including elements outside the requested range.
    return "local terminalNo = KEYS[1];" +              
        "local startIndex = ARGV[1];" +
        "local endIndex = ARGV[2];" +
        "local retList = redis.call('LRANGE',terminalNo,startIndex,endIndex);" +
        "if(retList ~= nil) then" +
        " redis.call('DEL',terminalNo);" +
        "end " +
        "return retList";
  }
   
  /**
   * 查询Hash并删除
   */
  public static String hgetAllAndelLuaScript() {
    return "local terminalNo = KEYS[1];" +              
        "local retList = redis.call('HGETALL',terminalNo);" +
        "if(retList ~= nil) then" +
        " redis.call('DEL',terminalNo);" +
        "end " +
        "return retList";
  }
  
  /**
   * 查询Set并删除
   * @return
   */
  public static String smemsAllAndDelLuaScript() {
    return "local terminalNo = KEYS[1];" +              
        "local retList = redis.call('SMEMBERS',terminalNo);" +
        "if(retList ~= nil) then" +
        " redis.call('DEL',terminalNo);" +
        "end " +
        "return retList";
  }
}
