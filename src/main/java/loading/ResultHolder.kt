package loading

/**
 * The holder that is handed on to an EntryCollector with a pending entry.
 */
class ResultHolder
