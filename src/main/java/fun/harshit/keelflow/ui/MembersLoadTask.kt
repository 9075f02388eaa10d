/*
 * Fetches an entry's members from the server in a coroutine on the caller's scope.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.CatalogEntry
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Loads the entry's members; on failure shows why and leaves the list empty. */
internal fun loadMembers(
    scope: CoroutineScope,
    entry: CatalogEntry,
    friendly: (Exception) -> String,
    info: MutableState<String?>,
    members: MutableState<List<String>>,
) {
    scope.launch {
        // The state is written once, after the request ends, so the previous members stay shown
        // while loading.
        members.value = try {
            ServerApi.members(entry.id)
        } catch (e: Exception) {
            info.value = friendly(e)
            emptyList()
        }
    }
}
