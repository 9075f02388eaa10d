/*
 * Hosts the Compose UI and turns keelflow deep links into either a route change or a fire event
 * for the runtime. Links are handled on first creation and on every new intent, and the activity's
 * foreground state is reported to Rt on resume and pause.
 */
package `fun`.harshit.keelflow

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import app.ui.ThemedContainer
import app.ui.UiComponents
import `fun`.harshit.keelflow.engine.FireLink
import `fun`.harshit.keelflow.runtime.EventReceiver
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.ui.FlowApp

class MainActivity : ComponentActivity() {
    private fun handle(i: Intent?) {
        i ?: return
        val data = i.data ?: return
        if (data.scheme != "keelflow") return
        when (data.host) {
            // keelflow://flow/<id>
            "flow" -> Nav.route = "flow/${data.lastPathSegment}"
            // keelflow://fire — dispatches a fire event carrying the link's token and extra query parameters
            "fire" -> FireLink.parse(data.toString())?.let { fire ->
                Rt.dispatch(
                    EventReceiver.fireEvent(
                        fire.flowId,
                        mapOf("token" to fire.token) +
                            data.queryParameterNames.filter { it != "flow" && it != "token" }
                                .associateWith { (data.getQueryParameter(it) ?: "").take(500) },
                    ),
                )
            }
            else -> Nav.route = data.host
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Skipped when restoring state, so a recreated activity does not replay the launch link
        // and dispatch its fire event twice.
        if (savedInstanceState == null) handle(intent)

        setContent {
            UiComponents.AppRoot {
                ThemedContainer {
                    FlowApp()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that getIntent returns the newest link.
        setIntent(intent)
        handle(intent)
    }

    override fun onResume() {
        super.onResume()
        Rt.foreground = true
        Rt.onFlowsChanged()
    }

    override fun onPause() {
        Rt.foreground = false
        super.onPause()
    }
}
