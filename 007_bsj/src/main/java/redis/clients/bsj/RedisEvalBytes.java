/*
 * Like a string script call, but the arguments are byte arrays while the keys stay strings, so
 * binary values pass unchanged.
 */
package redis.clients.bsj;

import java.util.List;

/**
 * 一次脚本调用：KEYS和字节形式的ARGV
 */
public class RedisEvalBytes {

	private List<String> keys;
	private List<byte[]> param;

	public RedisEvalBytes(List<String> keys, List<byte[]> param) {
		this.keys = keys;
		this.param = param;
	}

	public List<String> getKeys() {
		return keys;
	}

	public List<byte[]> getParam() {
		return param;
	}
}
