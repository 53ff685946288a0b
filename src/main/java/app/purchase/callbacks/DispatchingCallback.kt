/*
 * Combines several unrelated callback roles in one class. Its behaviour comes from a case number
 * and two untyped slots, and each method casts those slots to the types it needs. Data enters
 * through whichever interface method is invoked, such as a forwarded bundle, a login result, a
 * completed task, a channel reply, a traced request or a list of sizes. It leaves through the
 * objects held in the slots, such as a channel reply, a result sink or a login fragment. The class
 * has no mutable state, so correct use depends on building each instance with the case number and
 * slot objects that match the callback it will receive.
 */
package app.purchase.callbacks

import android.graphics.Point
import android.os.Bundle
import android.os.Trace
import android.text.TextUtils
import android.view.View
import billing.PurchaseData
import channel.ReplyWrapper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.common.collect.ImmutableList
import components.CallInterceptor
import components.CallRequest
import components.TraceTarget
import encoding.ResultEncoder
import errors.ErrorUtil
import events.EntryCollector
import events.PendingEntry
import failures.ErrorFactory
import forwarding.BundleForwarder
import forwarding.BundleHolder
import graph.LoginCompletion
import host.PurchaseCallbackHost
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel
import java.util.Collections
import loading.ResultHolder
import login.LoginFragment
import login.LoginRequest
import login.LoginViewBinding
import mapping.ErrorMapper
import messages.ChannelApi
import messages.ProductItem
import messages.PurchaseCodec
import messages.PurchaseParams
import messages.PurchaseResultDto
import parsing.ProductParser
import platform.Interceptor
import platform.LoginManager
import plugin.ResultSink
import selection.DefaultSizeSpecEntry
import selection.SizeSpec
import selection.SizeSpecEntry
import selection.SizeSpecProvider
import source.TaskPayload
import source.TaskResults
import store.PurchaseState
import store.PurchaseStore
import tracks.ViewSizes
import util.SizeCalculator
import util.SizeMath

/**
 * All three values are fixed at construction. primary and secondary are cast inside each callback,
 * so a mismatch fails with ClassCastException only when that callback runs. caseId is read only by
 * createSizeSpecs, onComplete and reply.
 */
class DispatchingCallback(
    val caseId: Int,
    val primary: Any?,
    val secondary: Any?,
) : BundleForwarder,
    SizeCalculator,
    Interceptor,
    OnCompleteListener<Any?>,
    CallInterceptor,
    BasicMessageChannel.Reply<Any?>,
    SizeSpecProvider {

    /**
     * Puts the channel name into primary so reply can build its error from it;
     * sendUserSelectedAlternativeBilling uses this form with case 29 and a ResultSink.
     */
    constructor(channelName: String, caseId: Int, secondary: Any?) : this(caseId, channelName, secondary)

    override fun forward(msg: BundleHolder) {
        // Both slots must be forwarders, and primary is called first, so an exception there keeps
        // the message from reaching secondary.
        val host = primary as BundleForwarder
        host.forward(msg)
        val fcm = secondary as BundleForwarder
        fcm.forward(msg)
    }

    override fun accept(any: Any?) {
        // Takes the index and key from the pending entry in primary and passes them, with the
        // result holder in secondary, to the collector supplied by the caller.
        val collector = any as EntryCollector
        val pair = primary as PendingEntry

        collector.collect(
            pair.index,
            pair.key,
            secondary as ResultHolder
        )
    }

    override fun handleLoginResult(data: Bundle?) {
        val fragment = primary as LoginFragment
        val request = secondary as LoginRequest
        // Detaches and drops the session before anything else so it gets no further callbacks,
        // then hides the progress bar whatever the outcome.
        fragment.session?.listener = null
        fragment.session = null
        val viewState = fragment.loginClient().viewState
        if (viewState != null) {
            (viewState.binding as LoginViewBinding).progressBar.visibility = View.GONE
        }
        // A null bundle skips every check and goes straight to tryNext at the end.
        if (data != null) {
            val granted: List<String> =
                data.getStringArrayList("com.facebook.platform.extra.PERMISSIONS") ?: emptyList()
            val requested: Set<String> = request.permissions ?: emptySet()
            val idToken = data.getString("com.facebook.platform.extra.ID_TOKEN")
            // When openid was requested, a missing or empty ID token abandons this result and
            // moves on, even if every permission was granted.
            if (requested.contains("openid") && idToken.isNullOrEmpty()) {
                fragment.loginClient().tryNext()
                return
            }
            // containsAll is true for an empty requested set, so a request with no permissions
            // takes this branch.
            if (granted.containsAll(requested)) {
                val userId = data.getString("com.facebook.platform.extra.USER_ID")
                // If the bundle already carries a user id, login completes at once; otherwise the
                // profile must be fetched first.
                if (!userId.isNullOrEmpty()) {
                    fragment.completeLogin(request, data)
                    return
                }
                val loadingState = fragment.loginClient().viewState
                // The progress bar is shown again while the profile fetch runs, and
                // LoginCompletion receives the bundle, fragment and request to finish afterwards.
                if (loadingState != null) {
                    (loadingState.binding as LoginViewBinding).progressBar.visibility = View.VISIBLE
                }
                // checkNotNull throws IllegalStateException when the bundle has no access token.
                val accessToken = checkNotNull(data.getString("com.facebook.platform.extra.ACCESS_TOKEN"))
                LoginManager.fetchProfile(LoginCompletion(data, fragment, request, 8), accessToken)
                return
            }
            // Collects the requested permissions that were not granted. For example, requested
            // {email, public_profile} with granted [public_profile] gives {email}.
            val missing = HashSet<String>()
            for (permission in requested) {
                if (!granted.contains(permission)) {
                    missing.add(permission)
                }
            }
            if (missing.isNotEmpty()) {
                // The missing set is stored comma-joined as new_permissions, then the request is
                // narrowed to it, so the next attempt from tryNext asks only for those
                // permissions.
                fragment.addExtra("new_permissions", TextUtils.join(",", missing))
            }
            request.permissions = missing
        }
        fragment.loginClient().tryNext()
    }

    override fun createSizeSpecs(
        size: Int,
        sizesFound: ViewSizes,
        sizeSpecTemplates: IntArray
    ): ImmutableList<Any> {
        when (caseId) {
            // Case 15 expects primary to be a SizeSpec and secondary an IntArray of templates.
            // Every other case expects primary to be a String and secondary a SizeSpec.
            15 -> {
                val builder = ImmutableList.builder<Any>()
                // size is used as an index, so a value outside the array throws
                // ArrayIndexOutOfBoundsException.
                val template = (secondary as IntArray)[size]
                val specValue = primary as SizeSpec
                val viewportWidth = specValue.viewportWidth
                val viewportHeight = specValue.viewportHeight

                // Smallest pixel count among the sizes that still cover 98% of the viewport.
                var maxPixels = Int.MAX_VALUE
                // If either viewport dimension is Int.MAX_VALUE, no cap is computed and every
                // entry below is marked within max.
                if (viewportWidth != Int.MAX_VALUE && viewportHeight != Int.MAX_VALUE) {
                    for (i in 0 until sizesFound.length) {
                        val viewSize = sizesFound.sizes[i]
                        val width = viewSize.width
                        val height = viewSize.height
                        // Sizes with a zero or negative dimension are skipped and never set the
                        // cap.
                        if (width > 0 && height > 0) {
                            val fitWidth: Int
                            val fitHeight: Int
                            // When rotation is allowed and the orientations differ, the viewport
                            // is swapped. For example, a 1920x1080 size against a 1080x1920
                            // viewport is fitted to 1920x1080.
                            if (specValue.rotationAllowed && (width > height) != (viewportWidth > viewportHeight)) {
                                fitWidth = viewportHeight
                                fitHeight = viewportWidth
                            } else {
                                fitWidth = viewportWidth
                                fitHeight = viewportHeight
                            }
                            // The cross-multiplied comparison finds the largest rectangle with
                            // this size's aspect ratio that fits the box, without float division.
                            // For example, 1280x720 in 1000x1000 gives 1280000 >= 720000, so the
                            // point is (1000, ceil(720000/1280) = 563).
                            val point = if (width * fitHeight >= height * fitWidth) {
                                Point(fitWidth, SizeMath.ceilDivide(height * fitWidth, width))
                            } else {
                                Point(SizeMath.ceilDivide(width * fitHeight, height), fitHeight)
                            }
                            val pixels = width * height
                            // Both axes must reach the truncated 98% of that rectangle. In the
                            // example, 1280 >= 980 and 720 >= 551, so 921600 becomes a candidate,
                            // and the smallest qualifying product wins.
                            if (width >= (point.x * 0.98f).toInt() &&
                                height >= (point.y * 0.98f).toInt() &&
                                pixels < maxPixels
                            ) {
                                maxPixels = pixels
                            }
                        }
                    }
                }

                // Every size gets an entry, in input order, with its own template from
                // sizeSpecTemplates, which therefore needs at least sizesFound.length elements.
                for (i in 0 until sizesFound.length) {
                    val pixels = sizesFound.sizes[i].pixelCount()
                    // When a cap exists, a pixelCount of -1 counts as not within max.
                    val withinMax = maxPixels == Int.MAX_VALUE || pixels != -1 && pixels <= maxPixels
                    builder.add(
                        SizeSpecEntry(
                            size,
                            sizesFound,
                            i,
                            specValue,
                            sizeSpecTemplates[i],
                            template,
                            withinMax
                        )
                    )
                }
                return builder.build()
            }

            else -> {
                val builder = ImmutableList.builder<Any>()

                // Builds one entry per size, all sharing the same SizeSpec and string from the
                // slots, with no cap logic.
                for (i in 0 until sizesFound.length) {
                    val specValue = secondary as SizeSpec
                    val maxValue = primary as String
                    builder.add(
                        DefaultSizeSpecEntry(
                            size,
                            sizesFound,
                            i,
                            specValue,
                            sizeSpecTemplates[i],
                            maxValue
                        )
                    )
                }
                return builder.build()
            }
        }
    }

    fun sendUserSelectedAlternativeBilling(details: PurchaseData) {
        val json = details.json
        // An empty originalExternalTransactionId becomes null rather than an empty string.
        val externalTransactionToken: String? = json.optString("externalTransactionToken")
        val originalExternalTransactionId: String? = json.optString("originalExternalTransactionId")
            .takeIf { it.isNotEmpty() }
        val purchases = details.products
        val products: List<ProductItem> = if (purchases.isEmpty()) {
            Collections.emptyList()
        } else {
            val items = ArrayList<ProductItem>()
            // Each product becomes a ProductItem with its id, offer token and parsed type. A null
            // id throws IllegalStateException and stops the whole send.
            for (product in purchases) {
                val id = product.id
                val productType = ProductParser.toProductType(product.type)
                val item = ProductItem()
                checkNotNull(id) { "Nonnull field \"id\" is null." }
                item.id = id
                item.offerToken = product.offerToken
                item.productType = productType
                items.add(item)
            }
            items
        }

        val params = PurchaseParams()
        params.originalExternalTransactionId = originalExternalTransactionId
        // The token is checked only after the product list is built, so a product error is
        // reported first.
        checkNotNull(externalTransactionToken) { "Nonnull field \"externalTransactionToken\" is null." }
        params.externalTransactionToken = externalTransactionToken
        params.products = products

        // The sink receives whatever reply delivers for this message. The callback below uses case
        // 29, which reply handles in its else branch.
        val resultSink = ResultSink(10)
        val api = secondary as ChannelApi
        // secondary must be a ChannelApi that supplies the messenger. The params are sent as a
        // one-element list encoded with PurchaseCodec.
        val messageChannel = BasicMessageChannel(
            api.binaryMessenger,
            "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling",
            PurchaseCodec
        )
        messageChannel.send(
            ArrayList(Collections.singletonList(params)),
            DispatchingCallback(
                "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling",
                29,
                resultSink
            )
        )
    }

    override fun tracedRequest(v: CallRequest): Any? {
        val sectionName = primary as String
        val target = secondary as TraceTarget
        // Trace sections must pair on the same thread, and finally closes this one even when the
        // delegated call throws.
        try {
            Trace.beginSection(sectionName)
            return target.interceptor.tracedRequest(v)
        } finally {
            Trace.endSection()
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (caseId) {
            // These cases need only secondary to be a PurchaseState; PurchaseStore decides how the
            // task's result or completion is forwarded.
            4, 5, 6, 8, 9, 11, 12, 13 ->
                PurchaseStore.forwardResult(task, secondary as PurchaseState)

            7, 10 ->
                PurchaseStore.forwardCompletion(task, secondary as PurchaseState)

            // On success the payload's result is inserted at index 0 of the wrapper's values,
            // shifting earlier entries, and the whole list is sent. On failure the task's
            // exception is converted by ErrorUtil.
            14 -> {
                val reply = primary as ReplyWrapper

                if (task.isSuccessful) {
                    val result = TaskResults.resultOf(secondary as TaskPayload)
                    val values = reply.values
                    values.add(0, result)
                    reply.channelReply.reply(values)
                } else {
                    reply.replyError(ErrorUtil.toFlutterError(task.exception))
                }
            }

            // On success these cases reply with a wrapped null. On failure PurchaseCallbackHost
            // replies using the task's exception.
            17, 18, 19, 21, 22 -> {
                val state = primary as PurchaseState
                if (task.isSuccessful) {
                    val result = Result.success(Unit)
                    val channelReply = state.reply
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        channelReply.reply(ErrorMapper.toErrorList(error))
                    } else {
                        channelReply.reply(ResultEncoder.wrapResult(null))
                    }
                } else {
                    PurchaseCallbackHost.replyWithError(state, task.exception)
                }
            }

            20, 23 -> {
                val state = primary as PurchaseState
                if (task.isSuccessful) {
                    // The task result is cast to Boolean?, so any other result type throws
                    // ClassCastException.
                    val result = Result.success(task.result as Boolean?)
                    val channelReply = state.reply
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        channelReply.reply(ErrorMapper.toErrorList(error))
                    } else {
                        channelReply.reply(ResultEncoder.wrapResult(result.getOrNull()))
                    }
                } else {
                    PurchaseCallbackHost.replyWithError(state, task.exception)
                }
            }

            else -> {
                // In the default case secondary is a MethodChannel.Result. Failure sends a details
                // map with code "unknown" and falls back to fixed text when there is no exception.
                val channelResult = secondary as MethodChannel.Result
                if (task.isSuccessful) {
                    channelResult.success(task.result)
                } else {
                    val e = task.exception
                    channelResult.error(
                        "firebase_messaging",
                        e?.message,
                        mapOf<String, String?>(
                            "code" to "unknown",
                            "message" to (if (e != null) e.message else "An unknown error has occurred.")
                        )
                    )
                }
            }
        }
    }


    override fun reply(reply: Any?) {
        when (caseId) {
            // A list reply with more than one element becomes a PurchaseResultDto built from its
            // first three elements. Any non-list reply, including null, becomes a channel error
            // named by the string in primary.
            27, 28 -> {
                val sink = secondary as ResultSink
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        sink.deliver(
                            PurchaseResultDto(
                                reply.get(0) as String?,
                                reply.get(1) as String?,
                                reply.get(2)
                            )
                        )
                    }
                } else {
                    sink.deliver(ErrorFactory.channelError(primary as String))
                }
            }

            else -> {
                // Handles replies the same way for case 29, which
                // sendUserSelectedAlternativeBilling registers.
                val sink = secondary as ResultSink
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        sink.deliver(
                            PurchaseResultDto(
                                reply.get(0) as String?,
                                reply.get(1) as String?,
                                reply.get(2)
                            )
                        )
                    }
                } else {
                    sink.deliver(ErrorFactory.channelError(primary as String))
                }
            }
        }
    }


}
