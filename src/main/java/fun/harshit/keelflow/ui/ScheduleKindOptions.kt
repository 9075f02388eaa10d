package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.Chip

/** The schedule-kind chips (In N min / Daily / Weekly / Monthly / Every N min / Cron). */
@Composable
fun ScheduleKindRow(kind: MutableState<String>) {
    // The first item of each pair is the stored kind value, the second the chip label.
    for ((k, l) in listOf(
        "once" to "In N min",
        "daily" to "Daily",
        "weekly" to "Weekly",
        "monthly" to "Monthly",
        "every" to "Every N min",
        "cron" to "Cron",
    )) {
        // A kind value matching none of these leaves every chip unselected.
        Chip(text = l, selected = kind.value == k, onClick = { kind.value = k })
    }
}
