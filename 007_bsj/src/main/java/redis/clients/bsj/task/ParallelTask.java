/*
 * Runs one cloned task per parameter on a single fixed pool shared by all instances, sized from
 * JedisClusterBSJ.getRedisParallel() on first use, then gathers results in input order. Each
 * future is waited on separately, and an overall time limit is checked between futures, cancelling
 * all of them once it is passed.
 */
package redis.clients.bsj.task;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import redis.clients.bsj.JedisClusterBSJ;

public class ParallelTask<T, U> {

	static final long DEFAULT_MAX_WAIT_SECS = 2 * 60 * 1000;
	public static final int MAX_PARALLEL = 1000; // 最大并发数

	// 定长线程池
	static ExecutorService fixedThreadPool = null;
	// redis连接池个数
	static int redisParallel = 4;

	/**
	 * 要在外层进行线程池销毁
	 * 
	 * @param paramList
	 * @param task
	 * @return
	 */
	// 无需重写call，只需调用doParallel即可达到串转并的要求
	public List<T> doParallel(List<U> paramList, ParallelCallable<T, U> task, long maxWaitSecs)
			throws InterruptedException, ExecutionException, CloneNotSupportedException, ParallelException {
		// 初始化fixThreadPool线程池，初始化才会生成
		redisParallel = JedisClusterBSJ.getRedisParallel();
		// The pool is created once and shared by all instances. Later changes to redisParallel do
		// not resize it.
		synchronized (ParallelTask.class) {
			if (fixedThreadPool == null) {
				fixedThreadPool = Executors.newFixedThreadPool(redisParallel);
			}
		}
		List<Future<T>> futureList = new LinkedList<Future<T>>();
		// U param : paramList ：paramList ：将Task都执行起来
		for (U param : paramList) {
			// Each submission needs its own copy; setting param on the shared template would let
			// later inputs overwrite earlier ones before they run.
			ParallelCallable<T, U> taskClone = task.clone(); // 克隆
			taskClone.setParam(param);
			Future<T> future = fixedThreadPool.submit(taskClone);
			// 一个future代表一个异步执行的task
			futureList.add(future);
		}

		long timeBegin = System.currentTimeMillis();

		// 获取最终的异步操作结果,将多线程操作换为串行
		List<T> objList = new LinkedList<T>();
		// Results are read in submission order, so objList[i] matches paramList[i]; an empty
		// paramList returns an empty list at once.
		for (Future<T> future : futureList) {
			try {
				objList.add(future.get(DEFAULT_MAX_WAIT_SECS, TimeUnit.SECONDS));
			} catch (Exception e) {
				// Any task failure or per-future timeout is rethrown at once; the other futures
				// are not cancelled here.
				throw new ExecutionException("执行任务失败：", e);
			}

			long timeEnd = System.currentTimeMillis();
			// 超时
			if (((timeEnd - timeBegin) / 1000) > maxWaitSecs) {
				for (Future<T> futureCancel : futureList) {
					futureCancel.cancel(true);
				}
				throw new ExecutionException(new Exception("执行任务超时 ,秒数：" + maxWaitSecs));
			}
		}
		return objList;
	}

	/**
	 * 要在外层进行线程池销毁
	 * 
	 * @param paramList
	 * @param task
	 * @return
	 */
	// 无需重写call，只需调用doParallel即可达到串转并的要求
	/* maxWaitSecs = DEFAULT_MAX_WAIT_SECS */
	public List<T> doParallel(List<U> paramList, ParallelCallable<T, U> task)
			throws InterruptedException, ExecutionException, CloneNotSupportedException, ParallelException {
		return doParallel(paramList, task, DEFAULT_MAX_WAIT_SECS);
	}

}
