/* Stand-in for the bank's client library (netbank.firm): sends a download request, writes the blocks. */
package netbank.firm.handler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.util.AttributeKey;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import netbank.firm.exception.DcfirmException;
import netbank.firm.exception.ExceptionCode;
import netbank.firm.model.DownloadRequest;

/**
 * 文件接收处理器
 */
public class DefaultRequestFileHandler extends ChannelDuplexHandler {
	private String path;

	private ChannelPromise promise;

	private File file;

	private FileOutputStream out;

	/** @param path 文件接收路径 */
	public void setPath(String path) {
		this.path = path;
	}

	/** @param promise 传输结果 */
	public void setPromise(ChannelPromise promise) {
		this.promise = promise;
	}

	@Override
	public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise p) throws Exception {
		DownloadRequest request = (DownloadRequest) msg;
		file = new File(path, request.getFileName());
		out = new FileOutputStream(file, request.getStartNum() > 1);
		String fields = String.join("\n", request.getFileId(), request.getFileName(),
				String.valueOf(request.getStartNum()), String.valueOf(request.getBlockSize()));
		ctx.write(Unpooled.copiedBuffer(fields, StandardCharsets.UTF_8), p);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		ByteBuf reply = (ByteBuf) msg;
		try {
			byte type = reply.readByte();
			if (type == 2) {
				promise.tryFailure(new DcfirmException(ExceptionCode.B214.getCode(),
						reply.toString(StandardCharsets.UTF_8)));
				ctx.close();
				return;
			}
			reply.readBytes(out, reply.readableBytes());
			if (type == 1) {
				out.close();
				ctx.channel().attr(AttributeKey.<String>valueOf("recvFile")).set(file.getPath());
				promise.trySuccess();
				ctx.close();
			}
		} finally {
			reply.release();
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		if (out != null) {
			out.close();
		}
		promise.tryFailure(new DcfirmException(ExceptionCode.B214.getCode(),
				"connection closed before the last block"));
		ctx.fireChannelInactive();
	}
}
