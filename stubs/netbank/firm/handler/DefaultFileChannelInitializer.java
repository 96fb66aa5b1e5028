/*
 * Stand-in for the bank's client library (netbank.firm): the framing of the file channel, each
 * message behind its length in four bytes. A reply starts with one byte: 0 a block, 1 the last
 * block, 2 an error whose message follows in UTF-8.
 */
package netbank.firm.handler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;

/**
 * 文件通道编解码
 */
public class DefaultFileChannelInitializer extends ChannelInitializer<Channel> {
	@Override
	protected void initChannel(Channel ch) {
		ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(1 << 16, 0, 4, 0, 4),
				new LengthFieldPrepender(4));
	}
}
