/*
 * Declares the interceptor that a traced CallRequest runs through, and TraceTarget, which holds
 * the interceptor to run.
 */
package components

fun interface CallInterceptor {
    fun tracedRequest(v: CallRequest): Any?
}

/**
 * The request passed through an interceptor.
 */
class CallRequest

/**
 * Holds the interceptor that a traced request runs.
 */
class TraceTarget(val interceptor: CallInterceptor)
