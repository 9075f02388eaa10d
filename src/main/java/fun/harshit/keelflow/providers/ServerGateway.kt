/*
 * Declares the suspend operations used against the server: catalog and family lookups, datapoint
 * reads, watch create, edit, toggle, test and delete, Python sandbox routes and the kill switch,
 * all implemented by ServerApi.
 */
package `fun`.harshit.keelflow.providers

import `fun`.harshit.keelflow.engine.CatalogEntry
import `fun`.harshit.keelflow.engine.PythonTrigger
import `fun`.harshit.keelflow.engine.ServerWatches
import `fun`.harshit.keelflow.engine.WatchSpec

/**
 * Server-side operations for watches, the trigger catalog and the Python sandbox routes.
 */
interface ServerGateway {
    suspend fun catalog(): List<CatalogEntry>
    suspend fun watches(): List<WatchSpec>
    suspend fun members(familyId: String): List<String>
    suspend fun datapoint(id: String): Map<String, Any?>
    /**
     * In ServerApi, null means saved and a string is the validation or server error message.
     */
    suspend fun saveWatch(w: WatchSpec): String?
    suspend fun deleteWatch(id: String)
    suspend fun setWatchEnabled(id: String, enabled: Boolean)
    suspend fun testWatch(w: WatchSpec): ServerWatches.TestResult?
    suspend fun python(): List<PythonTrigger>
    suspend fun savePython(p: PythonTrigger)
    suspend fun testPython(name: String, source: String, sampleJson: String): String
    suspend fun deletePython(name: String)
    suspend fun pythonLogs(name: String): String
    suspend fun setServerKill(active: Boolean, reason: String?)
}
