/*
 * One permission row: identifier, texts, and a grant check run against a Context.
 */
package `fun`.harshit.keelflow.ui

import android.content.Context

data class PermRow(val id: String, val title: String, val why: String, val granted: (Context) -> Boolean)
