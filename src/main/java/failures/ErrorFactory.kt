/*
 * Builds the "channel-error" PurchaseResultDto, whose message quotes the channel name and whose
 * details are an empty string.
 */
package failures

import messages.PurchaseResultDto

object ErrorFactory {
    /**
     * The error for a channel that gave no usable reply.
     */
    fun channelError(channelName: String) =
        PurchaseResultDto("channel-error", "Unable to establish connection on channel: \"$channelName\".", "")
}
