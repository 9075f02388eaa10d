/*
 * Backs three editable lists (HTTP hosts, recipients and packages), each with a
 * MutableState<String> that holds the text shown in its field. Each *State builder seeds that text
 * from the matching SafetyConfig list through joinEntries. Each setter first stores the typed text
 * unchanged, then passes applyConfig the tick and a copy of the config whose list is rebuilt from
 * that text by split.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import `fun`.harshit.keelflow.engine.SafetyConfig

internal fun httpHostsState(config: SafetyConfig): MutableState<String> =
    mutableStateOf(joinEntries(config.httpHosts))

internal fun hostsText(state: MutableState<String>): String = state.value

private fun setHostsText(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setHttpHosts(
    config: SafetyConfig,
    state: MutableState<String>,
    tick: MutableIntState,
    value: String,
) {
    // The field keeps the raw string exactly as typed, and only the config copy gets the split
    // list, so the visible text is not replaced by a re-joined form on each keystroke.
    setHostsText(state, value)
    applyConfig(tick, config.copy(httpHosts = split(value)))
}

internal fun recipientsState(config: SafetyConfig): MutableState<String> =
    mutableStateOf(joinEntries(config.recipients))

internal fun recipientsText(state: MutableState<String>): String = state.value

private fun setRecipientsText(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setRecipients(
    config: SafetyConfig,
    state: MutableState<String>,
    tick: MutableIntState,
    value: String,
) {
    setRecipientsText(state, value)
    applyConfig(tick, config.copy(recipients = split(value)))
}

internal fun packagesState(config: SafetyConfig): MutableState<String> =
    mutableStateOf(joinEntries(config.packages))

internal fun packagesText(state: MutableState<String>): String = state.value

private fun setPackagesText(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setPackages(
    config: SafetyConfig,
    state: MutableState<String>,
    tick: MutableIntState,
    value: String,
) {
    setPackagesText(state, value)
    applyConfig(tick, config.copy(packages = split(value)))
}
