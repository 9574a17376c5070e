/*
 * Pairs one hash field with its value as strings; fixed once built, since there are no setters.
 */
package redis.clients.bsj;

/**
 * hash的一个field和它的值
 */
public class HKeyValue {

	private String skey;
	private String value;

	public HKeyValue(String skey, String value) {
		this.skey = skey;
		this.value = value;
	}

	public String getSkey() {
		return skey;
	}

	public String getValue() {
		return value;
	}
}
