/*
 * Renders the flow's triggers with a remove button on each row and an Add trigger button. When any
 * trigger uses the "external" provider, it also shows a fire-link hint and a token rotation
 * button. Removing a trigger saves the flow through edit. Adding only sets addTrigger for a dialog
 * elsewhere. Tokens are read from and created in Rt.secrets, keyed by flow id, and a rotation
 * reports the new token through msg.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.ActionButton
import app.ui.AppIcons
import app.ui.ButtonStyle
import app.ui.IconButton
import app.ui.InfoText
import app.ui.InputRow
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.runtime.Rt

@Composable
internal fun ColumnScope.TriggerListContent(
    flow: Flow,
    addTrigger: MutableState<Boolean>,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
    msg: MutableState<String?>,
) {
    flow.triggers.forEachIndexed { i, t ->
        InputRow(
            triggerSummary(t), badge = t.provider,
            trailing = {
                IconButton({ edit(json, dirty, flow.copy(triggers = flow.triggers.toMutableList().also { it.removeAt(i) })) }, "Remove trigger", icon = AppIcons.Close)
            },
        )
    }
    val openAddTriggerDialog = remember(addTrigger) { {
        addTrigger.value = true

    }}
    ActionButton(
        "Add trigger", openAddTriggerDialog,
        style = ButtonStyle.Tonal, leadingIcon = AppIcons.Add
    )

    // The token section appears only when at least one trigger has the provider "external". Flows
    // whose triggers all use other providers show nothing below.
    if (flow.triggers.isNotEmpty() && flow.triggers.any { it.provider == "external" }) {
        // Re-read the stored token whenever the editor JSON or the message changes (a save or a
        // rotation sets a message).
        val tokenExists = remember(json.value, msg.value) {
            Rt.secrets.flowToken(flow.id) != null
        }
        // The hint only checks whether a token exists. The link always shows a placeholder, never
        // the stored token.
        InfoText(
            if (!tokenExists) "Save the flow to create its secret token."
            else "Fire link: keelflow://fire?flow=${flow.id}&token=<secret> (the token is shown once after you rotate it).",
        )
        // This is keyed on flow, so a new flow value gives a handler for its id. Setting msg also
        // reruns the tokenExists check above, because that check is keyed on msg.value.
        val rotateTokenAction = remember(flow) { {
            val t = Rt.secrets.newFlowToken(flow.id)
            msg.value = "New token (copy now, it is not shown again): $t"
        }}
        ActionButton(
            "Rotate token", rotateTokenAction,
            style = ButtonStyle.Ghost,
        )
    }
}
