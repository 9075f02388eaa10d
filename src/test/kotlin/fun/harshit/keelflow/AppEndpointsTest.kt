/*
 * Robolectric tests of the app's outward entry points, run on RtTest's fresh runtime: the tools
 * content provider answering list, describe and run calls, and the hand-off provider's status,
 * pause, resume and export. Each call goes through ContentResolver.call with a method name and
 * reads one string from the returned Bundle. The asserts then look at Rt's database and config to
 * confirm that a call really took effect, and at the provider's answers when the calling package
 * changes.
 */
package `fun`.harshit.keelflow

import android.net.Uri
import android.os.Bundle
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.sync.SyncEngine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What other apps and the user's server see: the suite tools, the hand-off provider, sync. */
@RunWith(RobolectricTestRunner::class)
class AppEndpointsTest : RtTest() {

    @Test fun suiteToolsListDescribeAndRunReadWriteAndSensitiveTools() {
        val tools = Uri.parse("content://com.example.keelflow.tools")
        // The args JSON travels as the "args" string extra; a bundle is sent even when args is
        // null.
        fun call(method: String, arg: String? = null, args: String? = null) =
            app.contentResolver.call(tools, method, arg, Bundle().apply { putString("args", args) })!!
        assertTrue("flow_list" in call("list").getStringArray("tools")!!)
        val described = Json.parseToJsonElement(call("describe").getString("json")!!).jsonArray.map { it.jsonObject }
        assertEquals("sensitive", described.single { it["name"]!!.jsonPrimitive.content == "flow_kill_switch" }["sensitivity"]!!.jsonPrimitive.content)
        save(flow("t1", log("x")))
        fun run(tool: String, args: String? = null) = call("run", tool, args).getString("text")!!
        // The flow helper makes the flow LIVE with an external.fire trigger, which the listing
        // shows as "real" with that trigger.
        assertEquals("id=t1 | Flow t1 | on | real | triggers: external.fire", run("flow_list"))
        assertEquals("Flow t1 is off.", run("flow_disable", """{"flow":"t1"}"""))
        assertFalse(Rt.db.flow("t1")!!.enabled)
        // The reply counts all flows and the enabled ones; t1 was turned off just above, so on: 0.
        assertTrue(run("flow_kill_switch", """{"on":true}""").startsWith("Kill switch: ON (nothing runs). Flows: 1, on: 0"))
        assertTrue(Rt.config.killSwitch)
    }

    @Test fun handoffStatusPauseFromTheAssistantOnlyAndExport() {
        // setupContentProvider registers the provider so that its shadow's calling package can be
        // set below.
        val provider = Robolectric.setupContentProvider(HandoffProvider::class.java, HandoffProvider.AUTHORITY)
        val uri = Uri.parse("content://${HandoffProvider.AUTHORITY}")
        fun call(method: String) = app.contentResolver.call(uri, method, null, null)!!.getString("json")
        save(flow("h1", log("x")))
        assertEquals("""{"ok":true,"version":"0.4.0","code":6,"paused":false,"flows":1}""", call("status"))
        // Pause and resume depend on the calling package; a different package gets an error JSON
        // instead.
        shadowOf(provider).setCallingPackage("com.other")
        assertEquals("""{"ok":false,"error":"Only Keel Assistant may do this"}""", call("pause_engine"))
        shadowOf(provider).setCallingPackage(HandoffProvider.ASSISTANT)
        assertEquals("""{"ok":true,"paused":true}""", call("pause_engine"))
        assertTrue(Rt.isHandedOver && Rt.config.killSwitch)
        assertEquals("""{"ok":true,"paused":false}""", call("resume_engine"))
        assertFalse(Rt.config.killSwitch)
        // The kill switch turned on while handed over stays on after the hand-back.
        call("pause_engine")
        Rt.setKillSwitch(true)
        call("resume_engine")
        assertTrue(Rt.config.killSwitch)
        val export = app.contentResolver.openInputStream(Uri.withAppendedPath(uri, "export"))!!.use { it.reader().readText() }
        assertTrue(export.contains("\"Flow h1\""))
        shadowOf(provider).setCallingPackage("com.other")
        // Export checks the caller as well, but refuses by throwing SecurityException rather than
        // by returning an error JSON.
        assertThrows(SecurityException::class.java) { app.contentResolver.openInputStream(Uri.withAppendedPath(uri, "export")) }
    }
}
