package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.providers.ServerApi

// Turns the server kill switch on and reports the outcome.
internal suspend fun killSwitchOn(msg: MutableState<String>) {
    // Any exception becomes a friendly message instead of escaping the coroutine.
    msg.value = try {
        ServerApi.setServerKill(true, "from Keel Flow")
        "Server kill switch on"
    } catch (e: Exception) { friendly(e) }
}
