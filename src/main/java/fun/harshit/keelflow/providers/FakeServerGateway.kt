/*
 * Keeps watches and Python triggers in two in-memory lists that the save, delete and enable
 * methods change in place. Catalog, members, datapoint and the test and log methods return fixed
 * values whatever they are given. Reads return a toList copy, so a caller's list does not change
 * on later saves.
 */
package `fun`.harshit.keelflow.providers

import `fun`.harshit.keelflow.engine.CatalogEntry
import `fun`.harshit.keelflow.engine.PythonTrigger
import `fun`.harshit.keelflow.engine.ServerWatches
import `fun`.harshit.keelflow.engine.WatchSpec

/** In-memory gateway with fixed fixture data. */
class FakeServerGateway : ServerGateway {
    private val watchList = mutableListOf<WatchSpec>()
    private val pyList = mutableListOf<PythonTrigger>()
    private var lastId = 0

    override suspend fun watches() = watchList.toList()
    override suspend fun saveWatch(w: WatchSpec): String? {
        // A validation error is returned as the result and leaves the list untouched; null means
        // the watch was stored.
        val err = ServerWatches.validate(w)
        if (err != null) return err
        // A saved watch replaces the one with the same non-blank id, which then moves to the end
        // of the list. A blank id matches nothing here and gets a fresh id below.
        watchList.removeAll { it.id == w.id && w.id.isNotBlank() }
        // Blank ids get a generated one, counted up so that no id is given twice: "w_1", "w_2", …
        watchList += w.copy(id = w.id.ifBlank { "w_${++lastId}" })
        return null
    }
    override suspend fun deleteWatch(id: String) { watchList.removeAll { it.id == id } }
    override suspend fun setWatchEnabled(id: String, enabled: Boolean) {
        // An unknown id gives index -1, so nothing changes.
        watchList.indexOfFirst { it.id == id }
            .takeIf { it >= 0 }?.let { watchList[it] = watchList[it].copy(enabled = enabled) }
    }
    /**
     * Every watch test reports failure with the text "fake".
     */
    override suspend fun testWatch(w: WatchSpec) = ServerWatches.TestResult(false, "fake", emptyMap())

    override suspend fun catalog() = listOf(
        CatalogEntry("mk.board", "Crypto board", "Markets", "", "financial", 30, emptyList(), emptyList(), false, emptyList(), true, emptyMap())
    )
    override suspend fun members(familyId: String) = listOf("BTCUSDT", "ETHUSDT")
    override suspend fun datapoint(id: String) = mapOf("btcPrice" to "82000")

    override suspend fun python() = pyList.toList()
    override suspend fun savePython(p: PythonTrigger) {
        // Python triggers are keyed by name, so saving "a" twice keeps only the second, now last
        // in the list.
        pyList.removeAll { it.name == p.name }
        pyList += p
    }
    override suspend fun deletePython(name: String) { pyList.removeAll { it.name == name } }
    override suspend fun testPython(name: String, source: String, sampleJson: String) = "dry-run ok (fake)"
    override suspend fun pythonLogs(name: String) = "no logs (fake)"
    /**
     * The kill switch is accepted and ignored.
     */
    override suspend fun setServerKill(active: Boolean, reason: String?) = Unit
}
