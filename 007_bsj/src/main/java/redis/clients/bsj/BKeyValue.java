/*
 * Pairs one hash field with its value as byte arrays; both arrays are kept as passed, not copied.
 */
package redis.clients.bsj;

/**
 * hash的一个字节field和它的字节值
 */
public class BKeyValue {

	private byte[] skey;
	private byte[] value;

	public BKeyValue(byte[] skey, byte[] value) {
		this.skey = skey;
		this.value = value;
	}

	public byte[] getSkey() {
		return skey;
	}

	public byte[] getValue() {
		return value;
	}
}
