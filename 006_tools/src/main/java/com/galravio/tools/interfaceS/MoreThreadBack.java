/*
 * Callable base carrying one parameter of type K; clone gives a shallow copy sharing param until
 * setParam replaces it, and subclasses supply results for timeout and exception.
 */
package com.galravio.tools.interfaceS;

import java.util.concurrent.Callable;

public abstract class MoreThreadBack<T, K> implements Callable<T>, Cloneable {
	
	K param;
	
	public K getParam() {
		return param;
	}

	public void setParam(K param) {
		this.param = param;
	}

	public  MoreThreadBack<T, K> clone() throws CloneNotSupportedException {
		return (MoreThreadBack<T, K>) super.clone();
	}
	
	public abstract T timeout();
	
	public abstract T exception();
	
}
