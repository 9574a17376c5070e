/*
 * Base for parameterised tasks: the runners clone one template per input with the shallow
 * Object.clone, set the copy's param, then submit that copy.
 */
package redis.clients.bsj.task;

import java.util.concurrent.Callable;

/**
 *  并行线程抽象类
 */
public abstract class ParallelCallable<T, U> implements Callable<T>, Cloneable {

	U param;

	public U getParam() {
		return param;
	}

	public void setParam(U param) {
		this.param = param;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ParallelCallable<T, U> clone() throws CloneNotSupportedException {
		return (ParallelCallable<T, U>) super.clone();
	}

}
