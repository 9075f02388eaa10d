/*
 * Renders the editing fields of a condition dialog from eight caller-owned MutableState holders,
 * switching on kindState between a time window, a weekday list and a compare form.
 * ConditionKindChips and ConditionOpChips write kindState and opState, and recomposition then
 * reads them here to pick the fields. Each text field writes its raw input straight back to its
 * state through the companion setters, with no parsing or checking at this layer.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.ChipRow
import app.ui.SwitchRow
import app.ui.TextField
import `fun`.harshit.keelflow.engine.Op

internal class ConditionDialogBody(
    private val fromState: MutableState<String>,
    private val toState: MutableState<String>,
    private val daysState: MutableState<String>,
    private val leftState: MutableState<String>,
    private val rightState: MutableState<String>,
    private val negState: MutableState<Boolean>,
    private val kindState: MutableState<String>,
    private val opState: MutableState<String>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        ChipRow { ConditionKindChips(kindState)() }
        // Any kind other than "time" or "days", including "cmp", gets the compare form.
        when (kindState.value) {
            "time" -> {
                TextField(fromState.value, { setFrom(fromState, it) }, label = "From (HH:mm)", singleLine = true)
                TextField(toState.value, { setTo(toState, it) }, label = "To (HH:mm, may wrap midnight)", singleLine = true)
            }
            "days" -> {
                TextField(daysState.value, { setDays(daysState, it) }, label = "Weekdays 1=Mon .. 7=Sun", singleLine = true)
            }
            else -> {
                TextField(leftState.value, { setLeft(leftState, it) }, label = "Value (template)", singleLine = true)
                ChipRow { ConditionOpChips(opState)() }
                // opState must hold an Op constant's name, or Op.valueOf throws
                // IllegalArgumentException.
                val op = Op.valueOf(opState.value)
                // Unary ops hide the right operand, but rightState keeps its text while it is
                // hidden.
                if (!op.unary) {
                    TextField(rightState.value, { setRight(rightState, it) }, label = "Compared with", singleLine = true)
                }
            }
        }
        // Negation applies to every kind, so the switch sits outside the when.
        SwitchRow("Negate (NOT)", negState.value, { setNegated(negState, it) })
    }
    private companion object {
        fun setFrom(fromState: MutableState<String>, v: String) { fromState.value = v }
        fun setTo(toState: MutableState<String>, v: String) { toState.value = v }
        fun setDays(daysState: MutableState<String>, v: String) { daysState.value = v }
        fun setLeft(leftState: MutableState<String>, v: String) { leftState.value = v }
        fun setRight(rightState: MutableState<String>, v: String) { rightState.value = v }
        fun setNegated(negState: MutableState<Boolean>, v: Boolean) { negState.value = v }
    }
}
