/*
 * Mutable key-value item with an order slot; the no-argument constructor leaves key and value null
 * and order 0, so setters fill it afterwards.
 */
package redis.clients.bsj;

/**
 * 多key操作的一项：key、value，以及在调用方输入中的位置order
 */
public class JKeyValue<K, V> {

	private K key;
	private V value;
	private int order;

	public JKeyValue() {
	}

	public JKeyValue(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
