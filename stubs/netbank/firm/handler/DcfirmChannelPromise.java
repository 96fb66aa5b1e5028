/* Stand-in for the bank's client library (netbank.firm): the promise of one file transfer. */
package netbank.firm.handler;

import io.netty.channel.Channel;
import io.netty.channel.DefaultChannelPromise;

/**
 * 文件传输结果
 */
public class DcfirmChannelPromise extends DefaultChannelPromise {
	/**
	 * @param channel
	 *            传输通道
	 */
	public DcfirmChannelPromise(Channel channel) {
		super(channel);
	}
}
