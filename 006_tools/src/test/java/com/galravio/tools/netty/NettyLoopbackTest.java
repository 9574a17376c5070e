/*
 * Starts a Netty TCP echo server and client, then a UDP echo server and client, on fixed loopback
 * ports, and checks that a sent message comes back prefixed with "echo:". Replies land in the
 * Collect handler's queue, which the test thread polls with a timeout, so the asynchronous I/O
 * threads and the test meet there. A third test holds a UDP port with a plain socket and expects
 * both UDP start methods to report failure on it.
 */
package com.galravio.tools.netty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

class NettyLoopbackTest {

	/**
	 * Marked sharable so one instance may sit in several channel pipelines; it keeps no state
	 * between reads.
	 */
	@Sharable
	static class TcpEcho extends SimpleChannelInboundHandler<ByteBuf> {
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) {
			TcpSerUntil.send(ctx, ("echo:" + msg.toString(java.nio.charset.StandardCharsets.UTF_8)).getBytes());
		}
	}

	@Sharable
	static class Collect extends SimpleChannelInboundHandler<Object> {
		/**
		 * Holds at most 10 replies; add throws IllegalStateException once the queue is full.
		 */
		final BlockingQueue<String> got = new ArrayBlockingQueue<>(10);

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
			// Accepts both TCP stream buffers and UDP datagrams by unwrapping a packet's content
			// first.
			ByteBuf buf = msg instanceof DatagramPacket ? ((DatagramPacket) msg).content() : (ByteBuf) msg;
			got.add(new String(ByteBufUtil.getBytes(buf)));
		}
	}

	@Test
	void tcpClientAndServerExchangeBytes() throws Exception {
		TcpSerUntil server = new TcpSerUntil();
		assertTrue(server.init(17651, new TcpEcho()));
		Collect collect = new Collect();
		TcpCliUntil client = new TcpCliUntil();
		client.init(17651, "127.0.0.1", 1, collect);
		String reply = null;
		// The client may not be connected yet, so it resends after each 100 ms poll, giving up
		// after 50 tries, about 5 seconds.
		for (int i = 0; i < 50 && reply == null; i++) {
			client.send("hi".getBytes());
			reply = collect.got.poll(100, TimeUnit.MILLISECONDS);
		}
		client.stop();
		server.stop();
		assertEquals("echo:hi", reply);
	}

	@Test
	void udpClientAndServerExchangeBytes() throws Exception {
		UdpSerUntil server = new UdpSerUntil();
		server.start(17652, new SimpleChannelInboundHandler<DatagramPacket>() {
			@Override
			public boolean isSharable() {
				return true;
			}

			@Override
			protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket packet) {
				UdpSend.send(ctx, packet.sender(), ("echo:" + new String(ByteBufUtil.getBytes(packet.content()))).getBytes());
			}
		});
		Collect collect = new Collect();
		UdpCliUntil client = new UdpCliUntil();
		// A one-element array lets the handler, running on an event-loop thread, hand its context
		// back to the test thread.
		ChannelHandlerContext[] context = new ChannelHandlerContext[1];
		client.start(17653, "127.0.0.1", new io.netty.channel.ChannelInboundHandlerAdapter() {
			@Override
			public void channelActive(ChannelHandlerContext ctx) {
				context[0] = ctx;
				// Passes the event on so handlers after this one, such as Collect, still see the
				// channel become active.
				ctx.fireChannelActive();
			}
		}, collect);
		for (int i = 0; i < 50 && context[0] == null; i++) {
			TimeUnit.MILLISECONDS.sleep(100);
		}
		UdpSend.send(context[0], new InetSocketAddress("127.0.0.1", 17652), "ping".getBytes());
		String reply = collect.got.poll(5, TimeUnit.SECONDS);
		client.stop();
		server.stop();
		assertEquals("echo:ping", reply);
	}

	@Test
	void udpStartOnPortInUseReportsFailure() throws Exception {
		try (DatagramSocket taken = new DatagramSocket(new InetSocketAddress("127.0.0.1", 17654))) {
			// The port is already bound by the socket above, so both server and client start must
			// return false.
			assertFalse(new UdpSerUntil().start(17654, new Collect()));
			assertFalse(new UdpCliUntil().start(17654, "127.0.0.1", new Collect()));
		}
	}
}
