package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.createCompositionCoroutineScope
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import app.ui.ActionButton
import app.ui.BodyText
import app.ui.ButtonStyle
import app.ui.CollapsibleSection
import app.ui.InputRow
import app.ui.themeColors
import `fun`.harshit.keelflow.engine.PythonTrigger
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Composable body for the trigger management screen. It receives the composer and the caller's
 * change flags.
 */
internal object ManageUiLambda4 : Function2<Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(composer: Composer, changed: Int) {
    // The body runs unless the low flag bits equal 0b10 and the composer allows skipping. In that
    // case, the whole group is skipped below.
    if ((changed and 0b0011 != 0b0010) || !composer.skipping) {
      // rememberCoroutineScope()
      var scopeCanceller = composer.rememberedValue()
      // Composer.Empty marks the first composition. The scope is stored once, so later passes
      // reuse it and relaunching is not needed.
      if (scopeCanceller === Composer.Empty) {
        scopeCanceller = CompositionScopedCoroutineScopeCanceller(createCompositionCoroutineScope(EmptyCoroutineContext, composer))
        composer.updateRememberedValue(scopeCanceller)
      }
      val scope = (scopeCanceller as CompositionScopedCoroutineScopeCanceller).coroutineScope

      // Each remembered slot sits in its own keyed group. The order of rememberedValue calls must
      // stay the same on every pass.
      composer.startReplaceGroup(141588774)
      var triggersValue = composer.rememberedValue()
      if (triggersValue === Composer.Empty) {
        triggersValue = mutableStateOf(emptyList<PythonTrigger>())
        composer.updateRememberedValue(triggersValue)
      }
      val triggers = triggersValue as MutableState<List<PythonTrigger>>
      composer.endReplaceGroup()
      composer.startReplaceGroup(141591208)
      var messageValue = composer.rememberedValue()
      if (messageValue === Composer.Empty) {
        messageValue = mutableStateOf("")
        composer.updateRememberedValue(messageValue)
      }
      val message = messageValue as MutableState<String>
      composer.endReplaceGroup()

      composer.startReplaceGroup(141593279)
      var nameInit = composer.rememberedValue()
      if (nameInit === Composer.Empty) {
        // The initializer lambda is remembered so that rememberSaveable receives the same instance
        // on each pass.
        nameInit = { mutableStateOf("") }
        composer.updateRememberedValue(nameInit)
      }
      composer.endReplaceGroup()
      // Editor fields use rememberSaveable and survive state restoration. The list, message and
      // output use plain remember and are lost.
      val name = rememberSaveable(arrayOf<Any?>(), null, nameInit as () -> MutableState<String>, composer, 3072, 6)

      composer.startReplaceGroup(141595158)
      var sourceInit = composer.rememberedValue()
      if (sourceInit === Composer.Empty) {
        // The default source is only a comment showing the emit call form.
        sourceInit = { mutableStateOf("# emit(\"value\", 42)\n") }
        composer.updateRememberedValue(sourceInit)
      }
      composer.endReplaceGroup()
      val source = rememberSaveable(arrayOf<Any?>(), null, sourceInit as () -> MutableState<String>, composer, 3072, 6)

      composer.startReplaceGroup(141597791)
      var scheduleInit = composer.rememberedValue()
      if (scheduleInit === Composer.Empty) {
        scheduleInit = { mutableStateOf("") }
        composer.updateRememberedValue(scheduleInit)
      }
      composer.endReplaceGroup()
      val schedule = rememberSaveable(arrayOf<Any?>(), null, scheduleInit as () -> MutableState<String>, composer, 3072, 6)

      composer.startReplaceGroup(141599679)
      var onEventInit = composer.rememberedValue()
      if (onEventInit === Composer.Empty) {
        onEventInit = { mutableStateOf("") }
        composer.updateRememberedValue(onEventInit)
      }
      composer.endReplaceGroup()
      val onEvent = rememberSaveable(arrayOf<Any?>(), null, onEventInit as () -> MutableState<String>, composer, 3072, 6)

      composer.startReplaceGroup(141601570)
      var enabledInit = composer.rememberedValue()
      if (enabledInit === Composer.Empty) {
        enabledInit = { mutableStateOf(false) }
        composer.updateRememberedValue(enabledInit)
      }
      composer.endReplaceGroup()
      val enabled = rememberSaveable(arrayOf<Any?>(), null, enabledInit as () -> MutableState<Boolean>, composer, 3072, 6)

      composer.startReplaceGroup(141603521)
      var paramsInit = composer.rememberedValue()
      if (paramsInit === Composer.Empty) {
        // Defaults to an empty JSON object.
        paramsInit = { mutableStateOf("{}") }
        composer.updateRememberedValue(paramsInit)
      }
      composer.endReplaceGroup()
      val params = rememberSaveable(arrayOf<Any?>(), null, paramsInit as () -> MutableState<String>, composer, 3072, 6)

      composer.startReplaceGroup(141604808)
      var outputValue = composer.rememberedValue()
      if (outputValue === Composer.Empty) {
        outputValue = mutableStateOf("")
        composer.updateRememberedValue(outputValue)
      }
      val output = outputValue as MutableState<String>
      composer.endReplaceGroup()

      BodyText(text = "The app only uploads source. It runs on your server in its sandbox; this phone never executes it. A flow subscribes with the Server trigger python.<name>.", modifier = null, color = Color.Unspecified, composer = composer, i = 6, i2 = 6)

      composer.startReplaceGroup(141619318)
      // The refresh callback is rebuilt only when the scope instance changes.
      val scopeChanged = composer.changedInstance(scope)
      var onRefresh = composer.rememberedValue()
      if (scopeChanged || onRefresh === Composer.Empty) {
        onRefresh = { refresh(scope, triggers, message); Unit }
        composer.updateRememberedValue(onRefresh)
      }
      composer.endReplaceGroup()
      ActionButton(text = "Refresh list", onClick = onRefresh as () -> Unit, modifier = null, style = ButtonStyle.Tonal, busyText = null, busy = false, startIcon = null, endIcon = null, composer = composer, i = 3078, i2 = 244)

      composer.startReplaceGroup(141620889)
      // The group is opened even when nothing is shown, so slot positions stay aligned.
      if (!message.value.isBlank()) {
        BodyText(text = message.value, modifier = null, color = themeColors().error, composer = composer, i = 0, i2 = 2)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(141623034)
      triggers.value.forEach { trigger ->
        val stateText = if (trigger.enabled) "on" else "off"
        // A blank schedule falls back to the event. For example, enabled, schedule "", onEvent
        // "boot" and lastStatus "ok" give "on  on boot  last: ok".
        var scheduleText = trigger.schedule
        if (scheduleText.isBlank()) {
          scheduleText = "on " + trigger.onEvent
        }
        val lastText = if (!trigger.lastStatus.isBlank()) "  last: " + trigger.lastStatus else ""
        val hint = stateText + "  " + scheduleText + lastText

        composer.startReplaceGroup(1403946797)
        // Non-short-circuit `or` makes every changed() call run on each pass. This keeps the slot
        // reads in step.
        val invalid = composer.changed(name) or composer.changed(trigger) or composer.changed(source) or
          composer.changed(schedule) or composer.changed(onEvent) or composer.changed(enabled)
        var onClick = composer.rememberedValue()
        if (invalid || onClick === Composer.Empty) {
          // Loads the tapped trigger into the editor fields.
          onClick = {
            name.value = trigger.name
            source.value = trigger.source
            schedule.value = trigger.schedule
            onEvent.value = trigger.onEvent
            enabled.value = trigger.enabled
          }
          composer.updateRememberedValue(onClick)
        }
        composer.endReplaceGroup()
        InputRow(label = trigger.name, value = null, hint = hint, trailing = null, status = null, onClick = onClick as () -> Unit, selected = false, wrapTrailing = false, composer = composer, i = 0, i2 = 218)
      }
      composer.endReplaceGroup()

      // The editor starts collapsed and shares the same state holders, so edits there update this
      // list and message.
      CollapsibleSection(title = "Editor", modifier = null, subtitle = null, initiallyExpanded = false, locked = false, content = composableLambda(composer, -935326206, true, ManageUiEditor(name, source, schedule, onEvent, enabled, params, scope, triggers, message, output)), composer = composer, i = 196614, i2 = 30)
    } else {
      composer.skipToGroupEnd()
    }
  }

  // Builds a trigger from the editor fields.
  internal fun cur(
    name: MutableState<String>,
    source: MutableState<String>,
    schedule: MutableState<String>,
    onEvent: MutableState<String>,
    enabled: MutableState<Boolean>,
  ): PythonTrigger =
    PythonTrigger(name.value, source.value, schedule.value, onEvent.value, enabled.value)

  // Reloads the trigger list from the server; on failure the error goes into the message line.
  internal fun refresh(
    scope: CoroutineScope,
    triggers: MutableState<List<PythonTrigger>>,
    message: MutableState<String>,
  ): Job = scope.launch {
    // The message is cleared only on success. On failure the previous list is kept.
    message.value = try {
      triggers.value = ServerApi.python()
      ""
    } catch (e: Exception) {
      // This fallback is used when the exception carries no message.
      e.message ?: "Python routes are not live yet"
    }
  }
}
