/*
 * Answers cross-app calls by method name, delegating tool running and description to ToolKit over
 * the FlowTools.ALL list. Only call does any work; the other provider methods return null or zero.
 */
package `fun`.harshit.keelflow

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

/**
 * Exposes [FlowTools] through ContentProvider.call: run → text, list → tools, describe → json.
 */
class SuiteToolsProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val out = Bundle()
        // For run, a null arg becomes an empty tool name, and the args string from extras may be
        // null. An unknown method still returns a text message instead of failing.
        when (method) {
            "run" -> out.putString(
                "text",
                ToolKit.dispatch(FlowTools.ALL, context, arg.orEmpty(), extras?.getString("args")),
            )
            "list" -> out.putStringArray("tools", TOOLS.toTypedArray())
            "describe" -> out.putString("json", ToolKit.describe(FlowTools.ALL))
            else -> out.putString("text", "Unknown method $method. Use run, list or describe.")
        }
        return out
    }

    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(u: Uri): String? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        /**
         * Recomputed from FlowTools.ALL on every read.
         */
        val TOOLS: List<String>
            get() = FlowTools.ALL.map { it.name }
    }
}
