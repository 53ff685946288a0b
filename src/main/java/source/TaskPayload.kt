/*
 * Wraps a TaskCompletionSource so that its task's result can be read later.
 */
package source

import com.google.android.gms.tasks.TaskCompletionSource

class TaskPayload(val source: TaskCompletionSource<Any?>)
