package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.providers.ServerApi

// Turns the server kill switch off and reports the outcome.
internal suspend fun killSwitchOff(msg: MutableState<String>) {
    msg.value = try {
        // Switching off sends an empty reason; errors become a friendly message.
        ServerApi.setServerKill(false, "")
        "Server kill switch off"
    } catch (e: Exception) { friendly(e) }
}
