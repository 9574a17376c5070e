/*
 * One script call's key list and argument list, held as passed until the call is evaluated.
 */
package redis.clients.bsj;

import java.util.List;

/**
 * 一次脚本调用：KEYS和ARGV
 */
public class RedisEval {

	private List<String> keys;
	private List<String> param;

	public RedisEval(List<String> keys, List<String> param) {
		this.keys = keys;
		this.param = param;
	}

	public List<String> getKeys() {
		return keys;
	}

	public List<String> getParam() {
		return param;
	}
}
