/*
 * Builds a scrollable picker where a search box filters the provider triggers listed under a fixed
 * schedule row. The query lives in caller-owned state, so each edit recomposes the list. Clicking
 * a row writes a provider-id and TriggerSpec pair into `chosen`, replacing any earlier choice.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.ListItem
import app.ui.SearchField
import app.ui.Spacing
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.TriggerSpec

/** Picker content: a search field, the schedule trigger and the provider triggers matching the query. */
@Composable
fun TriggerPickerContent(
    query: MutableState<String>,
    all: List<Pair<FlowProvider, TriggerSpec>>,
    chosen: MutableState<Pair<String, TriggerSpec>?>,
): Unit =
    Column(
        Modifier.padding(Spacing.wide).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Spacing.small),
    ) {
        Text(text = "Add a trigger", color = AppTheme.text, style = AppTheme.type.heading)
        // Delegating to `query` makes reads subscribe to recomposition and lets the search field's
        // writes reach the caller's state.
        var q by query
        SearchField(query = q, onQueryChange = { q = it }, placeholder = "Search triggers")
        fun selectScheduleTrigger(chosenTrigger: MutableState<Pair<String, TriggerSpec>?>) {
            // The schedule row ignores the query, so it shows on every recomposition.
            chosenTrigger.value = "time" to TriggerSpec("schedule")
        }

        ListItem(title = "On a schedule", subtitle = "Time", onClick = { selectScheduleTrigger(chosen) })
        // Time triggers are offered by the schedule row above.
        all.filter {
            // With a non-blank query, matching is a case-insensitive substring test over label,
            // name and provider label joined by spaces; a query such as "mail" matches a spec
            // labelled "New email".
            it.first.id != "time" && (q.isBlank() || "${it.second.label} ${it.second.name} ${it.first.describe().label}".contains(q, true))
        }.forEach { t ->
            fun selectProviderTrigger(provider: FlowProvider, spec: TriggerSpec, chosenTrigger: MutableState<Pair<String, TriggerSpec>?>) {
                chosenTrigger.value = provider.id to spec
            }

            val provider = t.first
            val spec = t.second
            // A provider with a reason stays listed, but its row is disabled and its subtitle ends
            // with " - unavailable: " and that reason; a null reason adds nothing.
            ListItem(title = spec.label, subtitle = provider.describe().label + when (val reason = provider.unavailableReason()) {
                null -> ""; else -> " - unavailable: $reason"
            }, enabled = provider.unavailableReason() == null, onClick = {
                selectProviderTrigger(provider, spec, chosen) })
        }
    }
