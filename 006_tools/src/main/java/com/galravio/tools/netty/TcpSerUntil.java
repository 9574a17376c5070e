/*
 * Netty TCP server. init builds a ServerBootstrap with a 4-thread boss group accepting connections
 * and an 8-thread worker group serving them. It adds the given handlers to each accepted channel's
 * pipeline and binds synchronously on every IPv4 interface, returning true once bound. On any
 * exception it shuts both groups down, clears the fields and returns false. The static send writes
 * to a connection's channel from whichever thread calls it.
 */
package com.galravio.tools.netty;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class TcpSerUntil {

	private final int CONST_THREAD_BOSS = 4;
	private final int CONST_THREAD_WORKER = 8;
	
	/**
	 * 启动类
	 */
	private ServerBootstrap bootstrap = null;
	
	/**
	 * 服务线程组,NIO编程模型
	 */
	private EventLoopGroup boss_group = null;
	
	/**
	 * 工作线程组
	 */
	private EventLoopGroup worker_group = null;
	
	/**
	 * 初始化服务器对象,其后接收客户端的接入
	 */
	public boolean init(int port, ChannelHandler... handlers) {
		
		// 创建服务
		bootstrap = new ServerBootstrap();
		// 创建线程组
		boss_group = new NioEventLoopGroup(CONST_THREAD_BOSS);
		worker_group = new NioEventLoopGroup(CONST_THREAD_WORKER);
		
		// 配置
		bootstrap.group(boss_group, worker_group);
		bootstrap.channel(NioServerSocketChannel.class);
		
		// 内存池
		bootstrap.childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
		
		bootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) throws Exception {
				// The same handler instances go into every accepted channel's pipeline, so each
				// must be @Sharable or adding it for the second connection throws.
				for (ChannelHandler c : handlers) {
					ch.pipeline().addLast(c);
				}
			}
		});
		
		// 等待接入的连接队列长度
		bootstrap.option(ChannelOption.SO_BACKLOG, 500);
		InetAddress inetAddr = null;
		try {
			inetAddr = (InetAddress.getByName("0.0.0.0"));
			InetSocketAddress sockAddr = new InetSocketAddress(inetAddr, port);
			// sync blocks until the bind completes and rethrows its failure, so a port already in
			// use ends in the catch below.
			bootstrap.bind(sockAddr).sync();
			return true;
		} catch (Exception e) {
			if (e instanceof InterruptedException) 
				System.err.println("net bind err:" + port);
			else 
				System.err.println("ip err:");
		}
		
		// Reached only after an exception; the fields are nulled, so stop must not be called after
		// init returned false.
		boss_group.shutdownGracefully();
		worker_group.shutdownGracefully();
		boss_group = null;
		worker_group = null;
		bootstrap = null;
		return false;
	}
	
	public void stop(){
		boss_group.shutdownGracefully();
		worker_group.shutdownGracefully();
		boss_group = null;
		worker_group = null;
		bootstrap = null;
	}
	
	/**发送字节流
	 * @param data
	 */
	public static void send(ChannelHandlerContext ctx, byte[] data) {
		// The buffer is sized exactly to data; writeAndFlush takes ownership and releases it after
		// writing.
		ByteBuf buf = PooledByteBufAllocator.DEFAULT.heapBuffer(data.length);
		buf.writeBytes(data);
		
		final Channel channel = ctx.channel();
		
		// The write always runs on the channel's own event loop: directly when already on it,
		// otherwise as a task queued to it.
		if (channel.eventLoop().inEventLoop()) {
			channel.writeAndFlush(buf);
		} else {
			channel.eventLoop().execute(new Runnable() {
				@Override
				public void run() {
					channel.writeAndFlush(buf);
				}
			});
		}
		
	}
}
