package `fun`.harshit.keelflow.engine

/** A parsed provider description plus any warnings. */
data class ParseResult(val description: ProviderDescription?, val warnings: List<String>)
