package `fun`.harshit.keelflow.engine

/**
 * One statement in the compiled flat program. Block control lives here, not on [Step].
 */
sealed class Instr {
    /**
     * There is one wrapper per leaf step kind. These carry the step through unchanged.
     */
    class Act(val s: ActionStep) : Instr()
    class Set(val s: SetVarStep) : Instr()
    class Wt(val s: WaitStep) : Instr()
    class Dly(val s: DelayStep) : Instr()
    class Halt(val s: StopStep) : Instr()

    /** Unconditionally go to [target] (patched once the join point is known). */
    class Jmp(var target: Int) : Instr()

    /** If [cond] is FALSE go to [target]; else fall through into the then-block. */
    class Br(val cond: Condition, var target: Int, val step: Step) : Instr()

    /** Loop entry: sets up the count held in [slot]. */
    class LoopInit(val slot: Int, val s: RepeatStep) : Instr()

    /** Loop exit test: go to [exit] once the count in [slot] runs out. */
    class LoopCheck(val slot: Int, var exit: Int, val s: RepeatStep) : Instr()

    /** Loop back-edge: advance the count in [slot], then go to [back] (the matching [LoopCheck]). */
    class LoopNext(val slot: Int, val back: Int) : Instr()

    /**
     * These mirror the Loop instructions for WhileStep, with all three sharing one slot. The exit
     * is a var so it can be patched once the loop end is known.
     */
    class WhileInit(val slot: Int) : Instr()
    class WhileCheck(val slot: Int, var exit: Int, val s: WhileStep) : Instr()
    class WhileNext(val slot: Int, val back: Int, val s: WhileStep) : Instr()
}
