package `fun`.harshit.keelflow.engine

enum class OnError {
    STOP,

    /** Carry on after a failed step. */
    CONTINUE,
}
