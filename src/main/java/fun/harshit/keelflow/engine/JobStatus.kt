/*
 * Lists browser job states, flags three of them as terminal and parses status text into one.
 */
package `fun`.harshit.keelflow.engine

/** Lifecycle of a browser job. */
enum class JobStatus {
    QUEUED, RUNNING, AWAITING_APPROVAL, NEEDS_HUMAN, DONE, FAILED, CANCELLED, UNKNOWN;

    val terminal: Boolean get() = this == DONE || this == FAILED || this == CANCELLED

    companion object {
        /**
         * Trims the text and ignores case; null or unmatched text yields UNKNOWN.
         */
        fun of(s: String?): JobStatus =
            entries.firstOrNull { it.name.equals(s?.trim(), ignoreCase = true) } ?: UNKNOWN
    }
}
