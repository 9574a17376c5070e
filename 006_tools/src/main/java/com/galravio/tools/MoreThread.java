/*
 * Runs one call of a MoreThreadBack callback on a thread pool and waits for its result. Each
 * constructor picks the kind of pool. handle clones the stored callback, gives the clone the
 * parameter, submits it and blocks for up to timeout seconds. Interruption, task failure and
 * cloning failure map to the callback's exception(), and a timeout maps to its timeout().
 */
package com.galravio.tools;

import com.galravio.tools.interfaceS.MoreThreadBack;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MoreThread<T, K> {
    /*
     * 线程池
     */
    private ExecutorService threadPool;
    /**
     * 多线程回调类
     */
    MoreThreadBack<T, K> moreThreadBack;
    /**
     * 超时时间，默认3秒
     */
    private int timeout = 3;

    public int getTimeout() {
        return timeout;
    }


    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 获取自定义线程执行处理器
     */
    public MoreThread(MoreThreadBack<T, K> nowBack) {
        this.threadPool = Executors.newCachedThreadPool();
        this.moreThreadBack = nowBack;
    }

    /**
     * 获取自定义线程执行处理器
     */
    public MoreThread(int nThread, MoreThreadBack<T, K> nowBack) {
        if (nThread <= 0) {
            // A non-positive thread count falls back to 5.
            nThread = 5;
        }
        this.threadPool = Executors.newFixedThreadPool(nThread);
        this.moreThreadBack = nowBack;
    }

    /**
     * 获取自定义线程执行处理器
     */
    public MoreThread(int threadSize, int maxSize, int keepTime, MoreThreadBack<T, K> nowBack) {
        // With an unbounded queue the pool never grows past threadSize, so maxSize has no effect.
        // A negative threadSize or keepTime, a maxSize of 0 or less, or a maxSize below threadSize
        // throws IllegalArgumentException.
        this.threadPool
                = new ThreadPoolExecutor(threadSize, maxSize, keepTime, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        this.moreThreadBack = nowBack;
    }


    /**
     * 处理
     *
     * @param k
     * @return
     */
    public T handle(K k) {
        try {
            // Cloning per call keeps the parameter off the stored prototype, which every call
            // shares.
            MoreThreadBack now = moreThreadBack.clone();
            now.setParam(k);
            Future<T> submit = this.threadPool.submit(now);
            // The future is not cancelled on timeout, so the task keeps its thread until it ends.
            return submit.get(this.timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return moreThreadBack.exception();
        } catch (ExecutionException e) {
            return moreThreadBack.exception();
        } catch (TimeoutException e) {
            return moreThreadBack.timeout();
        } catch (CloneNotSupportedException e) {
            return moreThreadBack.exception();
        }
    }
}
