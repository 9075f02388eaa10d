// Stands in for Keel Mail, a suite app that is not part of this build: the device installs it at
// boot as package fun.example.keelmail with its content://fun.example.keelmail.flow provider.
// It speaks the flow protocol the app calls (describe, subscriptions, subscribe, unsubscribe,
// invoke) and keeps everything in memory; a sent mail is logged (tag KeelMail) and kept in [sent].
// Its events are sent by the device script's `broadcast` step.
package stubs.keelmail

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class KeelMail : ContentProvider() {
    companion object {
        const val PACKAGE = "fun.example.keelmail"
        /** Mails sent through send_template: their fields and id. */
        val sent = CopyOnWriteArrayList<Map<String, String>>()
        /** Trigger name -> the params the app subscribed with. */
        val subscriptions = ConcurrentHashMap<String, String>()

        /** Installs the app on the device, with an empty mailbox. */
        fun install(app: Application) {
            sent.clear()
            subscriptions.clear()
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = PACKAGE
                applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
                providers = arrayOf(ProviderInfo().apply { authority = "$PACKAGE.flow"; packageName = PACKAGE; name = KeelMail::class.java.name })
            })
            Robolectric.setupContentProvider(KeelMail::class.java, "$PACKAGE.flow")
        }

        private val DESCRIBE = """{"id":"example.dev.keelmail","label":"Keel Mail","contract":1,"version":1,
            "triggers":[{"name":"no_reply_after","label":"No reply after N days","description":"A mail you sent got no answer",
              "params":[{"name":"days","type":"number","required":true,"sample":"3"}],
              "fields":["messageId","to","subject","sent_at"]}],
            "actions":[{"name":"send_template","label":"Send a mail","sensitivity":"sensitive",
              "fields":[{"name":"to","type":"email","required":true},{"name":"subject","required":true},{"name":"body"},
                {"name":"reply_to_message","hint":"Id of the mail this answers"}],
              "outputs":[{"name":"messageId"},{"name":"to"},{"name":"subject"}]}]}"""
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle = Bundle().apply {
        putString("json", when (method) {
            "describe" -> DESCRIBE
            "subscriptions" -> buildJsonObject {
                put("subscriptions", buildJsonArray {
                    subscriptions.forEach { (t, p) -> add(buildJsonObject { put("trigger", t); put("params", Json.parseToJsonElement(p)) }) }
                })
            }.toString()
            "subscribe" -> { subscriptions[arg.orEmpty()] = extras?.getString("params") ?: "{}"; """{"ok":true}""" }
            "unsubscribe" -> """{"ok":${subscriptions.remove(arg.orEmpty()) != null}}"""
            "invoke" -> invoke(arg.orEmpty(), Json.parseToJsonElement(extras?.getString("args") ?: "{}") as JsonObject)
            else -> """{"ok":false,"error":"Unknown method $method"}"""
        })
    }

    private fun invoke(action: String, args: JsonObject): String {
        if (action != "send_template") return """{"ok":false,"error":"Unknown action $action"}"""
        val mail = args.mapValues { (it.value as? JsonPrimitive)?.contentOrNull.orEmpty() }
        val to = mail["to"].orEmpty()
        if ('@' !in to) return buildJsonObject { put("ok", false); put("error", "Not an address: '$to'") }.toString()
        val id = "sent-${sent.size + 1}"
        sent += mail + ("messageId" to id)
        Log.i("KeelMail", "sent $id to $to: ${mail["subject"]}" + (mail["reply_to_message"]?.takeIf { it.isNotEmpty() }?.let { " (reply to $it)" } ?: ""))
        return buildJsonObject {
            put("ok", true)
            put("outputs", buildJsonObject { put("messageId", id); put("to", to); put("subject", mail["subject"].orEmpty()) })
        }.toString()
    }

    override fun onCreate() = true
    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(u: Uri): String? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}
