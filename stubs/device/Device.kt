// Stands in for the Android device: boots the app under Robolectric from its manifest
// (KeelFlowApp, then MainActivity) and follows a short script, one step a line:
//   tap <text> [near <other text>] | type <field label> <text> | shot <name> | open <uri> | broadcast <action> [key=value…]
//   notify <package> <title> <text> | time <+duration> (s, m, h, d) | back
//   call <authority> <method> [arg] [key=value…] [as <package>] | pick <file> (answers a document picker)
//   wait <text> (until it shows, ≤ 10 s of device and real time) | grant (allows the permission asked for)
//   resume (the user comes back from another app) | battery <level> [charging] | tile (opens the shade, taps the tile)
//   calendar <title> <+duration> [location] (an event of an hour, starting then) | action <notification title> <button>
// Blank lines and # comments are skipped; "double quotes" keep words together, and the last <text>
// is the rest of the line as written. After each step it saves the screen as out/NN-<step>.png and
// prints what the step did, the visible texts, the notifications posted, the log lines
// (android.util.Log), the runs recorded and the services and activities started.
package stubs.device

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.provider.CalendarContract
import android.service.notification.StatusBarNotification
import android.service.quicksettings.Tile
import android.speech.tts.TextToSpeech
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import app.sync.SuiteSignIn
import `fun`.harshit.keelflow.MainActivity
import `fun`.harshit.keelflow.runtime.FlowNotificationListener
import `fun`.harshit.keelflow.runtime.KillTileService
import `fun`.harshit.keelflow.runtime.Rt
import org.junit.After
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTextToSpeech
import stubs.keelmail.KeelMail
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.time.Duration
import java.util.Collections
import java.util.Date
import java.util.IdentityHashMap
import kotlin.system.exitProcess

/** `script.txt [out-dir]`; -Dkeelflow.baseUrl / -Dkeelflow.token point the app at a server and sign it in. */
fun main(args: Array<String>) {
    System.setProperty("device.script", args.getOrElse(0) { "script.txt" })
    System.setProperty("device.out", args.getOrElse(1) { "device-out" })
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    System.setProperty("java.awt.headless", "true")
    val r = JUnitCore.runClasses(DeviceRun::class.java)
    r.failures.forEach { println(it.trace) }
    // Robolectric's main thread is no daemon: end the process (under exec:java too).
    exitProcess(if (r.wasSuccessful()) 0 else 1)
}

/** The one "test" is the device run; JUnit only hosts Robolectric. */
class DeviceRun : Device() {
    @Test fun run() {
        out = File(System.getProperty("device.out")).apply { mkdirs() }
        step("boot") { boot(); "KeelFlowApp created, MainActivity resumed" }
        File(System.getProperty("device.script")).readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { line -> step(line) { exec(line) } }
    }
}

/** The device: the app's process, its screen, the system and other apps. Tests drive it with [perform] and read [texts]. */
@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
// The app's classes are instrumented so that their System.currentTimeMillis() reads the device clock.
@Config(sdk = [35], qualifiers = "w400dp-h800dp-xhdpi", instrumentedPackages = ["fun.harshit.keelflow.", "app."])
abstract class Device {
    protected lateinit var app: Application
    protected lateinit var out: File
    private var ctl: ActivityController<MainActivity>? = null
    /** The activity on screen; tests check its views too. */
    protected val activity: MainActivity? get() = ctl?.get()
    private val scene get() = activity?.scene
    private val looper get() = shadowOf(Looper.getMainLooper())
    private var n = 0
    private var frameNs = 0L
    private var logsSeen = 0
    private var runsSeen = 0
    private val notesSeen = Collections.newSetFromMap(IdentityHashMap<Notification, Boolean>())
    private var listener: FlowNotificationListener? = null
    private var posted = 0
    private val services = HashMap<String, Service>()
    private var tileService: KillTileService? = null
    private var answered: Any? = null
    private var speaker: TextToSpeech? = null
    private val events = mutableListOf<String>()
    /** Robolectric's and the framework's own chatter, not the app's. */
    private val noise = setOf("LifecycleMonitor", "OverlayConfig", "PackageParser", "WindowOnBackDispatcher")

    /** Starts the app as the launcher does, after setting the clock, the battery, the calendar and Keel Mail, and signing in. */
    fun boot() {
        app = RuntimeEnvironment.getApplication()
        // The device clock starts at 1970 + 100 ms; set it to the real time, as the network would.
        android.os.SystemClock.setCurrentTimeMillis(Date().time)
        // Boot always reports 80 %, discharging, rather than a level read from hardware; a battery
        // step replaces it.
        battery(80, false)
        SystemCalendar.events.clear()
        Robolectric.setupContentProvider(SystemCalendar::class.java, CalendarContract.AUTHORITY)
        KeelMail.install(app)
        SuiteSignIn.handOver(app)
        runsSeen = Rt.db.runCount()
        launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        settle()
    }

    /** The activity ends with the run, so its scene's native memory is freed. */
    @After fun shutDown() { ctl?.takeIf { !it.get().isFinishing }?.pause()?.stop()?.destroy(); ctl = null }

    /** One script step, then the device settles; returns what the step did. */
    fun perform(line: String): String = exec(line).also { settle() }

    /** The first [n] words of [line] ("double quotes" keep words together), then the rest of the line as it is. */
    private fun words(line: String, n: Int = Int.MAX_VALUE): List<String> {
        val out = mutableListOf<String>()
        var rest = line.trim()
        while (rest.isNotEmpty() && out.size < n) {
            val m = Regex("\"([^\"]*)\"|(\\S+)").find(rest)!!
            out += m.groupValues[1].ifEmpty { m.value }
            rest = rest.substring(m.range.last + 1).trim()
        }
        return if (rest.isEmpty()) out else out + rest.removeSurrounding("\"")
    }

    protected fun step(line: String, action: () -> String) {
        n++
        println("== %02d %s".format(n, line))
        val did = try { action().also { settle() } } catch (e: Throwable) { "FAILED: $e" + (e.stackTrace.firstOrNull()?.let { " at $it" } ?: "") }
        println("   $did")
        report(if (line.startsWith("shot ")) line.removePrefix("shot ").trim() else line)
    }

    protected fun exec(line: String): String {
        val w = words(line)
        return when (w[0]) {
            "tap" -> tap(words(line, 1).getOrElse(1) { "" })
            "type" -> words(line, 2).let { type(it[1], it.getOrElse(2) { "" }) }
            "shot" -> "screen saved"
            "open" -> open(Intent(Intent.ACTION_VIEW, Uri.parse(w[1])))
            "broadcast" -> broadcast(w[1], pairs(w.drop(2)))
            "notify" -> words(line, 3).let { notify(it[1], it[2], it.getOrElse(3) { "" }) }
            "time" -> advance(w[1])
            "call" -> call(w[1], w[2], w.drop(3))
            "back" -> back()
            "wait" -> wait(words(line, 1).getOrElse(1) { "" })
            "grant" -> grant()
            "resume" -> resume()
            "pick" -> pick(words(line, 1).getOrElse(1) { "" })
            "battery" -> battery(w[1].toInt(), w.getOrNull(2) == "charging")
            "calendar" -> calendar(w[1], w[2], w.getOrElse(3) { "" })
            "action" -> press(w[1], w.getOrElse(2) { "" })
            "tile" -> tile()
            else -> "unknown step '${w[0]}'"
        }
    }

    private fun pairs(w: List<String>) = w.filter { '=' in it }.map { it.substringBefore('=') to it.substringAfter('=') }

    // ---- the app's process and screen

    private fun launch(i: Intent): String {
        ctl = Robolectric.buildActivity(MainActivity::class.java, i.setClass(app, MainActivity::class.java)).setup()
        return "MainActivity started"
    }

    private fun open(i: Intent): String {
        val c = ctl
        if (c == null || c.get().isFinishing) return launch(i) + " with ${i.data}"
        c.newIntent(i.setClass(app, MainActivity::class.java))
        return "MainActivity.onNewIntent(${i.data})"
    }

    private fun back(): String {
        val c = ctl ?: return "no activity"
        @Suppress("DEPRECATION") c.get().onBackPressed()
        if (!c.get().isFinishing) return "back pressed"
        // A finished activity is torn down at once and nothing lies beneath it, so the next open
        // step starts a fresh MainActivity.
        c.pause().stop().destroy()
        ctl = null
        return "back pressed: MainActivity finished"
    }

    /** Lets device and real time pass together (the server stand-in runs on real time) until [text] shows, ≤ 10 s. */
    private fun wait(text: String): String {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            find { matching(text) }?.let { return "'${it.texts().firstOrNull() ?: text}' on screen" }
            Thread.sleep(200)
            // Each pass sleeps 200 ms of real time and then moves the device clock by the same 200
            // ms, so the two clocks stay roughly in step, as on a phone, where they are one clock.
            looper.idleFor(Duration.ofMillis(200))
            settle()
        }
        return "no '$text' on screen after 10 s"
    }

    /** The user allows what the permission dialog asks: granted, and the answer goes back to the activity. */
    private fun grant(): String {
        val a = activity ?: return "no activity"
        val req = shadowOf(a).lastRequestedPermission?.takeIf { it !== answered } ?: return "no permission asked for"
        answered = req
        shadowOf(app).grantPermissions(*req.requestedPermissions)
        // The result array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // permission asked for comes back granted; unlike a real dialog, a denial cannot be
        // scripted.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size))
        // Answering ends the request, as the system's dispatch does, so the app may ask again.
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(a, false)
        return "allowed ${req.requestedPermissions.joinToString()}"
    }

    /** The user switches to another app and comes back: MainActivity pauses, stops, restarts and resumes. */
    private fun resume(): String {
        val c = ctl ?: return "no activity"
        c.pause().stop().restart().resume()
        return "MainActivity stopped and resumed"
    }

    /** Answers the picker the app started for a result (a CreateDocument, say) with the file at [path]. */
    private fun pick(path: String): String {
        val a = activity ?: return "no activity"
        val req = shadowOf(a).nextStartedActivityForResult ?: return "no picker is open"
        val f = File(path).absoluteFile.apply { parentFile?.mkdirs() }
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        return "picked $f for ${req.intent.action}"
    }

    /** Lets the UI and the background settle: main-looper tasks and frames (16 ms of device time each), ≤ 2 s. */
    private fun settle() {
        var calm = 0
        // Frames are 16 ms apart on the device clock, whatever the display's rate. The loop stops
        // after 3 calm frames in a row, or gives up after 120 frames, about 1.9 s.
        for (i in 0 until 120) {
            looper.idleFor(Duration.ofMillis(16))
            services()
            frameNs += 16_000_000
            // Each frame is a native image: freed now, not when the collector gets to it.
            scene?.render(frameNs)?.close()
            // An animation's next frame waits on the main looper after a render.
            val busy = scene?.hasInvalidations() == true || !looper.isIdle || backgroundBusy()
            calm = if (busy) 0 else calm + 1
            if (calm >= 3) return
        }
    }

    /** True while a Dispatchers.Default worker (Rt.scope, WorkManager) is running; gives it a moment first. */
    private fun backgroundBusy(): Boolean {
        Thread.sleep(5)
        return Thread.getAllStackTraces().keys.any { it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE }
    }

    /** Waits (≤ 2 s) for background work while running what it posts to the main looper. */
    private fun quiet() {
        for (i in 0 until 200) { looper.idle(); services(); speech(); if (!backgroundBusy()) return }
    }

    /** The speech engine: a new TextToSpeech is told that it is ready, and what it speaks is logged. */
    private fun speech() {
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance() ?: return
        if (tts !== speaker) { speaker = tts; shadowOf(tts).onInitListener?.onInit(TextToSpeech.SUCCESS) }
        shadowOf(tts).lastSpokenText?.let { events += "spoke '$it'"; shadowOf(tts).clearLastSpokenText() }
    }

    /** Runs the services the app started (create, then onStartCommand) and ends those stopped. */
    private fun services() {
        val sa = shadowOf(app)
        generateSequence { sa.nextStartedService }.forEach { i ->
            @Suppress("UNCHECKED_CAST") val cls = Class.forName(i.component!!.className) as Class<Service>
            val s = services.getOrPut(cls.name) { events += "service ${cls.simpleName} started"; Robolectric.buildService(cls, i).create().get() }
            // The startId passed here is the number of running services, not the per-service count
            // of start requests that Android passes, and flags is always 0.
            s.onStartCommand(i, 0, services.size)
        }
        val stopped = generateSequence { sa.nextStoppedService }.mapNotNull { it.component?.className }.toSet()
        services.entries.removeIf { (name, s) ->
            (name in stopped || shadowOf(s).isStoppedBySelf).also { if (it) { s.onDestroy(); events += "service ${s.javaClass.simpleName} stopped" } }
        }
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    private fun nodes() = scene?.semanticsOwners?.flatMap { it.rootSemanticsNode.all() }.orEmpty()
    /** A node's texts; a switch adds "[on]"/"[off]", and a bare one is named after its row: "<row's first text> [off]". */
    private fun SemanticsNode.texts(): List<String> {
        val own = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        val state = config.getOrNull(SemanticsProperties.ToggleableState)?.let { if (it == ToggleableState.On) "[on]" else "[off]" } ?: return own
        return if (own.isEmpty()) listOfNotNull(parent?.texts()?.firstOrNull()?.let { "$it $state" }).ifEmpty { listOf(state) } else own + state
    }
    private val SemanticsNode.shown get() = boundsInWindow.width > 0 && boundsInWindow.height > 0
    /** Nodes showing [s]: whole-text matches before partial ones, clickable before plain; then the top layer (a dialog) first. */
    private fun matching(s: String) = scene?.semanticsOwners.orEmpty().withIndex().flatMap { (i, o) -> o.rootSemanticsNode.all().map { it to i } }
        .filter { (n) -> n.texts().any { it.contains(s, true) } }
        .sortedWith(compareBy({ (n) -> (if (n.texts().any { it.equals(s, true) }) 0 else 2) + (if (SemanticsActions.OnClick in n.config) 0 else 1) }, { -it.second }))
        .map { it.first }

    /** The best match, scrolled into view by its scrolling parent when it is off screen. */
    private fun find(pick: () -> List<SemanticsNode>): SemanticsNode? {
        val all = pick()
        val n = all.firstOrNull() ?: return null
        if (n.shown) return n
        val s = generateSequence(n.parent) { it.parent }.firstOrNull { SemanticsActions.ScrollBy in it.config }
            ?: return all.firstOrNull { it.shown }
        val b = s.boundsInWindow
        s.config[SemanticsActions.ScrollBy].action?.invoke(0f, n.positionInWindow.y - b.top - b.height / 3)
        settle()
        return pick().firstOrNull { it.shown }
    }

    private fun tap(text: String): String {
        if (scene == null) return "no screen"
        // "<text> near <other text>": of the nodes showing <text>, the one closest to <other text> (a row's menu, say).
        val (t, near) = text.split(" near ", limit = 2).let { it[0] to it.getOrNull(1) }
        val a = near?.let { find { matching(it) } ?: return "no '$it' on screen" }
        val n = find {
            matching(t).filter { a == null || it.shown }.sortedBy { if (a == null) 0f else (it.boundsInWindow.center - a.boundsInWindow.center).getDistance() }
        } ?: return "no '$text' on screen"
        val c = openPoint(n)
        tapAt(c)
        return "tapped '${n.texts().firstOrNull() ?: text}' at (${c.x.toInt()}, ${c.y.toInt()})"
    }

    /** The node's centre, or else a point near its edge, where no node drawn over it (a sheet over its scrim) is. */
    private fun openPoint(n: SemanticsNode): Offset {
        val all = nodes()
        val mine = n.all().map { it.id }.toSet()
        val over = all.drop(all.indexOfFirst { it.id == n.id } + 1).filter { it.id !in mine && it.shown }
        val b = n.boundsInWindow
        return listOf(b.center, Offset(b.center.x, b.top + 4), Offset(b.center.x, b.bottom - 4))
            .firstOrNull { p -> over.none { p in it.boundsInWindow } } ?: b.center
    }

    private fun tapAt(c: Offset) {
        val s = scene!!
        s.sendPointerEvent(PointerEventType.Press, c, type = PointerType.Touch)
        s.sendPointerEvent(PointerEventType.Release, c, type = PointerType.Touch)
    }

    /** Sets the text of the field whose label/placeholder is [label] (else the field nearest that text). */
    private fun type(label: String, text: String): String {
        if (scene == null) return "no screen"
        val field = find {
            val fields = nodes().filter { SemanticsActions.SetText in it.config }
            fields.filter { f -> f.texts().any { it.equals(label, true) } }.ifEmpty {
                val l = matching(label).firstOrNull { SemanticsActions.SetText !in it.config }
                listOfNotNull(l?.let { fields.minByOrNull { f -> (f.boundsInWindow.center - it.boundsInWindow.center).getDistance() } })
            }
        } ?: return "no field '$label' on screen"
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        return "typed '$text' into '$label'"
    }

    // ---- the system and other apps

    private fun broadcast(action: String, extras: List<Pair<String, String>>): String {
        // Every extra is put as a String, so a receiver reading getIntExtra or getBooleanExtra
        // gets its default value, unlike a device broadcast that carries typed extras.
        val i = Intent(action).apply { extras.forEach { (k, v) -> putExtra(k, v) } }
        val to = app.packageManager.queryBroadcastReceivers(i, 0).map { it.activityInfo.name.substringAfterLast('.') }
        muted { app.sendBroadcast(i) }
        quiet()
        return "broadcast $action ${extras.toMap()} to ${to.ifEmpty { listOf("no receiver") }}"
    }

    private fun notify(pkg: String, title: String, text: String): String {
        // Only notify steps reach this listener. Notifications the app itself posts are never
        // passed to onNotificationPosted, whereas on a device a connected listener sees those too.
        val l = listener ?: Robolectric.buildService(FlowNotificationListener::class.java).create().get()
            .also { listener = it; it.onListenerConnected() }
        val note = Notification.Builder(app, "device").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title).setContentText(text).build()
        // Every notification given to the listener has uid 10100 and an id counted across all
        // packages, not the posting app's own uid and id.
        posted++
        l.onNotificationPosted(StatusBarNotification(pkg, pkg, posted, null, 10_100, 0, note, Process.myUserHandle(), null, now()))
        quiet()
        return "$pkg posted '$title: $text' to FlowNotificationListener"
    }

    private fun call(authority: String, method: String, rest: List<String>): String {
        val asPkg = rest.takeIf { it.size >= 2 && it[it.size - 2] == "as" }?.last()
        val w = if (asPkg != null) rest.dropLast(2) else rest
        val uri = Uri.parse("content://$authority")
        val p = ShadowContentResolver.getProvider(uri) ?: return "no provider $authority"
        // Without a trailing "as <package>" the provider is given a null calling package rather
        // than a caller's, and every extra is a String.
        shadowOf(p).setCallingPackage(asPkg)
        val extras = Bundle().apply { pairs(w).forEach { (k, v) -> putString(k, v) } }
        val b = app.contentResolver.call(uri, method, w.firstOrNull()?.takeIf { '=' !in it }, extras)
        quiet()
        @Suppress("DEPRECATION")
        return "call $authority $method as ${asPkg ?: "(unknown)"} -> " + (b?.keySet()?.joinToString { k -> "$k=" + b.get(k).let { v -> (v as? Array<*>)?.joinToString(",", "[", "]") ?: v } } ?: "null")
    }

    /** Sets the device's sticky battery state (scale 100; plugged into AC when charging) and broadcasts it, as a phone does. */
    private fun battery(level: Int, charging: Boolean): String {
        // The scale is always 100 and the only plugged source is AC, so USB or wireless charging
        // cannot be scripted.
        val i = Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, if (charging) BatteryManager.BATTERY_PLUGGED_AC else 0)
            .putExtra(BatteryManager.EXTRA_STATUS, if (charging) BatteryManager.BATTERY_STATUS_CHARGING else BatteryManager.BATTERY_STATUS_DISCHARGING)
        @Suppress("DEPRECATION") muted { app.sendStickyBroadcast(i) }
        quiet()
        return "battery $level%" + if (charging) ", charging" else ""
    }

    /** Adds an hour-long event starting [d] from now to the device's calendar. */
    private fun calendar(title: String, d: String, location: String): String {
        // Events always last exactly one hour and are never all-day.
        val begin = now() + (ms(d) ?: return "bad duration '$d'")
        SystemCalendar.add(title, begin, begin + 3_600_000L, location)
        return "calendar: '$title' at ${Date(begin)}" + if (location.isEmpty()) "" else " in $location"
    }

    /** Presses [button] of the posted notification titled [title]: its PendingIntent is sent. */
    private fun press(title: String, button: String): String {
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val note = nm.allNotifications.lastOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }
            ?: return "no notification '$title'"
        val a = note.actions.orEmpty().firstOrNull { it.title.toString().equals(button, true) }
            ?: return "no button '$button' on '$title' (${note.actions.orEmpty().joinToString { it.title }})"
        muted { a.actionIntent.send() }
        quiet()
        return "pressed '${a.title}' on '$title'"
    }

    /** The user opens the quick settings (the tile listens, as the system binds it) and taps the Keel Flow tile. */
    private fun tile(): String {
        val t = tileService ?: Robolectric.buildService(KillTileService::class.java).create().get().also { tileService = it }
        fun shows() = t.qsTile.let { "'${it.label}' (${if (it.state == Tile.STATE_ACTIVE) "active" else "inactive"})" }
        t.onStartListening()
        val before = shows()
        t.onClick()
        quiet()
        return "tile showed $before; tapped, it shows ${shows()}".also { t.onStopListening() }
    }

    private fun ms(d: String): Long? {
        val (num, unit) = Regex("\\+?(\\d+)([smhd])").matchEntire(d)?.destructured ?: return null
        return num.toLong() * mapOf("s" to 1_000L, "m" to 60_000L, "h" to 3_600_000L, "d" to 86_400_000L)[unit]!!
    }

    /** Advances the device clock; due alarms fire at their times and main-looper work (WorkManager) runs. */
    private fun advance(d: String): String {
        val ms = ms(d) ?: return "bad duration '$d'"
        val am = shadowOf(app.getSystemService(AlarmManager::class.java))
        val end = now() + ms
        var fired = 0
        while (true) {
            val now = now()
            val due = am.scheduledAlarms.minByOrNull { wall(it) }?.takeIf { wall(it) <= end }
            // Main-looper work (WorkManager) runs within a minute of its time; quiet stretches are skipped.
            val task = looper.nextScheduledTaskTime.toMillis().takeIf { it > 0 } ?: Long.MAX_VALUE
            val to = minOf(due?.let { wall(it) } ?: end, maxOf(task, now + 60_000))
            if (to > now) looper.idleFor(Duration.ofMillis(to - now))
            if (due != null && wall(due) <= to) { muted { am.fireAlarm(due) }; fired++ }
            quiet()
            if (due == null && to >= end) break
        }
        return "clock +${d.removePrefix("+")} (now ${Date(now())}), $fired alarm(s) fired"
    }

    /** Robolectric prints each broadcast it matches on System.err: not the app's output. */
    private fun muted(f: () -> Unit) {
        val err = System.err
        System.setErr(PrintStream(OutputStream.nullOutputStream()))
        try { f() } finally { System.setErr(err) }
    }

    /** The device's wall clock (this class is not instrumented: System.currentTimeMillis() is the host's). */
    private fun now() = android.os.SystemClock.uptimeMillis()

    private fun wall(a: ShadowAlarmManager.ScheduledAlarm) =
        if (a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP) a.triggerAtMs
        else a.triggerAtMs - android.os.SystemClock.elapsedRealtime() + now()

    // ---- what the device shows

    /** The texts on screen (with [scrolledAway], also those a scroll would bring into view), a field as ‹label: text›, a switch with [on]/[off]. */
    fun texts(scrolledAway: Boolean = false): List<String> = nodes().filter { scrolledAway || it.shown }.flatMap { node ->
        val t = node.texts()
        val edit = node.config.getOrNull(SemanticsProperties.EditableText)?.text
        when {
            edit != null -> listOf("‹${t.joinToString(" ")}: $edit›")
            SemanticsProperties.ToggleableState in node.config -> listOf(t.joinToString(" "))
            else -> t
        }
    }

    private fun report(name: String) {
        scene?.let { s ->
            val f = File(out, "%02d-%s.png".format(n, name.replace(Regex("[^A-Za-z0-9]+"), "-").trim('-').take(40)))
            f.writeBytes(s.render(frameNs).use { it.encodeToData()!!.bytes })
            println("   screen ${f.name}: ${texts().joinToString(" | ")}")
        } ?: println("   screen: (no activity)")
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        nm.allNotifications.filter { notesSeen.add(it) }.forEach {
            println("   notification [${it.channelId}] ${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""}" + it.actions.orEmpty().joinToString("") { a -> " [${a.title}]" })
        }
        val logs = ShadowLog.getLogs()
        logs.drop(logsSeen).filter { it.tag !in noise }.forEach { println("   log ${"VDIWEA".getOrElse(it.type - 2) { '?' }}/${it.tag}: ${it.msg}" + (it.throwable?.let { t -> " ($t)" } ?: "")) }
        logsSeen = logs.size
        val count = Rt.db.runCount()
        if (count > runsSeen) Rt.db.runs(limit = count - runsSeen).reversed().forEach {
            println("   run ${it.flowName} <- ${it.trigger}: ${it.status} ${it.mode}" + (if (it.error.isNotEmpty()) " (${it.error})" else ""))
        }
        runsSeen = count
        events.forEach { println("   $it") }
        events.clear()
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { println("   started activity $it") }
    }
}
