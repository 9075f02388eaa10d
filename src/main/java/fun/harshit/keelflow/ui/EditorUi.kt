/*
 * The flow editor holds the flow as JSON text in Compose state and parses it again whenever that
 * text changes. Each change builds a new immutable Flow and sends it through edit, which writes
 * the text and marks it unsaved. Step changes use the recursive helpers move, replaceIn, insert
 * and branches, which rebuild only the lists they walk through, found by step id at any depth.
 * Dialogs for triggers, conditions, steps and simulation keep their own working state and return a
 * finished value to a callback in FlowEditor. Saving goes through Rt.saveEdited and clears the
 * unsaved flag; switching between dry and live runs through Rt.save, and only when nothing is
 * unsaved.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import app.ui.ActionButton
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.Badge
import app.ui.BottomSheet
import app.ui.ButtonStyle
import app.ui.ChipRow
import app.ui.CollapsibleSection
import app.ui.ConfirmDialog
import app.ui.InfoText
import app.ui.ListItem
import app.ui.MenuItem
import app.ui.OverflowMenu
import app.ui.Spacing
import app.ui.SwitchRow
import app.ui.TextField
import app.ui.TopBar
import `fun`.harshit.keelflow.engine.ActionStep
import `fun`.harshit.keelflow.engine.Condition
import `fun`.harshit.keelflow.engine.Conditions
import `fun`.harshit.keelflow.engine.DelayStep
import `fun`.harshit.keelflow.engine.FieldSpec
import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.FlowJson
import `fun`.harshit.keelflow.engine.FlowRules
import `fun`.harshit.keelflow.engine.IfStep
import `fun`.harshit.keelflow.engine.OnError
import `fun`.harshit.keelflow.engine.Op
import `fun`.harshit.keelflow.engine.RepeatStep
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.engine.Schedule
import `fun`.harshit.keelflow.engine.Schedules
import `fun`.harshit.keelflow.engine.SetVarStep
import `fun`.harshit.keelflow.engine.Step
import `fun`.harshit.keelflow.engine.StopStep
import `fun`.harshit.keelflow.engine.Trigger
import `fun`.harshit.keelflow.engine.TriggerEvent
import `fun`.harshit.keelflow.engine.TriggerSpec
import `fun`.harshit.keelflow.engine.WaitStep
import `fun`.harshit.keelflow.engine.WhileStep
import `fun`.harshit.keelflow.runtime.Rt
import java.text.DateFormat
import java.util.Collections
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.launch

/** A short random id for a new flow or step, in the engine's own id form. */
fun newId(): String = UUID.randomUUID().toString().take(8)

/** An external trigger fires only with the flow's secret token: a flow that has one gets it when first stored. */
internal fun ensureToken(f: Flow) {
    // A token is made only when the flow has none, so saving again never replaces one that has
    // been handed out.
    if (f.triggers.any { it.provider == "external" } && Rt.secrets.flowToken(f.id) == null) Rt.secrets.newFlowToken(f.id)
}

/** Where a new step goes: the end of the top level (null parent) or a branch ("then", "else", "body") of [parentId]. */
data class AddTarget(val parentId: String?, val branch: String)

/** Every editor change goes through here: the flow becomes the editor text and counts as unsaved. */
fun edit(json: MutableState<String>, dirty: MutableState<Boolean>, flow: Flow) {
    /**
     * The text is the single source of truth: FlowEditor parses it again into the flow it shows.
     */
    json.value = FlowJson.toText(flow)
    dirty.value = true
}

/** Swaps step [id] with its neighbour [dir] places away, in whichever list holds it; at either end nothing moves. */
fun move(steps: List<Step>, id: String, dir: Int): List<Step> {
    // Only this level is searched first; step ids are matched one level at a time.
    val i = steps.indexOfFirst { it.id == id }
    // Not found here, so every container's branches are searched. A step only ever swaps within
    // the list that holds it.
    if (i < 0) return steps.map { s -> branches(s) { move(it, id, dir) } }
    // Example: [a, b, c] with id c and dir 1 gives index 3, which is out of range, so nothing
    // moves; with dir −1 the result is [a, c, b].
    return if (i + dir !in steps.indices) steps else steps.toMutableList().also { Collections.swap(it, i, i + dir) }
}

/** Replaces step [id] at any depth with [f] of it; a null from [f] deletes the step. */
fun replaceIn(steps: List<Step>, id: String, f: (Step) -> Step?): List<Step> =
    steps.mapNotNull { s -> if (s.id == id) f(s) else branches(s) { replaceIn(it, id, f) } }

/** The step with each of its nested lists mapped through [f]. */
private fun branches(s: Step, f: (List<Step>) -> List<Step>): Step = when (s) {
    is IfStep -> s.copy(then = f(s.then), otherwise = f(s.otherwise))
    is RepeatStep -> s.copy(body = f(s.body))
    is WhileStep -> s.copy(body = f(s.body))
    else -> s
}

/** [steps] with [step] appended where [t] points. */
private fun insert(steps: List<Step>, t: AddTarget, step: Step): List<Step> =
    if (t.parentId == null) steps + step
    else replaceIn(steps, t.parentId) { p ->
        when (p) {
            is IfStep -> if (t.branch == "else") p.copy(otherwise = p.otherwise + step) else p.copy(then = p.then + step)
            is RepeatStep -> p.copy(body = p.body + step)
            is WhileStep -> p.copy(body = p.body + step)
            else -> p
        }
    }

/** A copy of any step with a new label and guard. */
private fun copyStep(s: Step, label: String = s.label, guard: Condition? = s.guard): Step = when (s) {
    is ActionStep -> s.copy(label = label, guard = guard)
    is IfStep -> s.copy(label = label, guard = guard)
    is DelayStep -> s.copy(label = label, guard = guard)
    is WaitStep -> s.copy(label = label, guard = guard)
    is RepeatStep -> s.copy(label = label, guard = guard)
    is WhileStep -> s.copy(label = label, guard = guard)
    is SetVarStep -> s.copy(label = label, guard = guard)
    is StopStep -> s.copy(label = label, guard = guard)
}

/**
 * The default row text for a step. Example: a StopStep with fail set and message "bad" reads "Stop
 * as failed: bad", and with a blank message just "Stop as failed".
 */
private fun stepSummary(s: Step): String = when (s) {
    is ActionStep -> "${s.provider}.${s.action}"
    is IfStep -> "If " + Conditions.describe(s.cond)
    is DelayStep -> "Delay ${s.ms} ms"
    is WaitStep -> "Wait for ${s.provider}.${s.name}"
    is RepeatStep -> "Repeat ${s.count} times"
    is WhileStep -> "While " + Conditions.describe(s.cond)
    is SetVarStep -> "Set ${s.name} = ${s.value}"
    is StopStep -> (if (s.fail) "Stop as failed" else "Stop") + s.message.let { if (it.isBlank()) "" else ": $it" }
}

/** Readable trigger text: the schedule for time triggers, else the trigger's label with its params and filter. */
fun triggerSummary(t: Trigger): String {
    // A time trigger returns its schedule text early, so its params and filter are not shown.
    t.schedule?.let { return Schedules.describe(it) }
    // Falls back to provider.name when the provider or its trigger spec is unknown.
    val label = Rt.registry.provider(t.provider)?.describe()?.trigger(t.name)?.label ?: "${t.provider}.${t.name}"
    // Example: params {a=1, b=2} give " (a=1, b=2)"; an empty map adds nothing.
    val params = if (t.params.isEmpty()) "" else " (" + t.params.entries.joinToString(", ") { "${it.key}=${it.value}" } + ")"
    return label + params + (t.filter?.let { " when " + Conditions.describe(it) } ?: "")
}

/** Sample event fields of the flow's first trigger, from its spec (catalog examples included). */
fun sampleFields(f: Flow): Map<String, String> {
    // Only the first trigger is used; a flow without triggers has no sample fields.
    val t = f.triggers.firstOrNull() ?: return emptyMap()
    val spec = Rt.registry.provider(t.provider)?.describe()?.trigger(t.name) ?: return emptyMap()
    return spec.fields.associate { it.name to it.sample }
}

/** Variable names for the {{…}} chips: event fields, flow variables, set-variable and result names. */
internal fun stepDialogVars(sample: Map<String, String>, flow: Flow): List<String> =
    (sample.keys.map { "event.$it" } + flow.vars.keys + FlowRules.allSteps(flow.steps).map { s ->
        when (s) { is SetVarStep -> s.name; is ActionStep -> s.resultVar; else -> "" }
    }).filter { it.isNotBlank() }.distinct()

/** Weekday numbers 1..7 from text such as "1,2, 5". */
private fun parseDays(s: String): Set<Int> = s.split(',', ' ').mapNotNull { it.trim().toIntOrNull() }.filter { it in 1..7 }.toSet()

/** The flow editor: the flow is held as JSON text plus an unsaved flag; every change goes through [edit]. */
@Composable
fun FlowEditor(flowId: String, onClose: () -> Unit, onChanged: () -> Unit = {}) {
    // Read once per flowId; later changes to the stored row are not picked up while the editor
    // stays on the same id.
    val stored = remember(flowId) { Rt.db.flow(flowId) }
    // An unknown id (a deep link to a deleted flow, say) shows a note instead.
    if (stored == null) {
        Column(Modifier.fillMaxSize().padding(Spacing.wide)) {
            TopBar("Flow not found", onBack = onClose)
            InfoText("This flow does not exist any more.")
        }
        return
    }
    // Keyed by flowId, so switching to another flow starts over from its stored text.
    val json = remember(flowId) { mutableStateOf(FlowJson.toText(stored)) }
    // A flow never saved from the editor starts out unsaved.
    val dirty = remember(flowId) { mutableStateOf(stored.updatedAt == 0L) }
    val msg = remember(flowId) { mutableStateOf<String?>(null) }
    val addTrigger = remember { mutableStateOf(false) }
    val condDialog = remember { mutableStateOf(false) }
    val addTarget = remember { mutableStateOf<AddTarget?>(null) }
    val editStepId = remember { mutableStateOf<String?>(null) }
    val simulate = remember { mutableStateOf(false) }
    // When this holds a list of sensitive action names, the confirmation dialog is shown; null
    // hides it.
    val realMode = remember { mutableStateOf<List<String>?>(null) }
    val delete = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<RunRecord?>(null) }
    val scope = rememberCoroutineScope()
    // Parsed again only when the text changes; problems are then worked out again for the new
    // flow.
    val flow = remember(json.value) { FlowJson.parse(json.value) }
    val problems = remember(flow) { FlowRules.validate(flow, Rt.registry) }

    fun saveFlow() {
        // The editor takes on the flow that saveEdited returns, so whatever the save changed shows
        // up in the text.
        val saved = Rt.saveEdited(flow)
        // Called with the saved flow, after it is stored.
        ensureToken(saved)
        json.value = FlowJson.toText(saved)
        dirty.value = false
        msg.value = "Saved"
        onChanged()
    }
    // Mode changes store the saved flow as it is (no edit bump), so they need no unsaved edits.
    fun storeMode(f: Flow) {
        // The dirty flag is not touched; the mode buttons are disabled while edits are unsaved.
        Rt.save(f)
        json.value = FlowJson.toText(f)
        onChanged()
    }
    fun goLive(confirmed: Boolean) {
        // Without confirmation, sensitive actions block the switch. The dialog's confirm button
        // calls this again with confirmed set to true.
        val (live, sensitive) = FlowRules.goLive(flow, Rt.registry, confirmed)
        // A refusal lists the sensitive actions for the confirmation dialog.
        realMode.value = sensitive.ifEmpty { null }
        if (sensitive.isEmpty()) storeMode(live)
    }
    fun deleteFlow() {
        // The row goes first, then the flow's token, then the app-wide change notice, and the
        // screen closes last.
        Rt.db.deleteFlow(flow.id)
        Rt.secrets.clearFlow(flow.id)
        Rt.onFlowsChanged()
        delete.value = false
        onChanged()
        onClose()
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.wide),
        verticalArrangement = Arrangement.spacedBy(Spacing.wide),
    ) {
        TopBar(flow.name.ifBlank { "Flow" }, onBack = onClose) {
            Badge(if (flow.mode == RunMode.LIVE) "Real" else "Dry run", if (flow.mode == RunMode.LIVE) AppTheme.warning else AppTheme.textMuted)
            OverflowMenu(listOf(MenuItem("Delete flow", { delete.value = true }, destructive = true)))
        }
        // Each keystroke builds the whole flow text again through edit.
        TextField(flow.name, { edit(json, dirty, flow.copy(name = it)) }, label = "Name", singleLine = true)
        msg.value?.let { SelectionContainer { InfoText(it, color = AppTheme.warning) } }
        CollapsibleSection("Triggers") { TriggerListContent(flow, addTrigger, json, dirty, msg) }
        CollapsibleSection("Only if", caption = "Every condition must hold when a trigger fires.") {
            ConditionListContent(flow, condDialog, json, dirty)
        }
        CollapsibleSection("Steps") { StepListContent(flow, editStepId, json, dirty, addTarget) }
        CollapsibleSection("Settings", collapsible = true, initiallyExpanded = false) { FlowEditorSettings(flow, json, dirty) }
        if (problems.isNotEmpty()) CollapsibleSection("Problems") { FlowEditorProblems(problems) }
        ChipRow {
            // Save is enabled only when there is something unsaved.
            ActionButton("Save", { saveFlow() }, enabled = dirty.value)
            // Test runs on the composition's coroutine scope, and its record lands in result,
            // which opens RunResultSheet.
            ActionButton("Test", { scope.launch { runFlowSimulation(flow, result) } }, style = ButtonStyle.Tonal)
            ActionButton("Simulate", { simulate.value = true }, style = ButtonStyle.Tonal)
            // Both mode buttons are disabled while dirty, which matches the note shown below them.
            if (flow.mode == RunMode.LIVE) ActionButton("Back to dry run", { storeMode(FlowRules.backToDry(flow)) }, style = ButtonStyle.Ghost, enabled = !dirty.value)
            else ActionButton("Go live", { goLive(false) }, style = ButtonStyle.Ghost, enabled = !dirty.value)
        }
        if (dirty.value) InfoText("Unsaved changes. Save before going live.")
    }

    // The dialogs come after the column, so they draw on top of it.
    if (addTrigger.value) TriggerPicker({ addTrigger.value = false }) {
        addTrigger.value = false
        edit(json, dirty, flow.copy(triggers = flow.triggers + it))
    }
    if (condDialog.value) ConditionDialog({ condDialog.value = false }) {
        condDialog.value = false
        // Guards are kept flat: an existing And gives its items, a single guard becomes a one-item
        // list, and null gives an empty list. Example: guard x plus new y becomes And([x, y]), not
        // And([And([x]), y]).
        val parts = (flow.guard as? Condition.And)?.items ?: listOfNotNull(flow.guard)
        edit(json, dirty, flow.copy(guard = Condition.And(parts + it)))
    }
    addTarget.value?.let { t ->
        StepKindPicker({ addTarget.value = null }, { s ->
            addTarget.value = null
            // The new step is inserted first, and its edit dialog opens right away.
            edit(json, dirty, flow.copy(steps = insert(flow.steps, t, s)))
            editStepId.value = s.id
        }, "Add step")
    }
    editStepId.value?.let { id ->
        FlowRules.allSteps(flow.steps).firstOrNull { it.id == id }?.let { st ->
            StepDialog(st, flow, { editStepId.value = null }) { s ->
                editStepId.value = null
                // The edited step replaces the one with the same id wherever it sits in the tree.
                edit(json, dirty, flow.copy(steps = replaceIn(flow.steps, id) { s }))
            }
        }
    }
    if (simulate.value) SimulateDialog(flow, { simulate.value = false }) { ev ->
        simulate.value = false
        // The chosen event is run as a test on the editor's scope, and its record goes into
        // result.
        scope.launch { runFlowTest(flow, ev, result) }
    }
    // Dismissing the sheet clears result, which removes the sheet.
    result.value?.let { RunResultSheet(it) { result.value = null } }
    realMode.value?.let { list ->
        ConfirmDialog(
            "Run for real?", { realMode.value = null }, "Go live", { goLive(true) },
            message = "These actions will act for real:\n" + list.joinToString("\n") { "• $it" }, danger = true,
        )
    }
    // Confirming removes the flow together with its token through deleteFlow.
    if (delete.value) ConfirmDialog(
        "Delete ${flow.name}?", { delete.value = false }, "Delete", { deleteFlow() },
        message = "The flow and its secret token are removed.", danger = true,
    )
}

/** The steps as a tree: each row edits, moves or deletes; if/repeat/while rows carry their branches and add buttons. */
@Composable
fun StepList(
    steps: List<Step>,
    depth: Int,
    onEdit: (String?) -> Unit,
    onMove: (String, Int) -> Unit,
    onDelete: (String) -> Unit,
    onAddAfter: (AddTarget) -> Unit,
) {
    // Rows are indented depth × 16 dp and their branch labels and add buttons one step further.
    // Example: depth 1 puts rows at 16 dp and their add buttons at 32 dp.
    val inner = Modifier.padding(start = ((depth + 1) * 16).dp)
    for (s in steps) {
        // The summary becomes the subtitle only when a label took the title; a guard adds an "only
        // if" part after it.
        val sub = listOfNotNull(stepSummary(s).takeIf { s.label.isNotBlank() }, s.guard?.let { "only if " + Conditions.describe(it) })
        ListItem(
            s.label.ifBlank { stepSummary(s) }, Modifier.padding(start = (depth * 16).dp),
            subtitle = sub.joinToString("  ").ifBlank { null }, onClick = { onEdit(s.id) },
            trailing = {
                OverflowMenu(listOf(
                    MenuItem("Edit", { onEdit(s.id) }), MenuItem("Move up", { onMove(s.id, -1) }),
                    MenuItem("Move down", { onMove(s.id, 1) }), MenuItem("Delete", { onDelete(s.id) }, destructive = true),
                ))
            },
        )
        // The branch names are the ones insert understands: "else" goes to otherwise, and any
        // other name on an IfStep goes to then.
        val lists = when (s) {
            is IfStep -> listOf("then" to s.then, "else" to s.otherwise)
            is RepeatStep -> listOf("body" to s.body)
            is WhileStep -> listOf("body" to s.body)
            else -> emptyList()
        }
        for ((branch, list) in lists) {
            // Only if/else branches get a Then or Else heading; loop bodies have none.
            if (s is IfStep) InfoText(if (branch == "then") "Then" else "Else", inner)
            StepList(list, depth + 1, onEdit, onMove, onDelete, onAddAfter)
            // Each branch ends with an add button that targets that branch of this step.
            ActionButton(
                if (branch == "body") "Add to loop" else "Add to $branch", { onAddAfter(AddTarget(s.id, branch)) }, inner,
                style = ButtonStyle.Ghost, leadingIcon = AppIcons.Add,
            )
        }
    }
}

/** Picks a trigger: the schedule choice goes on to [ScheduleDialog], a provider trigger to [ParamDialog]. */
@Composable
fun TriggerPicker(onDismiss: () -> Unit, onPick: (Trigger) -> Unit) {
    val query = remember { mutableStateOf("") }
    val chosen = remember { mutableStateOf<Pair<String, TriggerSpec>?>(null) }
    // Every trigger of every provider, paired with its provider; computed once each time the
    // picker is shown.
    val all = remember { Rt.registry.all().flatMap { p -> p.describe().triggers.map { p to it } } }
    BottomSheet(onDismiss) { TriggerPickerContent(query, all, chosen) }
    val c = chosen.value ?: return
    // The provider id "time" always opens the schedule dialog; any other provider asks for its
    // trigger's params.
    if (c.first == "time") ScheduleDialog({ chosen.value = null }) { onPick(Trigger("time", "schedule", schedule = it)) }
    else ParamDialog(c.second.label, c.second.params, { chosen.value = null }) { onPick(Trigger(c.first, c.second.name, it)) }
}

/** Builds a once / daily / weekly / monthly / every / cron schedule; an invalid one shows its error and is not added. */
@Composable
fun ScheduleDialog(onDismiss: () -> Unit, onPick: (Schedule) -> Unit) {
    val kind = remember { mutableStateOf("daily") }
    val every = remember { mutableStateOf("60") }
    val cron = remember { mutableStateOf("0 9 * * 1-5") }
    val inMin = remember { mutableStateOf("30") }
    val time = remember { mutableStateOf("09:00") }
    val days = remember { mutableStateOf("1,2,3,4,5") }
    val day = remember { mutableStateOf("1") }
    val now = System.currentTimeMillis()
    // Built again on every recomposition with the current time. Example: "once" with 30 gives now
    // + 1,800,000 ms, and "every" with 60 gives a 3,600,000 ms interval starting from now. Text
    // that does not parse counts as 0.
    val sched = when (kind.value) {
        "once" -> Schedule.Once(now + (inMin.value.trim().toLongOrNull() ?: 0L) * 60_000L)
        "weekly" -> Schedule.Weekly(parseDays(days.value), time.value.trim())
        "monthly" -> Schedule.Monthly(if (day.value.trim().equals("last", true)) -1 else day.value.trim().toIntOrNull() ?: 0, time.value.trim())
        "every" -> Schedule.Every((every.value.trim().toLongOrNull() ?: 0L) * 60_000L, now)
        "cron" -> Schedule.Cron(cron.value.trim())
        else -> Schedule.Daily(time.value.trim())
    }
    // While there is an error, Add does not call onPick, so no invalid schedule is ever handed on.
    val err = Schedules.validate(sched)
    ConfirmDialog("Schedule", onDismiss, "Add", { if (err == null) onPick(sched) }) {
        ScheduleDialogContent(kind, every, cron, inMin, time, days, day, sched, err)
    }
}

/** One text field per parameter; added only when every required one is filled. */
@Composable
fun ParamDialog(title: String, fields: List<FieldSpec>, onDismiss: () -> Unit, onSubmit: (Map<String, String>) -> Unit) {
    // Only fields the user typed in appear in the map; untouched optional fields are left out.
    val vals = remember { mutableStateOf(mapOf<String, String>()) }
    ConfirmDialog(title, onDismiss, "Add", {
        // A required field counts as missing when it is absent or blank.
        if (fields.none { it.required && vals.value[it.name].isNullOrBlank() }) onSubmit(vals.value)
    }) { ParamDialogContent(fields, vals) }
}

/** A compare, time-window or weekdays condition, negated when asked. */
@Composable
fun ConditionDialog(onDismiss: () -> Unit, onAdd: (Condition) -> Unit) {
    val from = remember { mutableStateOf("22:00") }
    val to = remember { mutableStateOf("07:00") }
    val days = remember { mutableStateOf("1,2,3,4,5") }
    val left = remember { mutableStateOf("") }
    val right = remember { mutableStateOf("") }
    val neg = remember { mutableStateOf(false) }
    val kind = remember { mutableStateOf("cmp") }
    val op = remember { mutableStateOf(Op.EQ.name) }
    ConfirmDialog("Add condition", onDismiss, "Add", {
        // op holds an Op name, so valueOf turns it back into the enum value.
        val o = Op.valueOf(op.value)
        val c = when (kind.value) {
            "time" -> Condition.TimeWindow(from.value.trim(), to.value.trim())
            "days" -> Condition.Weekdays(parseDays(days.value))
            else -> Condition.Cmp(left.value, o, if (o.unary) "" else right.value)
        }
        onAdd(if (neg.value) Condition.Not(c) else c)
    }) { ConditionDialogBody(from, to, days, left, right, neg, kind, op)(this) }
}

/** Edits an if/while condition: a comparison in place, or any other kind through [ConditionDialog]. */
@Composable
fun CondEditor(cond: Condition, onChange: (Condition) -> Unit) {
    var pick by remember { mutableStateOf(false) }
    if (cond is Condition.Cmp) {
        // Edits to a comparison reach the caller on each keystroke through onChange.
        TextField(cond.left, { onChange(cond.copy(left = it)) }, label = "Value (template)", singleLine = true)
        ChipRow { CondEditorOpChips(cond, onChange)() }
        if (!cond.op.unary) TextField(cond.right, { onChange(cond.copy(right = it)) }, label = "Compared with", singleLine = true)
    } else InfoText(Conditions.describe(cond))
    ActionButton("Other condition", { pick = true }, style = ButtonStyle.Ghost)
    // The picked condition replaces the whole condition rather than being combined with it.
    if (pick) ConditionDialog({ pick = false }) { pick = false; onChange(it) }
}

/** The step kinds: a provider action (listed on demand) or if / delay / wait / repeat / while / set variable / stop. */
@Composable
fun StepKindPicker(onDismiss: () -> Unit, onPick: (Step) -> Unit, label: String) {
    var actions by remember { mutableStateOf(false) }
    // Providers without any actions are left out of the action list.
    val providers = remember { Rt.registry.all().map { it.describe() }.filter { it.actions.isNotEmpty() } }
    // New if and while steps start with a "not empty" test on an empty value.
    val cond = Condition.Cmp("", Op.NOT_EMPTY)
    BottomSheet(onDismiss) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(Spacing.wide)) {
            Text(label, color = AppTheme.text, style = AppTheme.type.heading)
            ListItem("Action", subtitle = "Something a provider does", onClick = { actions = !actions })
            // The action list appears only after tapping "Action" and disappears on a second tap.
            if (actions) for (p in providers) for (a in p.actions) {
                ListItem(a.label, Modifier.padding(start = 16.dp), subtitle = p.label, onClick = { onPick(ActionStep(newId(), provider = p.id, action = a.name)) })
            }
            ListItem("If / else", onClick = { onPick(IfStep(newId(), cond = cond)) })
            // Defaults: a 60,000 ms delay (one minute), a one-hour wait timeout of 3,600,000 ms,
            // and three repeats.
            ListItem("Delay", onClick = { onPick(DelayStep(newId(), ms = "60000")) })
            ListItem("Wait for an event", onClick = { onPick(WaitStep(newId(), provider = "", name = "", timeoutMs = 3_600_000L)) })
            ListItem("Repeat", onClick = { onPick(RepeatStep(newId(), count = "3", body = emptyList())) })
            ListItem("While", onClick = { onPick(WhileStep(newId(), cond = cond, body = emptyList())) })
            ListItem("Set variable", onClick = { onPick(SetVarStep(newId(), name = "", value = "")) })
            ListItem("Stop", onClick = { onPick(StopStep(newId())) })
        }
    }
}

/** Edits one step: its label, guard and the fields of its kind. */
@Composable
fun StepDialog(step: Step, flow: Flow, onDismiss: () -> Unit, onSave: (Step) -> Unit) {
    // Keyed by step, so opening another step resets the working copy; nothing reaches the flow
    // until Save.
    val sState = remember(step) { mutableStateOf(step) }
    // Sample fields are worked out once per flow id for the variable chips.
    val sample = remember(flow.id) { sampleFields(flow) }
    // The name of the field that last had focus, for the variable chips.
    val lastField = remember { mutableStateOf("") }
    var guardDialog by remember { mutableStateOf(false) }
    val s = sState.value
    // Save hands over the working copy; dismissing throws it away.
    ConfirmDialog("Edit step", onDismiss, "Save", { onSave(sState.value) }) {
        TextField(s.label, { sState.value = copyStep(s, label = it) }, label = "Label (optional)", singleLine = true)
        when (s) {
            is ActionStep -> {
                // With no spec, the fields list is empty and the provider.action text is shown
                // instead of a description.
                val spec = Rt.registry.provider(s.provider)?.describe()?.action(s.action)
                InfoText(spec?.description?.ifBlank { null } ?: "${s.provider}.${s.action}")
                for (f in spec?.fields.orEmpty()) {
                    if (f.type == FieldType.ENUM) {
                        InfoText(f.label)
                        ChipRow { StepDialogEnumOptions(sState, s, f) }
                    } else TextField(
                        s.args[f.name].orEmpty(), { sState.value = s.copy(args = s.args + (f.name to it)) },
                        Modifier.onFocusChanged { if (it.isFocused) lastField.value = f.name },
                        label = f.label + if (f.required) " *" else "", placeholder = f.sample.ifBlank { f.hint }.ifBlank { null },
                        singleLine = f.type != FieldType.JSON, numeric = f.type == FieldType.NUMBER,
                    )
                }
                InfoText("Insert a variable")
                ChipRow { StepDialogVarOptions(spec, s, lastField, sState, sample, flow) }
                // The variable name is trimmed as it is typed.
                TextField(s.resultVar, { sState.value = s.copy(resultVar = it.trim()) }, label = "Save result as (variable)", singleLine = true)
                // Text that is not a number sets 0 retries.
                TextField(s.retries.toString(), { sState.value = s.copy(retries = it.toIntOrNull() ?: 0) }, label = "Retries", singleLine = true, numeric = true)
                // Shown in whole seconds by integer division, and stored back as whole seconds.
                // Example: 1,500 ms shows "1", and typing "2" stores 2,000 ms.
                TextField((s.timeoutMs / 1000).toString(), { sState.value = s.copy(timeoutMs = (it.toLongOrNull() ?: 0L) * 1000) }, label = "Timeout (seconds)", singleLine = true, numeric = true)
                SwitchRow("Continue on error", s.onError == OnError.CONTINUE, { sState.value = s.copy(onError = if (it) OnError.CONTINUE else OnError.STOP) })
            }
            is IfStep -> CondEditor(s.cond) { sState.value = s.copy(cond = it) }
            is DelayStep -> TextField(s.ms, { sState.value = s.copy(ms = it) }, label = "Milliseconds (or a {{template}})", singleLine = true)
            is WaitStep -> {
                TextField(s.provider, { sState.value = s.copy(provider = it.trim()) }, label = "Provider", singleLine = true)
                TextField(s.name, { sState.value = s.copy(name = it.trim()) }, label = "Event name", singleLine = true)
                // Minutes work the same way: 3,600,000 ms shows as "60".
                TextField((s.timeoutMs / 60_000).toString(), { sState.value = s.copy(timeoutMs = (it.toLongOrNull() ?: 0L) * 60_000) }, label = "Timeout (minutes)", singleLine = true, numeric = true)
            }
            is RepeatStep -> TextField(s.count, { sState.value = s.copy(count = it) }, label = "Times (or a {{template}})", singleLine = true)
            is WhileStep -> {
                CondEditor(s.cond) { sState.value = s.copy(cond = it) }
                // Text that is not a number stores 0 as the iteration limit.
                TextField(s.maxIterations.toString(), { sState.value = s.copy(maxIterations = it.toIntOrNull() ?: 0) }, label = "At most (iterations)", singleLine = true, numeric = true)
            }
            is SetVarStep -> {
                TextField(s.name, { sState.value = s.copy(name = it.trim()) }, label = "Variable", singleLine = true)
                TextField(s.value, { sState.value = s.copy(value = it) }, label = "Value (template)", singleLine = true)
            }
            is StopStep -> {
                TextField(s.message, { sState.value = s.copy(message = it) }, label = "Message", singleLine = true)
                SwitchRow("Stop as failed", s.fail, { sState.value = s.copy(fail = it) })
            }
        }
        // Conditions.describe receives the guard even when it is null.
        InfoText("Only if: " + Conditions.describe(s.guard))
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
            ActionButton("Set condition", { guardDialog = true }, style = ButtonStyle.Ghost)
            // Removal is offered only when the step has a guard.
            if (s.guard != null) ActionButton("Remove condition", { sState.value = copyStep(s, guard = null) }, style = ButtonStyle.Ghost)
        }
    }
    if (guardDialog) ConditionDialog({ guardDialog = false }) {
        guardDialog = false
        // Reads sState.value rather than s, since this dialog sits outside the content lambda that
        // captured s.
        sState.value = copyStep(sState.value, guard = it)
    }
}

/** Picks a trigger and event fields ("name=value" lines) for a dry test run. */
@Composable
fun SimulateDialog(flow: Flow, onDismiss: () -> Unit, onRun: (TriggerEvent) -> Unit) {
    val sel = remember { mutableStateOf(0) }
    // Starts with the sample fields as "name=value" lines.
    val raw = remember { mutableStateOf(sampleFields(flow).entries.joinToString("\n") { "${it.key}=${it.value}" }) }
    ConfirmDialog("Simulate", onDismiss, "Run", {
        val t = flow.triggers.getOrNull(sel.value)
        // Lines are split at the first '='; lines with no '=' or one at the start are skipped.
        // Example: "a=b=c" gives a → "b=c". toMap keeps the last value for a repeated name.
        val fields = raw.value.lines().mapNotNull { l -> l.indexOf('=').takeIf { it > 0 }?.let { l.substring(0, it).trim() to l.substring(it + 1).trim() } }
        // With no trigger at the selected index the event is provider "flow", name "manual".
        onRun(TriggerEvent(t?.provider ?: "flow", t?.name ?: "manual", fields.toMap()))
    }, message = "A dry run: nothing is done for real.") { SimulateDialogContent(sel, raw, flow) }
}

/** A run's outcome: status, mode, trigger, duration, error and each step. */
@Composable
fun RunResultSheet(run: RunRecord, onDismiss: () -> Unit) {
    // OK is green, failed and aborted are red, blocked is a warning, and any other status is
    // muted.
    val color = when (run.status) {
        RunStatus.OK -> AppTheme.success
        RunStatus.FAILED, RunStatus.ABORTED -> AppTheme.danger
        RunStatus.BLOCKED -> AppTheme.warning
        else -> AppTheme.textMuted
    }
    BottomSheet(onDismiss) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(Spacing.wide), verticalArrangement = Arrangement.spacedBy(Spacing.small)) {
            Text(run.flowName, color = AppTheme.text, style = AppTheme.type.heading)
            ChipRow {
                Badge(run.status.name, color)
                Badge(if (run.mode == RunMode.DRY) "dry-run" else "real", AppTheme.info)
                if (run.simulated) Badge("simulated", AppTheme.info)
            }
            // The duration is finishedAt minus startedAt in milliseconds.
            InfoText("${DateFormat.getDateTimeInstance().format(Date(run.startedAt))}  ${run.trigger}  ${run.finishedAt - run.startedAt} ms")
            if (run.error.isNotBlank()) InfoText(run.error, color = AppTheme.danger)
            if (run.steps.isEmpty()) InfoText("No steps ran.")
            for (st in run.steps) {
                // The attempt count appears only when a step ran more than once.
                val extra = listOfNotNull(st.detail.ifBlank { null }, "${st.durationMs} ms", if (st.attempts > 1) "${st.attempts} attempts" else null)
                ListItem("${st.status}  ${st.label.ifBlank { st.stepId }}", subtitle = extra.joinToString("  "))
            }
        }
    }
}
