/*
 * Splits a list into fixed-size batches, runs a cloned task per batch on a class-wide pool of
 * twice the available processors plus one threads, and concatenates the batch results in batch
 * order. Each future is waited on for up to ten seconds, and the overall limit is checked after
 * each one returns.
 */
package redis.clients.bsj.task;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ParallelTask2<RESULT, PARAM> {

	static final long DEFAULT_MAX_WAIT_SECS = 10; // 设置操作等待时间10秒

	// 只固定大小2*N+1
	static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(
			2 * Runtime.getRuntime().availableProcessors() + 1);

	/**
	 * 要在外层进行线程池销毁
	 * 
	 * @param paramList
	 * @param taskPersize
	 *            分批任务个数
	 * @param task
	 * @return
	 */
	public List<RESULT> doParallel(List<PARAM> paramList, int taskPersize, ParallelCallable<List<RESULT>, List<PARAM>> task,
			long maxWaitSecs) throws InterruptedException, ExecutionException, CloneNotSupportedException, ParallelException {
		// 计算任务数
		int taskNum = (paramList.size() + taskPersize - 1) / taskPersize; // 向上取整并分批
		List<Future<List<RESULT>>> futureList = new LinkedList<Future<List<RESULT>>>();
		// 启动多任务
		for (int i = 0; i < taskNum; i++) {
			// taskPersize must be positive; zero throws ArithmeticException when taskNum is
			// computed. Example: 10 params with size 3 gives 4 batches, and the last has maxIndex
			// min(11, 9) = 9, so subList(9, 10).
			int maxIndex = Math.min((i + 1) * taskPersize - 1, paramList.size() - 1);// 计算子list最大的index
			// The batch is a view backed by paramList, so paramList must not change size while the
			// tasks run.
			List<PARAM> subList = paramList.subList(i * taskPersize, maxIndex + 1);//maxIndex + 1为开区间
			ParallelCallable<List<RESULT>, List<PARAM>> taskClone = task.clone();
			taskClone.setParam(subList);
			Future<List<RESULT>> future = fixedThreadPool.submit(taskClone);
			// 一个future代表一个异步执行的任务
			futureList.add(future);
		}

		// 获取最终的异步操作结果(各task完成的先后顺序是未知的)
		long timeBegin = System.currentTimeMillis();
		List<RESULT> retList = new LinkedList<RESULT>();
		for (Future<List<RESULT>> future : futureList) {
			try {
				retList.addAll(future.get(DEFAULT_MAX_WAIT_SECS,TimeUnit.SECONDS));
			} catch (Exception e) {
				throw new ExecutionException("执行任务失败：", e);
			}

			long timeEnd = System.currentTimeMillis();
			// 超时
			if (((timeEnd - timeBegin) / 1000) > maxWaitSecs) {
				for (Future<List<RESULT>> futureCancel : futureList) {
					futureCancel.cancel(true);
				}
				throw new ExecutionException(new Exception("执行任务超时,秒数：" + maxWaitSecs));
			}
		}
		return retList;
	}

	

	

}
