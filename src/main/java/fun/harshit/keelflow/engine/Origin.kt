package `fun`.harshit.keelflow.engine

/** Provenance of a catalog flow. */
enum class Origin {
    LOCAL,
    REMOTE,
}
