/*
 * Tests how flows are turned into JSON text and read back, how they are shared and imported, how
 * backups are wrapped and verified, and how flows are checked and switched between dry and live.
 * Most FlowJson tests go through toText and parse and compare with the full fixture, so any field
 * that an encoder or decoder loses breaks equality. Import takes either share text or JSON and
 * always lands the flow disabled and dry. Backup tests build one pretty-printed file and then
 * change single parts of it, each of which verify must reject. FlowRules tests use a
 * SimpleRegistry holding one TestProvider to decide which triggers, actions and fields exist.
 */
package `fun`.harshit.keelflow.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** FlowJson, ShareText, FlowBackup and FlowRules. */
class FlowFormatsTest {

    /**
     * The fixture uses every step type, condition type, schedule kind and optional Flow field at
     * once, so a single round trip covers each encoder and decoder.
     */
    private val full = Flow(
        id = "f9", name = "Everything", enabled = true, mode = RunMode.LIVE,
        triggers = listOf(
            Trigger("app", "tick", mapOf("k" to "v"), cmp("{{event.x}}", Op.IN, "a,b")),
            Trigger("time", "schedule", schedule = Schedule.Weekly(setOf(5, 1), "09:00")),
            Trigger("time", "cron", schedule = Schedule.Cron("0 8 * * *")),
            Trigger("time", "every", schedule = Schedule.Every(120_000, 5)),
        ),
        guard = Condition.And(listOf(Condition.Weekdays(setOf(1, 2)), Condition.Not(Condition.TimeWindow("22:00", "06:00")),
            Condition.Or(listOf(cmp("a", Op.EMPTY))))),
        steps = listOf(
            ActionStep("a1", "Send", cmp("{{x}}", Op.NOT_EMPTY), "app", "send", mapOf("to" to "{{x}}"), "r",
                OnError.CONTINUE, 3, 250, 5_000),
            note("plain"),
            IfStep("i", cond = cmp("1", Op.EQ, "1"), then = listOf(DelayStep("d", ms = "1000")),
                otherwise = listOf(StopStep("st", message = "m", fail = true))),
            RepeatStep("r", count = "2", body = listOf(SetVarStep("s", "Set", null, "k", "v"))),
            WhileStep("w", cond = cmp("{{k}}", Op.NE, "z"), maxIterations = 4,
                body = listOf(WaitStep("wt", provider = "app", name = "reply", filter = cmp("{{event.ok}}", Op.EQ, "1"), timeoutMs = 9_000))),
        ),
        vars = mapOf("x" to "1"), revision = 4, cooldownMs = 1_000, dedupeKey = "{{event.id}}", dedupeWindowMs = 60_000,
        maxRunsPerHour = 7, approvePerRun = true, liveConfirmedSig = "abc", heavy = true, notes = "n", createdAt = 10, updatedAt = 20,
    )

    /**
     * The fail call inside try raises an AssertionError, which the FlowFormatException catch does
     * not take, so a successful parse fails the test; the empty string only satisfies the return
     * type.
     */
    private fun formatError(text: String): String =
        try { FlowJson.parse(text); fail("parsed: $text"); "" } catch (e: FlowFormatException) { e.message!! }

    // ---- FlowJson ----

    @Test fun flowRoundTripsThroughText() {
        assertEquals(full, FlowJson.parse(FlowJson.toText(full)))
        // Without state, enabled, mode and liveConfirmedSig come back as false, DRY and an empty
        // string, while every other field survives.
        val stateless = FlowJson.parse(FlowJson.toText(full, withState = false))
        assertEquals(full.copy(enabled = false, mode = RunMode.DRY, liveConfirmedSig = ""), stateless)
    }

    @Test fun parseFillsDefaultsAndStepIds() {
        // The document gives almost nothing, so parse must supply defaults. Step ids are numbered
        // depth first: the repeat is s2 and its nested set step is s3.
        val f = FlowJson.parse("""{"v":1,"id":"a","steps":[{"t":"action","provider":"app","action":"note","retries":9},
            {"t":"repeat","body":[{"t":"set","name":"x"}]},{"t":"wait"}, 3]}""")
        assertEquals("Untitled", f.name)
        assertEquals(30, f.maxRunsPerHour)
        // Nine retries come back as 5, so parse caps the value rather than rejecting it.
        assertEquals(ActionStep("s1", provider = "app", action = "note", retries = 5), f.steps[0])
        // A repeat with no count gets "1", and a set step with no value gets an empty value.
        assertEquals(RepeatStep("s2", count = "1", body = listOf(SetVarStep("s3", name = "x", value = ""))), f.steps[1])
        assertEquals(60_000L, (f.steps[2] as WaitStep).timeoutMs)
    }

    @Test fun badInputThrowsFlowFormatException() {
        assertEquals("Not valid JSON", formatError("{oops"))
        assertEquals("Expected a JSON object", formatError("[1]"))
        assertEquals("Unknown step type 'jump'", formatError("""{"steps":[{"t":"jump"}]}"""))
        assertEquals("Unknown operator LIKE", formatError("""{"guard":{"t":"cmp","l":"a","op":"LIKE"}}"""))
        assertEquals("Unknown condition type 'maybe'", formatError("""{"guard":{"t":"maybe"}}"""))
        assertEquals("if without cond", formatError("""{"steps":[{"t":"if"}]}"""))
        assertEquals("Unknown schedule type 'hourly'", formatError("""{"triggers":[{"provider":"time","schedule":{"t":"hourly"}}]}"""))
        // Ten not wrappers around one cmp make eleven levels, which is past the nesting limit.
        val deep = (1..10).fold("""{"t":"cmp","l":"a","op":"EQ"}""") { acc, _ -> """{"t":"not","item":$acc}""" }
        assertEquals("Conditions nested too deeply", formatError("""{"guard":$deep}"""))
        // 201 set steps are one over the limit, so the list is refused as a whole.
        val many = (1..201).joinToString(",") { """{"t":"set","name":"x"}""" }
        assertEquals("More than 200 steps", formatError("""{"steps":[$many]}"""))
        assertTrue(formatError("""{"v":2}""").startsWith("Flow format v2 is newer"))
        // Whitespace alone would be invalid JSON, yet the error is "Too large", so the length is
        // checked before any parsing.
        assertEquals("Too large", formatError(" ".repeat(FlowJson.MAX_CHARS + 1)))
    }

    @Test fun migratesVersionZeroDocuments() {
        // Version-zero documents have a single "trigger" and an "actions" list. Entries with no
        // type become action steps, and "type":"delay" becomes a delay step. Both get fresh ids s1
        // and s2.
        val f = FlowJson.parse("""{"id":"old","name":"Old","trigger":{"provider":"app","name":"tick"},
            "actions":[{"provider":"app","action":"note","args":{"msg":"hi"}},{"type":"delay","ms":"5"}]}""")
        assertEquals(listOf(Trigger("app", "tick")), f.triggers)
        assertEquals(listOf(ActionStep("s1", provider = "app", action = "note", args = mapOf("msg" to "hi")),
            DelayStep("s2", ms = "5")), f.steps)
    }

    @Test fun importAcceptsShareTextOrJsonAndLandsDryDisabled() {
        val share = ShareText.encode(full)
        assertTrue(share.startsWith(FlowJson.SHARE_PREFIX))
        // The spaces and trailing newline around the share text are trimmed before decoding.
        val fromShare = FlowJson.import("  $share\n", "new", 99)
        val fromJson = FlowJson.import(FlowJson.toText(full), "new", 99)
        // Import replaces the id and both timestamps with the given values and strips live state,
        // whatever the source held.
        val expected = full.copy(id = "new", enabled = false, mode = RunMode.DRY, liveConfirmedSig = "", createdAt = 99, updatedAt = 99)
        assertEquals(expected, fromShare)
        assertEquals(expected, fromJson)
        // A null id keeps the id stored in the document.
        assertEquals("f9", FlowJson.import(share, null, 1).id)
        // Share text decodes to the same JSON that toText writes without state.
        assertEquals(FlowJson.toText(full, false), ShareText.decode(share))
        // The prefix matches but the body cannot be decoded, which gives its own message rather
        // than a JSON error.
        try { FlowJson.import("keelflow:v1:***", null, 0); fail() } catch (e: FlowFormatException) {
            assertEquals("Share text is damaged", e.message)
        }
    }

    @Test fun runStateEventAndConfigRoundTrip() {
        val state = RunState("r1", "f1", "F", 3, 5, mapOf("a" to "1"), mapOf("i0" to 2), 17,
            TriggerEvent("app", "tick", mapOf("x" to "y"), 123, Origin.REMOTE, "f1", listOf("f0"), "k", true),
            RunMode.LIVE, 100, "app", "reply", cmp("{{event.ok}}", Op.EQ, "1"), 999,
            listOf(StepRecord("s", "S", StepStatus.WAITING, "d", 4, 1)))
        // RunState has no text form of its own here, so it goes object to JSON string, then back
        // through parseObject and runState.
        assertEquals(state, FlowJson.runState(FlowJson.parseObject(FlowJson.toJson(FlowJson.runState(state)))!!))
        val cfg = SafetyConfig(killSwitch = true, providerActionsPerHour = mapOf("app" to 3), httpHosts = emptyList(),
            recipients = listOf("@x.com"), quietHoursEnabled = true, quietFrom = "22:00", maxRunMs = 5, inlineDelayMaxMs = 7)
        assertEquals(cfg, FlowJson.config(FlowJson.toJson(FlowJson.config(cfg))))
        assertEquals(SafetyConfig(), FlowJson.config(null))
        // A field with the wrong type ("lots") falls back to its default, and the valid
        // maxChainDepth is still kept.
        assertEquals(SafetyConfig(maxChainDepth = 5), FlowJson.config("""{"maxChainDepth":5,"maxOpsPerRun":"lots"}"""))
    }

    // ---- FlowBackup ----

    private val run = RunRecord("r1", "f9", "Everything", "app.tick", RunMode.LIVE, RunStatus.FAILED, 1, 2,
        listOf(StepRecord("a1", "Send", StepStatus.FAILED, "x", 3, 2)), "boom", true)

    /**
     * The var value holds quotes, so escaping inside the checksummed text is exercised. The
     * unparsed entry "{bad" is carried through verbatim rather than parsed.
     */
    private fun backup(): String = FlowBackup.pretty(FlowBackup.wrap(FlowBackup.payload(
        flows = listOf(FlowJson.flow(full)), unparsed = listOf("{bad"), runs = listOf(FlowBackup.runJson(run)),
        waiting = emptyList(), vars = listOf(BackupVar("city", "Oslo \"quoted\"", 5)), trash = emptyList(),
        kv = mapOf("b" to "2", "a" to "1"),
    ), now = 42, fromVersion = "1.0"))

    private fun refused(text: String): String =
        try { FlowBackup.verify(text); fail("verified"); "" } catch (e: FlowFormatException) { e.message!! }

    @Test fun backupWrapsAndVerifies() {
        // verify returns the decoded parts plus export metadata and counts, after checking format,
        // version, counts and checksum.
        val v = FlowBackup.verify(backup())
        assertEquals(listOf(full), v.flows())
        assertEquals(listOf(run), v.runObjects.map { FlowBackup.run(it) })
        assertEquals(listOf(BackupVar("city", "Oslo \"quoted\"", 5)), v.vars)
        assertEquals(mapOf("a" to "1", "b" to "2"), v.kv)
        assertEquals(listOf("{bad"), v.unparsed)
        assertEquals(42L to "1.0", v.exportedAt to v.fromVersion)
        assertEquals(1, v.counts.runs)
    }

    @Test fun backupRefusesTamperedOrForeignFiles() {
        val text = backup()
        // The regex relies on pretty's layout of a space after the colon. The first match is the
        // checksum.
        val sum = Regex("\"checksum\": \"([0-9a-f]+)\"").find(text)!!.groupValues[1]
        // Only the last hex digit is flipped, so the checksum differs by a single character.
        val flipped = sum.dropLast(1) + if (sum.last() == '0') "1" else "0"
        assertTrue(refused(text.replace(sum, flipped)).startsWith("The backup checksum does not match"))
        // Editing data without recomputing the checksum is caught as a checksum mismatch.
        assertTrue(refused(text.replace("Oslo", "Bergen")).startsWith("The backup checksum does not match"))
        // A changed count gets its own message, not the checksum message.
        assertEquals("The backup counts do not match its data", refused(text.replace("\"runs\": 1", "\"runs\": 2")))
        assertEquals("This is not a Keel Flow backup", refused(text.replace("keelflow-backup", "other")))
        assertTrue(refused(text.replace("\"version\": 1", "\"version\": 2")).startsWith("Backup format v2"))
        assertEquals("The backup is not valid JSON", refused("[]"))
        assertEquals("The backup has no data", refused("""{"format":"keelflow-backup","version":1}"""))
    }

    // ---- FlowRules ----

    private val reg = SimpleRegistry(listOf(TestProvider()))

    @Test fun validateListsEveryProblem() {
        // A name of only a space counts as missing. Both problems are returned together rather
        // than stopping at the first.
        assertEquals(listOf("Give the flow a name", "Add a trigger"), FlowRules.validate(Flow("x", " "), reg))
        // Each trigger and each action inside the while body carries a different fault. This shows
        // that nested steps are checked and that problems are listed with triggers first, then
        // steps in order.
        val f = Flow("x", "X", triggers = listOf(Trigger("app", "nope"), Trigger("gone", "t"),
            Trigger("app", "tick", schedule = Schedule.Every(1_000, 0))),
            steps = listOf(WhileStep("w", cond = cmp("1", Op.EQ, "1"), body = listOf(
                ActionStep("a", provider = "app", action = "send"),
                ActionStep("b", "Bee", provider = "app", action = "fly"),
                ActionStep("c", provider = "nobody", action = "x")))))
        // A step is named by its name when it has one ('Bee'), otherwise by its action ('send',
        // 'x').
        assertEquals(listOf(
            "Trigger app.nope: unknown trigger",
            "Trigger gone.t: provider is not available",
            "Interval must be at least 1 minute",
            "Step 'send': To is required",
            "Step 'Bee': app has no action fly",
            "Step 'x': provider nobody is not available",
        ), FlowRules.validate(f, reg))
        assertTrue(FlowRules.validate(liveFlow(note("x")), reg).isEmpty())
    }

    @Test fun goLiveNeedsConfirmForSensitiveStepsAndEditsGoBackToDry() {
        val send = ActionStep("s", provider = "app", action = "send", args = mapOf("to" to "a@b.c"))
        val draft = liveFlow(send, note("x")).copy(mode = RunMode.DRY)
        // Without confirmation, goLive returns the flow unchanged along with its sensitive actions
        // written as provider.action.
        val (same, needs) = FlowRules.goLive(draft, reg, confirmed = false)
        assertEquals(draft to listOf("app.send"), same to needs)
        val (live, none) = FlowRules.goLive(draft, reg, confirmed = true)
        assertTrue(none.isEmpty())
        assertEquals(RunMode.LIVE, live.mode)
        assertEquals(FlowRules.sensitiveSignature(draft, reg), live.liveConfirmedSig)
        // The confirmed signature is a 16-character string taken from sensitiveSignature of the
        // same flow.
        assertEquals(16, live.liveConfirmedSig.length)
        // A flow with only safe actions goes live without a confirm.
        assertEquals(RunMode.LIVE to "none", FlowRules.goLive(liveFlow(note("x")), reg, false).first.let { it.mode to it.liveConfirmedSig })
        // Another sensitive action changes the signature.
        assertFalse(live.liveConfirmedSig == FlowRules.sensitiveSignature(
            draft.copy(steps = draft.steps + ActionStep("u", provider = "nobody", action = "x")), reg))
        // backToDry clears the signature as well as the mode, so the next goLive must confirm
        // again.
        val dry = FlowRules.backToDry(live)
        assertEquals(RunMode.DRY to "", dry.mode to dry.liveConfirmedSig)
        // An edit bumps the revision by one, stamps updatedAt and drops the flow back to DRY.
        val edited = FlowRules.afterEdit(live, 77)
        assertEquals(Triple(RunMode.DRY, live.revision + 1, 77L), Triple(edited.mode, edited.revision, edited.updatedAt))
    }
}
