/*
 * Shows field-name chips; tapping one stores it under the "field" key of the condition parameters.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.Chip

@Composable
internal fun FieldOptions(fieldNames: List<String>, params: MutableState<Map<String, String>>) {
    // Other parameter keys are kept, and only "field" is overwritten.
    fieldNames.forEach { name ->
        Chip(
            text = name,
            selected = params.value["field"] == name,
            onClick = { params.value = params.value + ("field" to name) },
        )
    }
}
