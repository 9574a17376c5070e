/*
 * Callback that receives each batch of typed items a worker takes.
 */
package com.galravio.consumerQ.function;

import java.util.List;

public interface HandleRunT<T> {
	
	/**
	 * 获取数据处理
	 * @param list
	 */
	void doRun(List<T> list);
	
	
}
