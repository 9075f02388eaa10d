package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import app.ui.AppTheme
import app.ui.InfoText

/** Problems section: validation findings, one per line. */
@Composable
fun FlowEditorProblems(problems: List<String>) {
    // An empty list draws nothing; every finding uses the theme's error color.
    for (problem in problems) {
        InfoText(
            text = problem,
            color = AppTheme.danger,
        )
    }
}
