/*
 * Exposes phone actions and the descriptions of phone triggers to the flow engine. describe()
 * returns a fixed catalogue built with the trig, act and f helpers. invoke() runs a named action
 * on the IO dispatcher against the matching Android system service and returns an ok or fail
 * result. Two pieces of state outlive a single call: torchOn, which gives "toggle" its meaning,
 * and tts, a text-to-speech engine that speak() creates on first use and then reuses.
 * SecurityException and other exceptions become fail results, while coroutine cancellation is
 * rethrown.
 */
package `fun`.harshit.keelflow.providers

import android.app.Application
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription
import `fun`.harshit.keelflow.engine.Sensitivity
import `fun`.harshit.keelflow.runtime.Rt
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Phone-level triggers (battery, screen, connectivity, bluetooth, headset, system events) and
 * actions (flashlight, volume, vibration, do not disturb, text-to-speech, clipboard, battery).
 *
 * The flashlight tracks its state so a bare "toggle" works.
 */
class DeviceProvider(private val app: Application) : FlowProvider {
    /**
     * The provider id, also passed first to ProviderDescription in describe().
     */
    override val id = "device"
    private val displayName = "Device"
    /**
     * Holds the last torch state set through invoke, not the hardware state. It starts false, so
     * the first "toggle" turns the torch on.
     */
    private var torchOn = false
    /**
     * Volatile so that a call on another thread sees an engine already published. The write itself
     * happens inside synchronized(this) in speak().
     */
    @Volatile
    private var tts: TextToSpeech? = null

    /**
     * invoke passes at most 500 characters of the text here. The fast path reuses a ready engine.
     * Otherwise the coroutine suspends until the engine's init callback reports a status, so the
     * first call may wait while later calls do not.
     */
    private suspend fun speak(text: String): ActionResult {
        // Blank text fails before any engine is created.
        if (text.isBlank()) return fail("Nothing to say")
        var engine = tts
        if (engine != null) {
            // QUEUE_ADD lines this text up after any utterance already playing instead of cutting
            // it off. The nanoTime suffix gives each request its own utterance id.
            engine.speak(text, TextToSpeech.QUEUE_ADD, null, "flow-${System.nanoTime()}")
            return ok("Speaking")
        }
        // First use: wait for the engine to initialise, then keep it for later calls.
        val ready = suspendCancellableCoroutine<TextToSpeech?> { cont ->
            var t: TextToSpeech? = null
            // The init listener reads t after the constructor has assigned it, and resumes with
            // the engine only on SUCCESS, otherwise shuts it down and resumes with null.
            t = TextToSpeech(app) { status ->
                cont.resume(if (status == TextToSpeech.SUCCESS) t else { t?.shutdown(); null })
            }
        }
        // Only a working engine is kept; after a failed start tts stays null, so the next call
        // tries initialisation again. When a concurrent first use kept its engine first, that one
        // is used and this one is shut down.
        engine = ready?.let { r -> synchronized(this) { tts ?: r.also { tts = it } } }
            ?: return fail("Text to speech is not available")
        // When another call published its engine first, ready is a second live engine. Shutting it
        // down means only one is ever kept.
        if (engine !== ready) ready?.shutdown()
        engine.speak(text, TextToSpeech.QUEUE_ADD, null, "flow-${System.nanoTime()}")
        return ok("Speaking")
    }
    /**
     * The enum strings listed for actions (state, stream, mode) are the values that invoke's when
     * branches match. Any other value falls to a branch's else case. The triggers only declare
     * names, parameters and output fields here.
     */
    override fun describe() = ProviderDescription(
        id, displayName,
        triggers = listOf(
            trig(
                "battery_low", "Battery drops below",
                "Fires once when the level crosses the threshold on the way down (not while charging).",
                listOf(f("below", "Percent", FieldType.NUMBER, required = true, sample = "15")),
                listOf(f("level"), f("threshold"), f("charging")),
                true,
            ),
            trig("battery_changed", "Battery level or charging changed",
                fields = listOf(f("level"), f("charging")), listener = true),
            trig("charging_started", "Charger connected", listener = true),
            trig("charging_stopped", "Charger disconnected", listener = true),
            trig("screen_on", "Screen turns on", listener = true),
            trig("screen_off", "Screen turns off", listener = true),
            trig("user_present", "Phone unlocked", listener = true),
            trig(
                "connectivity_changed", "Connection changed",
                fields = listOf(
                    f("type", enums = listOf("wifi", "cellular", "ethernet", "other", "none")),
                    f("vpn"),
                    f("previous"),
                ),
                listener = true,
            ),
            trig("wifi_connected", "Wi-Fi connected", listener = true),
            trig("wifi_disconnected", "Wi-Fi disconnected", listener = true),
            trig("vpn_connected", "VPN connected", listener = true),
            trig("vpn_disconnected", "VPN disconnected", listener = true),
            trig(
                "bluetooth_connected", "Bluetooth device connected",
                "The device name needs the Nearby devices permission.",
                listOf(f("name", "Device name contains", hint = "empty = any")),
                listOf(f("name"), f("address")),
                true,
            ),
            trig(
                "bluetooth_disconnected", "Bluetooth device disconnected",
                params = listOf(f("name", "Device name contains")),
                fields = listOf(f("name"), f("address")),
                listener = true,
            ),
            trig("headset_plugged", "Wired headset plugged", fields = listOf(f("name")), listener = true),
            trig("headset_unplugged", "Wired headset unplugged", listener = true),
            trig("airplane_mode_changed", "Airplane mode changed", fields = listOf(f("state")), listener = true),
            trig("power_save_changed", "Battery saver changed", fields = listOf(f("state")), listener = true),
            trig("boot_completed", "Phone started"),
            trig("timezone_changed", "Time zone changed", fields = listOf(f("timezone"))),
            trig("app_updated", "Keel Flow was updated"),
        ),
        actions = listOf(
            act(
                "flashlight", "Flashlight", "Torch on, off or toggle", Sensitivity.NORMAL,
                listOf(
                    f("state", type = FieldType.ENUM, required = true, enums = listOf("on", "off", "toggle")),
                ),
            ),
            act(
                "set_volume", "Set volume", "Percent of the stream's range", Sensitivity.NORMAL,
                listOf(
                    f("stream", type = FieldType.ENUM, required = true, enums = listOf("music", "ring", "alarm", "notification")),
                    f("percent", type = FieldType.NUMBER, required = true),
                ),
            ),
            act(
                "vibrate", "Vibrate", "Up to 2 seconds", Sensitivity.SAFE,
                listOf(f("ms", "Milliseconds", FieldType.DURATION, sample = "300")),
            ),
            act(
                "do_not_disturb", "Do not disturb", "Needs the Do Not Disturb access switch", Sensitivity.NORMAL,
                listOf(f("mode", type = FieldType.ENUM, required = true, enums = listOf("off", "priority", "alarms", "total"))),
                requires = listOf("dnd"),
            ),
            act("speak", "Speak text", "Text to speech on the phone speaker", Sensitivity.NORMAL,
                listOf(f("text", required = true))),
            act("set_clipboard", "Copy to clipboard",
                "Writes only; Android does not let background apps read the clipboard", Sensitivity.NORMAL,
                listOf(f("text", required = true))),
            act(
                "get_battery", "Read battery", "Level and charging state", Sensitivity.SAFE,
                outputs = listOf(f("level", sample = "80"), f("charging", sample = "false")), readOnly = true,
            ),
        ),
    )

    /**
     * Every branch returns an ActionResult from within this withContext. The early
     * return@withContext exits skip the rest of their branch.
     */
    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult = withContext(Dispatchers.IO) {
        try {
            when (action) {
                "flashlight" -> {
                    // The CameraManager is fetched on each call, so no camera state is cached
                    // apart from torchOn.
                    val cm = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    // Picks the first camera whose characteristics report a flash. The get call
                    // returns a nullable Boolean, hence the == true comparison.
                    val camera = cm.cameraIdList.firstOrNull {
                        cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                    } ?: return@withContext fail("No flashlight on this phone")
                    // Only "on" and "off" set an explicit state. Anything else, including a
                    // missing argument, inverts torchOn.
                    val on = when (args["state"]) { "on" -> true; "off" -> false; else -> !torchOn }
                    cm.setTorchMode(camera, on)
                    // torchOn is updated only after setTorchMode returns without throwing, so a
                    // failed call leaves the toggle state unchanged.
                    torchOn = on
                    ok("Torch ${if (on) "on" else "off"}")
                }
                "set_volume" -> {
                    val am = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // A missing or unrecognised stream falls back to the music stream.
                    val stream = when (args["stream"]) {
                        "ring" -> AudioManager.STREAM_RING
                        "alarm" -> AudioManager.STREAM_ALARM
                        "notification" -> AudioManager.STREAM_NOTIFICATION
                        else -> AudioManager.STREAM_MUSIC
                    }
                    // A non-numeric or missing percent fails. Values outside 0 to 100 are clamped,
                    // so "150" becomes 100.0.
                    val pct = (args["percent"]?.toDoubleOrNull() ?: return@withContext fail("percent must be a number"))
                        .coerceIn(0.0, 100.0)
                    // Percent is mapped onto the stream's own step range. For example, with max 15
                    // and 40%, the index is round(6.0) = 6, and 50% gives round(7.5) = 8.
                    val max = am.getStreamMaxVolume(stream)
                    // Passing 0 as the flags argument requests no volume UI or sound.
                    am.setStreamVolume(stream, Math.round(max * pct / 100.0).toInt(), 0)
                    // The message shows the clamped percent with its fraction truncated, so 33.9
                    // reports as 33%.
                    ok("Volume ${pct.toInt()}%")
                }
                "vibrate" -> {
                    // Defaults to 300 ms when ms is absent or not a whole number, then clamps to
                    // 10 to 2000. For example, "5000" becomes 2000 and "3" becomes 10.
                    val ms = (args["ms"]?.toLongOrNull() ?: 300L).coerceIn(10L, 2000L)
                    @Suppress("DEPRECATION")
                    val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // A one-shot effect at the device's default amplitude.
                    vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
                    ok("Vibrated $ms ms")
                }
                "speak" -> speak(args["text"].orEmpty().take(500))
                "set_clipboard" -> withContext(Dispatchers.Main) {
                    // This runs inside withContext(Dispatchers.Main). The clip is labelled "Keel
                    // Flow" and holds at most 5000 characters of the text.
                    val cb = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cb.setPrimaryClip(ClipData.newPlainText("Keel Flow", args["text"].orEmpty().take(5000)))
                    ok("Copied")
                }
                "do_not_disturb" -> {
                    val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Access is checked before any change. Without it the branch fails with
                    // guidance instead of calling setInterruptionFilter.
                    if (!nm.isNotificationPolicyAccessGranted)
                        return@withContext fail("Do Not Disturb access is not granted (Providers > Device > grant)")
                    // "off", a missing mode and any unknown mode all select
                    // INTERRUPTION_FILTER_ALL, which is normal interruptions.
                    val filter = when (args["mode"]) {
                        "total" -> NotificationManager.INTERRUPTION_FILTER_NONE
                        "priority" -> NotificationManager.INTERRUPTION_FILTER_PRIORITY
                        "alarms" -> NotificationManager.INTERRUPTION_FILTER_ALARMS
                        else -> NotificationManager.INTERRUPTION_FILTER_ALL
                    }
                    nm.setInterruptionFilter(filter)
                    ok("Do not disturb ${args["mode"]}")
                }
                "get_battery" -> {
                    // The battery is read from the Rt.ambient() snapshot rather than queried here.
                    // A key missing from the snapshot yields an empty string for that output.
                    val snap = Rt.ambient()
                    ok("", "level" to snap["device.battery"].orEmpty(),
                        "charging" to snap["device.charging"].orEmpty())
                }
                else -> fail("Unknown action $action")
            }
        } catch (e: SecurityException) {
            // Permission failures are reported with at most 100 characters of the exception
            // message.
            fail("Not allowed by Android: ${e.message?.take(100)}")
        } catch (e: CancellationException) {
            // Rethrowing keeps cancellation from being turned into a fail result, so the caller's
            // cancellation still propagates.
            throw e
        } catch (e: Exception) {
            // Falls back to the exception's simple class name when it has no message, and caps the
            // text at 160 characters.
            fail((e.message ?: e::class.java.simpleName).take(160))
        }
    }
}
