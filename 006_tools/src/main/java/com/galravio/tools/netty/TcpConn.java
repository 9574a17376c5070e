/*
 * Listens for the outcome of a TcpCliUntil connect attempt: on success it hands the channel to the
 * client, and on failure it schedules a fresh bootstrap on the failed channel's event loop after
 * three seconds.
 */
package com.galravio.tools.netty;

import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/**
 *      TcpCliUntil默认的连接监听：连接成功后保存channel，失败后稍后重连同一地址
 */
public class TcpConn implements ChannelFutureListener {

	private final static int CONST_RECONNECT_SECONDS = 3;

	private final TcpCliUntil client;

	public TcpConn(TcpCliUntil client) {
		this.client = client;
	}

	@Override
	public void operationComplete(ChannelFuture future) throws Exception {
		if (future.isSuccess()) {
			client.channelReady(future.channel());
			return;
		}
		future.channel().eventLoop().schedule(() -> client.createBootstrap(new Bootstrap()),
				CONST_RECONNECT_SECONDS, TimeUnit.SECONDS);
	}
}
