/*
 * Shows one chip per allowed condition, with underscores shown as spaces, and tapping one selects
 * it.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.Chip

@Composable
internal fun ConditionOptions(
    allowed: List<String>,
    cond: MutableState<String>,
    params: MutableState<Map<String, String>>,
) {
    // Selection compares raw names, so a chip shown as "a b" still matches the name "a_b".
    allowed.forEach { name ->
        Chip(
            text = name.replace('_', ' '),
            selected = cond.value == name,
            // Switching conditions clears the previous condition's fields.
            onClick = { cond.value = name; params.value = emptyMap() },
        )
    }
}
