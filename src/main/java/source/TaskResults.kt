/*
 * Reads the payload's task result; Task.getResult throws unless the task has already succeeded.
 */
package source

object TaskResults {
    /**
     * The result of the payload's task.
     */
    fun resultOf(payload: TaskPayload): Any? = payload.source.task.result
}
