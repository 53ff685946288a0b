/*
 * Pairs a pending channel reply with the values collected for it; replyError answers that reply
 * with ErrorMapper's error list instead.
 */
package channel

import io.flutter.plugin.common.BasicMessageChannel
import mapping.ErrorMapper

/**
 * A pending channel reply with the values collected for it.
 */
class ReplyWrapper(val values: MutableList<Any?>, val channelReply: BasicMessageChannel.Reply<Any?>) {
    fun replyError(error: Throwable) {
        channelReply.reply(ErrorMapper.toErrorList(error))
    }
}
