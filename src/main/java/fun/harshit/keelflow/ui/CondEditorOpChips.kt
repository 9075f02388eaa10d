/*
 * Lists one chip per Op constant and highlights cmp's op; a tap passes onChange a copy of cmp with
 * only op replaced.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import app.ui.Chip
import `fun`.harshit.keelflow.engine.Condition
import `fun`.harshit.keelflow.engine.Conditions
import `fun`.harshit.keelflow.engine.Op

internal class CondEditorOpChips(
    private val cmp: Condition.Cmp,
    private val onChange: (Condition.Cmp) -> Unit,
) {
    @Composable
    operator fun invoke() {
        for (op in Op.values()) {
            // cmp is a val, so the highlight moves only after the caller supplies the new Cmp.
            Chip(Conditions.sym(op), selected = cmp.op == op, onClick = { onChange(cmp.copy(op = op)) })
        }
    }
}
