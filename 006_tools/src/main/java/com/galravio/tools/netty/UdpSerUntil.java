/*
 * Netty UDP server on one port across all local interfaces. start chooses epoll with SO_REUSEPORT
 * and 6 threads on Linux, and NIO with one thread elsewhere. It sets a pooled allocator, a 10 MiB
 * receive buffer and the given handlers, then binds. On Linux it binds the same port 6 times, each
 * bind creating its own channel. Any exception shuts the group down and returns false.
 */
package com.galravio.tools.netty;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.EpollChannelOption;
import io.netty.channel.epoll.EpollDatagramChannel;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.util.Locale;

public class UdpSerUntil {
	
	private EventLoopGroup group;
	private Bootstrap bootStarp;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes per bound channel, a request the OS may reduce.
	 */
	int recvBuffSize = 10 * 1024 * 1024;
	int udpThread = 6;
	
	/**
	 * Shutting the group down also closes every channel bound in start.
	 */
	public void stop() {
		group.shutdownGracefully();
		bootStarp = null;
	}
	
	/**UDP 服务
	 * @param handlers
	 */
	public boolean start(int port, ChannelHandler... handlers) {
		try {
			String os = System.getProperty("os.name");
			boolean isLinux = false;
			if (!os.toLowerCase(Locale.ENGLISH).contains("linux"))
				System.err.println("运行在" + os + "下，UDP性能将下降！");
			else 
				isLinux = true;
			
			bootStarp = new Bootstrap();
			if (isLinux) {
				group = new EpollEventLoopGroup(udpThread);
				bootStarp.group(group).channel(EpollDatagramChannel.class);
				bootStarp.option(EpollChannelOption.SO_REUSEPORT, true);
			} else {
				group = new NioEventLoopGroup(1);
				bootStarp.group(group).channel(NioDatagramChannel.class);
			}
			
			bootStarp.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
			bootStarp.handler(new ChannelInitializer<Channel>() {
				protected void initChannel(Channel ch) throws Exception {
					for (ChannelHandler c : handlers) {
						ch.pipeline().addLast(c);
					}
				}
			});
			bootStarp.option(ChannelOption.SO_RCVBUF, recvBuffSize);
			
			// SO_REUSEPORT下每个线程各绑定一次同一端口
			if (isLinux) {
				// Each bind makes a separate channel with its own pipeline, so the handlers are
				// added six times and must be @Sharable.
				for (int i = 0; i < udpThread; i++) {
					bootStarp.bind(port).sync();
				}
			} else {
				// Without SO_REUSEPORT a second bind to the same port fails, so this path binds
				// only once.
				bootStarp.bind(port).sync();
			}
			return true;
		} catch (Exception e) {
			// On a bind failure the group is shut down, which also closes any socket already bound,
			// and false tells the caller the server did not start.
			System.err.println("Net bind error: port=" + port + "\t" + e.getLocalizedMessage());
		}
		group.shutdownGracefully();
		return false;
	}
}
