/*
 * Netty UDP channel bound once to a given local host and port. start picks epoll with SO_REUSEPORT
 * and 6 threads when os.name contains "linux", otherwise NIO with one thread. It installs a pooled
 * allocator, a 10 MiB receive buffer and the given handlers; stop shuts the group down.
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

public class UdpCliUntil {
	
	private EventLoopGroup group;
	private Bootstrap bootStarp;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, requested as SO_RCVBUF; the OS may grant less.
	 */
	int recvBuffSize = 10 * 1024 * 1024;
	/**
	 * Sizes only the epoll group; with a single bind, only one of its loops carries the channel.
	 */
	int udpThread = 6;
	
	public void stop() {
		group.shutdownGracefully();
		bootStarp = null;
	}
	
	/**UDP 服务
	 * @param handlers
	 */
	public boolean start(int port, String host, ChannelHandler... handlers) {
		try {
			String os = System.getProperty("os.name");
			boolean isLinux = false;
			// Lower-casing with Locale.ENGLISH keeps the substring test independent of the default
			// locale.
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
			
			// The client binds once, to the given local host and port. Bind errors are printed
			// here, the group is shut down and false is returned.
			bootStarp.bind(host, port).sync();
			return true;
		} catch (Exception e) {
			System.err.println("Net bind error: port=" + port + "\t" + e.getLocalizedMessage());
		}
		group.shutdownGracefully();
		return false;
	}
}
