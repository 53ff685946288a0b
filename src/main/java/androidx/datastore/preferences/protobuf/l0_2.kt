package androidx.datastore.preferences.protobuf

import source.TaskPayload

object l0_2 {
    /**
     * The result of the payload's task.
     */
    fun w(payload: TaskPayload): Any? = payload.source.task.result
}
