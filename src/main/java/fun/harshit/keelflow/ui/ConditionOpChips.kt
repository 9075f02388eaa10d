/*
 * Offers one chip per Op constant and stores the chosen one in opState as its enum name, which
 * ConditionDialogBody turns back into an Op with Op.valueOf.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.Chip
import `fun`.harshit.keelflow.engine.Conditions
import `fun`.harshit.keelflow.engine.Op

internal class ConditionOpChips(
    private val opState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        for (op in Op.values()) {
            // Selection compares by name, so a stored string that matches no constant highlights
            // no chip.
            Chip(Conditions.sym(op), selected = opState.value == op.name, onClick = { setOp(op, opState) })
        }
    }
    private companion object {
        fun setOp(op: Op, opState: MutableState<String>) {
            opState.value = op.name
        }
    }
}
