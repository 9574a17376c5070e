package com.galravio.consumerQ.function;

import java.util.List;

/**
 * Callback given each batch a consumer thread takes from the queue.
 */
public interface HandleRun {
	
	/**
	 * 对获得到的数据进行处理
	 * @param list 获取的数据
	 */
	void doRun(List<byte[]> list);
	
}
