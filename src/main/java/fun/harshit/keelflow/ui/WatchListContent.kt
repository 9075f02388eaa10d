/*
 * Lists each watch from the shared watches state as a row whose subtitle summarizes its condition,
 * counters and status, and gives each row an overflow menu. Menu actions run on the given scope
 * and call ServerApi, then call load with the shared catalog, watches and msg states so the screen
 * reflects the result.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.InputRow
import app.ui.OverflowMenu
import app.ui.MenuItem
import `fun`.harshit.keelflow.engine.CatalogEntry
import `fun`.harshit.keelflow.engine.WatchSpec
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Watches list with pause/resume and delete actions; each action reloads the list.
@Composable
internal fun WatchListContent(
    watches: MutableState<List<WatchSpec>>,
    scope: CoroutineScope,
    catalog: MutableState<List<CatalogEntry>>,
    msg: MutableState<String>,
) {
    for (w in watches.value) {
        // Params are joined as space-separated key=value pairs, so {above: 5, window: 10} becomes
        // "above=5 window=10". The last-fired time appears only when it is positive, and an error
        // is cut to its first 80 characters.
        InputRow(
            label = w.name.ifBlank { w.dataPoint },
            subtitle = "${w.dataPoint}: ${w.condition} ${
                w.params.entries.joinToString(" ") { "${it.key}=${it.value}" }}\n" +
                "fired ${w.fired}, suppressed ${w.suppressed}" +
                (if (w.lastFiredAt > 0) ", last " + SimpleDateFormat("MMM d HH:mm", Locale.getDefault()).format(Date(w.lastFiredAt)) else "") +
                (if (w.disabledReason.isNotBlank()) "\nDISABLED: ${w.disabledReason}" else "") +
                (if (w.lastError.isNotBlank()) "\nerror: ${w.lastError.take(80)}" else ""),
            trailing = {
                OverflowMenu(items = listOf(
                    MenuItem(label = if (w.enabled) "Pause" else "Resume",
                        onClick = {
                            scope.launch {
                                // Sends the opposite of the enabled flag captured when this row
                                // was composed. runCatching swallows any failure, so load runs
                                // whether or not the toggle succeeded.
                                runCatching { ServerApi.setWatchEnabled(w.id, !w.enabled) }
                                load(scope, catalog, watches, msg)
                            }
                        }),
                    MenuItem(label = "Delete", destructive = true,
                        onClick = {
                            scope.launch {
                                // As with pause, a failed delete raises nothing here, and load
                                // still runs afterwards.
                                runCatching { ServerApi.deleteWatch(w.id) }
                                load(scope, catalog, watches, msg)
                            }
                        }),
                ))
            },
        )
    }
}
