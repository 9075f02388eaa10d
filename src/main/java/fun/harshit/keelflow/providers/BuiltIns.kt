/*
 * Shorthand builders that providers use for catalogue entries (actions, triggers and fields) and
 * for action results. They mostly pass arguments straight through and fill the rest with defaults
 * such as empty lists, empty strings or false.
 */
package `fun`.harshit.keelflow.providers

import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.ActionSpec
import `fun`.harshit.keelflow.engine.ExternalResult
import `fun`.harshit.keelflow.engine.FieldSpec
import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.Sensitivity
import `fun`.harshit.keelflow.engine.TriggerSpec

// Small builders for provider catalogue entries.

fun act(
    name: String,
    label: String,
    description: String,
    sens: Sensitivity,
    fields: List<FieldSpec> = emptyList(),
    outputs: List<FieldSpec> = emptyList(),
    readOnly: Boolean = false,
    requires: List<String> = emptyList(),
) = ActionSpec(
    name = name,
    label = label,
    description = description,
    fields = fields,
    outputs = outputs,
    sensitivity = sens,
    readOnly = readOnly,
    requires = requires,
)

/**
 * listener sets needsListener on the trigger.
 */
fun trig(
    name: String,
    label: String,
    description: String = "",
    params: List<FieldSpec> = emptyList(),
    fields: List<FieldSpec> = emptyList(),
    listener: Boolean = false,
) = TriggerSpec(name, label, description, params, fields, needsListener = listener)

/**
 * label defaults to name, so f("title") gives an optional TEXT field labelled "title" with no enum
 * values, kind, sample or hint.
 */
fun f(
    name: String,
    label: String = name,
    type: FieldType = FieldType.TEXT,
    required: Boolean = false,
    enums: List<String> = emptyList(),
    kind: String = "",
    secret: Boolean = false,
    sample: String = "",
    hint: String = "",
) = FieldSpec(
    name = name,
    label = label,
    type = type,
    required = required,
    enumValues = enums,
    kind = kind,
    secret = secret,
    sample = sample,
    hint = hint,
)

/**
 * fail carries only a message and no outputs. ok, just below, turns its extra pairs into the
 * output map with toMap, so a repeated key keeps its last pair and passing no pairs gives an empty
 * map.
 */
internal fun fail(message: String) = ActionResult(false, message = message)

/** Successful result carrying [extra] as string outputs. */
internal fun ok(message: String = "", vararg extra: Pair<String, String>) = ActionResult(true, extra.toMap(), message)

/**
 * A plain alias for ExternalResult.parseVars.
 */
fun parseVarsJson(s: String): Map<String, String> = ExternalResult.parseVars(s)
