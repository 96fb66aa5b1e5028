/* Stand-in for the bank's client library (netbank.firm): ends a transfer on a pipeline error. */
package netbank.firm.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.io.File;

/**
 * 文件发送处理器
 */
public class DefaultResponseFileHandler extends ChannelInboundHandlerAdapter {
	private File sendFile;

	private int blockSize;

	private int startBlockId;

	private ChannelPromise promise;

	/** @param sendFile 待发送文件 */
	public void setSendFile(File sendFile) {
		this.sendFile = sendFile;
	}

	/** @param blockSize 块大小 */
	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	/** @param startBlockId 起始块号 */
	public void setStartBlockId(int startBlockId) {
		this.startBlockId = startBlockId;
	}

	/** @param promise 传输结果 */
	public void setPromise(ChannelPromise promise) {
		this.promise = promise;
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		promise.tryFailure(cause);
		ctx.close();
	}
}
