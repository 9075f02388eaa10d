package `fun`.harshit.keelflow.engine

import java.security.MessageDigest

/**
 * Pure flow-editor rules.
 *
 * Nothing here touches `android.*`, IO, or threads. Every function is deterministic in
 * `(flow, registry, params)`.
 */
object FlowRules {
    // ---- Validation ---------------------------------------------------------------------

    /**
     * The full set of steps in document order, descending into nested then/else/body lists.
     */
    fun allSteps(steps: List<Step>): List<Step> = steps.flatMap { s ->
        val nested = when (s) {
            is IfStep -> allSteps(s.then) + allSteps(s.otherwise)
            is RepeatStep -> allSteps(s.body)
            // `WhileStep` is `RepeatStep`'s sibling, so it owns its own (identical) descent —
            // otherwise steps nested under a `while` would be invisible to `validate`.
            is WhileStep -> allSteps(s.body)
            else -> emptyList()
        }
        // The parent comes before its nested steps, so the order is pre-order. For an IfStep, the
        // then-steps come before the otherwise-steps.
        listOf(s) + nested
    }

    /**
     * Every user-visible validation error for a draft flow. Empty → valid.
     */
    fun validate(f: Flow, reg: ProviderRegistry): List<String> {
        // Every error is collected rather than stopping at the first, so the user sees all
        // problems at once.
        val errs = mutableListOf<String>()
        if (f.name.isBlank()) errs += "Give the flow a name"
        if (f.triggers.isEmpty()) errs += "Add a trigger"
        f.triggers.forEach { t ->
            t.schedule?.let { sch -> Schedules.validate(sch)?.let(errs::add) }
            val provider = reg.provider(t.provider)
            if (provider == null) {
                errs += "Trigger ${t.provider}.${t.name}: provider is not available"
                // With no provider there is nothing to describe, so the rest of this trigger's
                // checks are skipped. Later triggers are still checked.
                return@forEach
            }
            provider.unavailableReason()?.let { errs += "Trigger ${t.provider}.${t.name}: $it" }
            // `server` triggers are accepted without a `describe().trigger(name)` lookup.
            if (t.provider != "server" && provider.describe().trigger(t.name) == null) {
                errs += "Trigger ${t.provider}.${t.name}: unknown trigger"
            }
        }
        allSteps(f.steps).forEach { s ->
            if (s is ActionStep) {
                // The action lookup uses a safe call, so it yields null when the provider is
                // missing. The provider check below runs first, so only one of the two errors is
                // reported.
                val provider = reg.provider(s.provider)
                val action = provider?.describe()?.action(s.action)
                if (provider == null) {
                    errs += "Step '${s.label.ifBlank { s.action }}': provider ${s.provider} is not available"
                    // This skips only this step. The remaining steps are still validated.
                    return@forEach
                }
                if (action == null) {
                    errs += "Step '${s.label.ifBlank { s.action }}': ${s.provider} has no action ${s.action}"
                    return@forEach
                }
                // `required` fields must carry a non-blank value.
                action.fields
                    .filter { it.required }
                    .filter { f -> s.args[f.name].isNullOrBlank() }
                    .forEach { f -> errs += "Step '${s.label.ifBlank { s.action }}': ${f.label} is required" }
            }
        }
        return errs
    }

    // ---- Sensitivity --------------------------------------------------------------------

    /**
     * The sensitivity a step auto-classifies as: the provider's metadata if it has it, otherwise
     * `SENSITIVE`. A provider that's missing entirely classifies as sensitive too.
     */
    fun sensitivity(s: ActionStep, reg: ProviderRegistry): Sensitivity {
        val provider = reg.provider(s.provider)
        val action = provider?.describe()?.action(s.action)
        // A missing provider and an unknown action both fall back to SENSITIVE.
        return action?.sensitivity ?: Sensitivity.SENSITIVE
    }

    /**
     * The unique, sorted `provider.action` names of the SENSITIVE actions in the flow.
     */
    fun sensitiveActions(f: Flow, reg: ProviderRegistry): List<String> =
        allSteps(f.steps).filterIsInstance<ActionStep>()
            .filter { sensitivity(it, reg) == Sensitivity.SENSITIVE }
            .map { "${it.provider}.${it.action}" }
            .distinct().sorted()

    // ---- Dry-run / live toggle ----------------------------------------------------------

    /** Promote the flow to LIVE — or refuse, with the action list, when sensitive steps need a confirm. */
    fun goLive(f: Flow, reg: ProviderRegistry, confirmed: Boolean): Pair<Flow, List<String>> {
        val sensitive = sensitiveActions(f, reg)
        // Refusal returns the flow unchanged together with a non-empty list. Success always
        // returns an empty list.
        if (sensitive.isNotEmpty() && !confirmed) return f to sensitive
        // The signature is recorded at confirm time, so a later change to the sensitive set yields
        // a different signature.
        return f.copy(mode = RunMode.LIVE, liveConfirmedSig = sensitiveSignature(f, reg)) to emptyList()
    }

    /** Force the flow back to DRY (and clear the confirmation). Called by [afterEdit]. */
    fun backToDry(f: Flow): Flow = f.copy(mode = RunMode.DRY, liveConfirmedSig = "")

    /**
     * Apply after any structural edit. Demotes LIVE → DRY, invalidates the prior confirmation, and
     * bumps `revision` — so the user must actively re-confirm a live run.
     */
    fun afterEdit(f: Flow, now: Long): Flow = backToDry(f).copy(revision = f.revision + 1, updatedAt = now)

    /** Stable signature over the sensitive action set. */
    fun sensitiveSignature(f: Flow, reg: ProviderRegistry): String {
        // Bind the signature to the sorted list of sensitive (provider.action) pairs. Identical
        // sets ⇒ identical signature; a flow that gains a sensitive step gains a different signature.
        val sensitive = sensitiveActions(f, reg)
        // An empty sensitive set maps to the fixed marker "none" and skips hashing.
        if (sensitive.isEmpty()) return "none"
        val md = MessageDigest.getInstance("SHA-256")
        // For example, ["a.x", "b.y"] is hashed as the UTF-8 bytes of "a.x|b.y". The input is
        // already sorted and distinct, so step order does not change the result.
        val hash = md.digest(sensitive.joinToString("|").toByteArray(Charsets.UTF_8))
        // Only the first 8 of the 32 digest bytes are kept, giving 16 lowercase hex characters.
        return hash.take(8).joinToString("") { it.hex() }
    }

    /**
     * Formatting a Byte with %x treats it as unsigned, so -1 gives "ff". The result is always two
     * characters.
     */
    private fun Byte.hex(): String = "%02x".format(this)
}
