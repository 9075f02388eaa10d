/*
 * One package's ExternalState with its detail text, version number and warnings.
 */
package `fun`.harshit.keelflow.providers

data class ExternalStatus(
    val pkg: String,
    val state: ExternalState,
    val detail: String,
    val version: Int,
    val warnings: List<String>,
)
