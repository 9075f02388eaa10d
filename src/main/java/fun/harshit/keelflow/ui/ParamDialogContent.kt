/*
 * Builds the parameter dialog body as one single-line field per FieldSpec, reading and writing
 * values in a shared map keyed by spec name.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.InfoText
import app.ui.TextField
import `fun`.harshit.keelflow.engine.FieldSpec

/** Shows one text field per parameter spec (with sample / hint placeholder) for the param dialog. */
@Composable
fun ParamDialogContent(fields: List<FieldSpec>, vals: MutableState<Map<String, String>>) {
    // The message is shown only for an empty list, and the loop then draws nothing.
    if (fields.isEmpty()) {
        InfoText("No settings needed.")
    }
    for (spec in fields) {
        // A name with no entry in the map shows as an empty field.
        val value = vals.value[spec.name].orEmpty()
        // Required specs get " *" on their label, and the placeholder falls back to the hint when
        // the sample is blank.
        TextField(
            value = value,
            onValueChange = { v -> vals.value = vals.value + (spec.name to v) },
            label = spec.label + if (spec.required) " *" else "",
            placeholder = spec.sample.ifBlank { spec.hint },
            singleLine = true,
        )
    }
}
