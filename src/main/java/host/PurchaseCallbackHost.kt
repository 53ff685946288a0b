/*
 * Answers a failed task's pending reply with an error list; a null exception is replaced by
 * ErrorUtil's generic "unknown" error.
 */
package host

import errors.ErrorUtil
import mapping.ErrorMapper
import store.PurchaseState

object PurchaseCallbackHost {
    /**
     * Replies the error list of a failed task's exception. A cancelled task has none.
     */
    fun replyWithError(state: PurchaseState, exception: Exception?) {
        state.reply.reply(ErrorMapper.toErrorList(exception ?: ErrorUtil.toFlutterError(null)))
    }
}
