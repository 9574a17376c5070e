/*
 * Netty TCP client. init records the target address, creates an NIO worker group and a Bootstrap
 * that adds the given handlers to each new channel, then starts an asynchronous connect whose
 * outcome goes to channelFutureListener. The connected channel is not stored here; it must be
 * handed in through channelReady, and until then send drops data. The public createBootstrap
 * configures and connects another Bootstrap from the group, handlers and address that init saved,
 * so it only works after init.
 */
package com.galravio.tools.netty;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 *      Tcp Client，连接建立后需通过channelReady方法保存channel，否则无法发送
 */
public class TcpCliUntil {
	
	private final static int CONST_THREAD_WORKER = 4;
	
	private EventLoopGroup worker_group = null;
	private Channel channel = null;
	
	String st_ip = null;
	int st_port = 0;
	/**
	 * Default connect listener, built with a reference to this client; the one-argument
	 * constructor replaces it.
	 */
	ChannelFutureListener channelFutureListener = new TcpConn(this);
	
	ChannelHandler[] handlers;
	
	/**使用自定义的连接监听
	 * @param listener
	 */
	public TcpCliUntil(ChannelFutureListener listener) {
		this.channelFutureListener = listener;
	}
	
	public TcpCliUntil(){
		
	}
	
	public Bootstrap createBootstrap(Bootstrap bootstrap) {
		return createBootstrap(bootstrap, worker_group, handlers);
	}
	
	private Bootstrap createBootstrap(Bootstrap bootstrap, EventLoopGroup eventLoop, ChannelHandler... handlers) {
		// Handlers are saved for later createBootstrap calls, and the same instances are added to
		// every channel built from them, so Netty requires them to be @Sharable once a second
		// channel exists.
		this.handlers = handlers;
		if (bootstrap != null) {
			bootstrap.group(eventLoop);
			bootstrap.channel(NioSocketChannel.class);
			bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
			bootstrap.handler(new ChannelInitializer<SocketChannel>() {
				@Override
				protected void initChannel(SocketChannel socketChannel) throws Exception {
					for (ChannelHandler c : handlers) {
						socketChannel.pipeline().addLast(c);
					}
				}
			});
			bootstrap.remoteAddress(st_ip, st_port);
			bootstrap.connect().addListener(channelFutureListener);
		}
		return  bootstrap;
	}
	
	/** 初始化client
	 * @param port
	 * @param ip
	 * @param thread_count_worker
	 * @param handlers
	 * @return
	 */
	public boolean init(int port, String ip, int thread_count_worker, ChannelHandler... handlers) {
		
		this.st_ip = ip;
		this.st_port = port;
		
		worker_group = new NioEventLoopGroup(thread_count_worker);
		
		Bootstrap bootstrap = new Bootstrap();
		createBootstrap(bootstrap, worker_group, handlers);
		// Returns true once the connect has been started; success or failure reaches only the
		// listener.
		return true;
	}
	
	public boolean init(int port, String ip,ChannelHandler... handlers) {
		 return init(port, ip, CONST_THREAD_WORKER, handlers);
	}
	
	public void stop(){
		// Must follow init: worker_group is null before init and after stop.
		worker_group.shutdownGracefully();
		worker_group = null;
	}
	
	public void channelReady(Channel channel) {
		this.channel = channel;
	}
	
	/**发送字节流
	 * @param data
	 */
	public void send(byte[] data) {
		if (this.channel == null) {
			System.err.println("client down");
			return;
		}
		ByteBuf buf = this.channel.alloc().buffer(data.length);
		buf.writeBytes(data);
		this.channel.writeAndFlush(buf);
	}
}
