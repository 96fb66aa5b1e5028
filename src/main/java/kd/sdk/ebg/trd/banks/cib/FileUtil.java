/*
 * Downloads one file from a bank file server over a Netty TCP connection. downloadFile calls init
 * to store the host, port and receive path and to read the block size, start block and connect
 * timeout from SystemProperty. It then connects, adds a request handler and a response handler
 * that share one promise, and writes a DownloadRequest naming the file and block range. It waits
 * on that promise and on channel close, then reads the saved path from the channel's "recvFile"
 * attribute. The fields are rewritten on every call, so calls on one instance share them.
 */
package kd.sdk.ebg.trd.banks.cib;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.AttributeKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

import kd.sdk.ebg.trd.exception.SDKException;

import netbank.firm.base.SystemProperty;
import netbank.firm.exception.DcfirmException;
import netbank.firm.exception.ExceptionCode;
import netbank.firm.handler.DcfirmChannelPromise;
import netbank.firm.handler.DefaultFileChannelInitializer;
import netbank.firm.handler.DefaultRequestFileHandler;
import netbank.firm.handler.DefaultResponseFileHandler;
import netbank.firm.model.DownloadRequest;

/**
 * 兴业银行文件传输辅助类
 */
public class FileUtil {
	private String proxyHost;

	private int proxyPort;

	private int blockSize;

	private int startBlockId;

	private int connectionTimeOut;

	private String receivePath;

	/**
	 * Must run before the connection is built, as the handlers and the request read the fields it
	 * sets. A non-numeric property fails parsing and is wrapped with code C004; the defaults are
	 * 4096 bytes, block 1 and 60 seconds.
	 */
	private void init(String ip, int filePort, String fileReceivePath) throws SDKException {
		try {
			this.proxyHost = ip;
			this.proxyPort = filePort;
			this.receivePath = fileReceivePath;
			this.blockSize = Integer.parseInt(SystemProperty.getInstance()
					.getProperty("file.transfer.blockSize", "4096"));
			this.startBlockId = Integer.parseInt(SystemProperty.getInstance()
					.getProperty("file.transfer.startBlockId", "1"));
			connectionTimeOut = Integer.parseInt(SystemProperty.getInstance().
					getProperty("netty.connection.outtime.seconds", "60"));
		}catch (Exception e){
			throw new SDKException(ExceptionCode.C004.getCode(),e);
		}
		// Both bounds are inclusive: 1024 and 8192 pass, 1023 fails, and the default 4096 passes.
		if (blockSize < 1024 || blockSize > 8192) {
			throw new SDKException(ExceptionCode.C004.getCode() + "block size between 1024 and 8192") ;
		}
		// Zero and negatives are rejected, so 1 is the lowest start block accepted.
		if (startBlockId < 1) {
			throw new SDKException(ExceptionCode.C004.getCode() + "startNum must be lager than 1") ;
		}


	}

	/**
	 * 下载文件
	 *
	 * @param fileName
	 *            文件名
	 * @param fileId
	 *            文件Id
	 * @param ip
	 *            ip
	 * @param filePort
	 *            文件端口
	 * @param fileReceivePath
	 *            文件接收路径
	 * @return 接收到的文件路径
	 * @throws SDKException
	 */
	public String downloadFile(String fileName, String fileId, String ip, int filePort,
							   String fileReceivePath) throws SDKException {
        // Replaced by the channel attribute's value, which is null if no handler stored
        // "recvFile".
        String filePath = "";
		init(ip, filePort,fileReceivePath);
		// A new group is created for each call, and the finally block shuts it down on both
		// success and failure.
		NioEventLoopGroup group = new NioEventLoopGroup(); // 连接的事件循环组

		try {
			Bootstrap b = new Bootstrap(); // 启动辅助类
			// The timeout property is in seconds, so the default 60 becomes 60000 milliseconds.
			b.group(group) // 设置事件循环组
					.channel(NioSocketChannel.class) // 指定通道类型
					.handler(new DefaultFileChannelInitializer())
					// 配置项单位为秒，连接超时选项单位为毫秒
					.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectionTimeOut * 1000);
			// sync blocks until the connect attempt ends and rethrows its failure, so the code
			// below runs only with a connected channel.
			ChannelFuture ch = b.connect(proxyHost, proxyPort).sync(); // 和服务端连接
			// 查询文件请求
			DcfirmChannelPromise promise = new DcfirmChannelPromise(ch.channel());
			promise.addListener((future) -> {
				if (!future.isSuccess()) {
					throw new DcfirmException(ExceptionCode.B214, future.cause());
				}
			});
			// Both handlers get the same promise; the request handler writes what it receives
			// under receivePath.
			appendRequestFileHandler(ch, promise);
			// 接收文件传输
			appendResponseFileHandler(ch, null, promise);
			// The connect future is done, so this listener may run before the handlers are added; the
			// request is written after them.
			ch.addListener((ChannelFutureListener) (future) -> {
				if (!future.isSuccess()) {
					throw new DcfirmException(ExceptionCode.B001.getCode()
							, future.cause().toString());
				}
				DownloadRequest downloadRequest = new DownloadRequest();
				downloadRequest.setFileId(fileId);
				downloadRequest.setFileName(fileName);
				downloadRequest.setStartNum(this.startBlockId);
				downloadRequest.setBlockSize(this.blockSize);
				// The write is queued on the channel's event loop, and a failed write fires an
				// exception down the pipeline.
				future.channel().eventLoop().execute(() -> future.channel().writeAndFlush(downloadRequest)
						.addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE));
			});

			// A failed transfer, or one not done in 600 seconds, throws here.
			promise.get(600,TimeUnit.SECONDS);
			// After the promise completes, this waits up to another 600 seconds for the channel to
			// close; await returns false on timeout instead of throwing.
			ch.channel().closeFuture().await(600, TimeUnit.SECONDS);

			// valueOf returns the same key for the same name, so this reads what a handler stored
			// under "recvFile".
			AttributeKey ak = AttributeKey.valueOf("recvFile");

			filePath = (String) ch.channel().attr(ak).get();

		} catch (Throwable e) {
			// The throwable itself is passed on, so its message and cause are kept.
			throw new SDKException(e.getMessage(), e);
		} finally {
			// The returned termination future is not awaited, so the method returns while the
			// group is still shutting down.
			group.shutdownGracefully();
		}
		return filePath;
	}




	/**
	 * 下载处理器
	 *
	 * @param ch
	 * @param sendFile
	 * @throws Exception
	 */
	private void appendResponseFileHandler(ChannelFuture ch, File sendFile, ChannelPromise promise)
			throws Exception {
		ChannelPipeline pipeline = ch.channel().pipeline();
		DefaultResponseFileHandler responseFileHandler = new DefaultResponseFileHandler();
		// downloadFile passes null here, which skips the send setup, so the handler only gets the
		// promise.
		if (sendFile != null) {
			if (!sendFile.exists()) {
				throw new FileNotFoundException();
			}

			responseFileHandler.setSendFile(sendFile);
			responseFileHandler.setBlockSize(blockSize);
			responseFileHandler.setStartBlockId(startBlockId);
		}
		responseFileHandler.setPromise(promise);
		pipeline.addLast("sendFile", responseFileHandler);
	}

	/**
	 * 文件请求
	 *
	 * @param ch
	 * @param promise
	 * @throws Exception
	 */
	private void appendRequestFileHandler(ChannelFuture ch, ChannelPromise promise)
			throws Exception {
		ChannelPipeline pipeline = ch.channel().pipeline();
		DefaultRequestFileHandler requestFileHandler = new DefaultRequestFileHandler();
		requestFileHandler.setPath(receivePath);
		requestFileHandler.setPromise(promise);
		// Pipeline names must be unique, so "re" and "sendFile" cannot be reused on this channel.
		pipeline.addLast("re", requestFileHandler);
	}
}
