/*
 * Stand-in for the bank's file server: serves the files of one folder, each named by its file id,
 * block by block over the framing of DefaultFileChannelInitializer.
 */
package fileserver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import netbank.firm.handler.DefaultFileChannelInitializer;

/**
 * 文件服务器
 */
public class FileServer {
	/**
	 * @param args
	 *            端口、文件目录
	 * @throws InterruptedException
	 */
	public static void main(String[] args) throws InterruptedException {
		start(Integer.parseInt(args[0]), args[1]);
	}

	/**
	 * @param port
	 *            端口，0为任一空闲端口
	 * @param folder
	 *            文件目录
	 * @return 监听通道
	 * @throws InterruptedException
	 */
	public static Channel start(int port, String folder) throws InterruptedException {
		return new ServerBootstrap().group(new NioEventLoopGroup()).channel(NioServerSocketChannel.class)
				.childHandler(new DefaultFileChannelInitializer() {
					@Override
					protected void initChannel(Channel ch) {
						super.initChannel(ch);
						ch.pipeline().addLast(new SimpleChannelInboundHandler<ByteBuf>() {
							@Override
							protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
								send(ctx, msg.toString(StandardCharsets.UTF_8).split("\n"), new File(folder));
							}
						});
					}
				}).bind(port).sync().channel();
	}

	private static void send(ChannelHandlerContext ctx, String[] request, File folder) throws Exception {
		File file = new File(folder, request[0]);
		if (!file.isFile()) {
			ctx.writeAndFlush(frame(2, ("no such file: " + request[0]).getBytes(StandardCharsets.UTF_8)));
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int blockSize = Integer.parseInt(request[3]);
		int from = Math.min((Integer.parseInt(request[2]) - 1) * blockSize, data.length);
		boolean last;
		do {
			int to = Math.min(from + blockSize, data.length);
			last = to == data.length;
			ctx.write(frame(last ? 1 : 0, Arrays.copyOfRange(data, from, to)));
			from = to;
		} while (!last);
		ctx.flush();
	}

	private static ByteBuf frame(int type, byte[] body) {
		return Unpooled.wrappedBuffer(new byte[] {(byte) type}, body);
	}
}
