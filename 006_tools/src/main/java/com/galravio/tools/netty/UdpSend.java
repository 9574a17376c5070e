/*
 * Sends data as one datagram to the given address via the context; wrappedBuffer shares the array
 * without copying, so leave it unchanged until written.
 */
package com.galravio.tools.netty;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;

public class UdpSend {

	public static void send(ChannelHandlerContext ctx, InetSocketAddress inetSocketAddress, byte[] data) {
		ctx.writeAndFlush(new DatagramPacket(Unpooled.wrappedBuffer(data), inetSocketAddress));
	}

}
