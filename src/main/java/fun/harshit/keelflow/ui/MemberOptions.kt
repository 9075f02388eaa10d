/*
 * Shows at most the first 40 members as chips and marks the tapped one as selected.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.Chip

@Composable
internal fun MemberOptions(members: List<String>, member: MutableState<String>) {
    members.take(40).forEach { name ->
        Chip(
            text = name,
            selected = member.value == name,
            onClick = { member.value = name },
        )
    }
}
