/*
 * Lets one other package check this app's state, hand its flow runtime over and take it back, and
 * pull a backup export. Every answer from call is a JSON string under the key json. status is open
 * to any caller, while the pause, resume and export paths first check the calling package against
 * ASSISTANT.
 */
package `fun`.harshit.keelflow

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.ParcelFileDescriptor
import `fun`.harshit.keelflow.data.BackupExport
import `fun`.harshit.keelflow.runtime.Rt
import java.io.FileNotFoundException

/**
 * Handoff endpoint for Keel Assistant.
 *
 * - call("status") → version, whether the runtime is handed over, and the number of flows.
 * - call("pause_engine") / call("resume_engine") → hand the runtime over or take it back; only Keel Assistant may do this.
 * - openFile("/export") → a fresh read-only backup JSON; only Keel Assistant may read it.
 */
class HandoffProvider : ContentProvider() {

    /**
     * Decides by the calling package name alone, so a null or different package fails the check.
     */
    private fun fromAssistant(): Boolean =
        callingPackage == ASSISTANT

    override fun onCreate(): Boolean = true
    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(u: Uri) = "application/json"
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    /**
     * Never throws for bad input: a refused or unknown method still returns a bundle with ok false
     * and an error message.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val out = Bundle()
        out.putString("json", when (method) {
            "status" -> """{"ok":true,"version":"${BuildConfig.VERSION_NAME}","code":${BuildConfig.VERSION_CODE},"paused":${Rt.isHandedOver},"flows":${Rt.flows().size}}"""
            "pause_engine", "resume_engine" ->
                when {
                    !fromAssistant() -> """{"ok":false,"error":"Only Keel Assistant may do this"}"""
                    else -> {
                        // pause_engine hands the runtime over and resume_engine takes it back. The
                        // reply reads isHandedOver afterwards to report the resulting state.
                        Rt.setHandover(method == "pause_engine")
                        """{"ok":true,"paused":${Rt.isHandedOver}}"""
                    }
                }
            else -> """{"ok":false,"error":"Unknown method"}"""
        })
        return out
    }

    /**
     * Serves a freshly written backup export, read-only, under this app's own identity, to Keel
     * Assistant alone.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        // Any mode other than exactly r, such as rw, or a path not ending in export, is rejected
        // before the caller check and before any export is written.
        if (mode != "r" || uri.lastPathSegment != "export") {
            throw FileNotFoundException("Only read-only /export exists")
        }
        if (!fromAssistant()) throw SecurityException("Only Keel Assistant may do this")
        val c: Context = context ?: throw FileNotFoundException()
        // Writes and opens the export under this provider's own identity. The finally block
        // restores the caller's identity for later work on this binder thread.
        val token = Binder.clearCallingIdentity()
        try {
            return ParcelFileDescriptor.open(BackupExport.toCacheFile(c), ParcelFileDescriptor.MODE_READ_ONLY)
        } finally {
            Binder.restoreCallingIdentity(token)
        }
    }

    companion object {
        const val AUTHORITY = "fun.example.keelflow.handoff"
        const val ASSISTANT = "fun.example.keelassistant"
    }
}
