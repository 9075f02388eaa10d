/*
 * Flattens nested steps into one linear instruction list by a recursive walk that appends to a
 * single shared list. Jump targets are absolute indexes into that list. They start as -1
 * placeholders and are patched once the code they skip has been appended. Each repeat or while
 * loop gets a distinct id from a counter shared across all nesting levels.
 */
package `fun`.harshit.keelflow.engine

/** Compiles the nested step AST into a flat instruction program. */
object Compiler {
    fun compile(steps: List<Step>): List<Instr> {
        val out = ArrayList<Instr>()
        // One counter serves every recursion level, so nested loops never share an id. For
        // example, an outer repeat gets 0 and an inner while gets 1.
        val loopId = intArrayOf(0)
        fun go(list: List<Step>) {
            for (s in list) {
                // A per-step "only if" guard wraps the step as BR cond→end.
                val gBr = s.guard?.let {
                    Instr.Br(it, -1, s).also { br -> out.add(br) }
                }
                when (s) {
                    is ActionStep -> out.add(Instr.Act(s))
                    is SetVarStep -> out.add(Instr.Set(s))
                    is DelayStep -> out.add(Instr.Dly(s))
                    is WaitStep -> out.add(Instr.Wt(s))
                    is StopStep -> out.add(Instr.Halt(s))
                    is IfStep -> {
                        val br = Instr.Br(s.cond, -1, s).also { out.add(it) }
                        go(s.then)
                        if (s.otherwise.isNotEmpty()) {
                            val jmp = Instr.Jmp(-1).also { out.add(it) }
                            // The else branch starts here. With Br at 0, a two-instruction then
                            // body at 1 and 2, and Jmp at 3, Br's target becomes 4.
                            br.target = out.size
                            go(s.otherwise)
                            jmp.target = out.size
                        } else br.target = out.size
                    }
                    is RepeatStep -> {
                        val id = loopId[0]++
                        out.add(Instr.LoopInit(id, s))
                        // LoopNext jumps back to this check index rather than to LoopInit, so each
                        // pass re-enters at the check.
                        val check = out.size
                        val lc = Instr.LoopCheck(id, -1, s).also { out.add(it) }
                        go(s.body)
                        out.add(Instr.LoopNext(id, check))
                        lc.exit = out.size
                    }
                    is WhileStep -> {
                        val id = loopId[0]++
                        out.add(Instr.WhileInit(id))
                        val check = out.size
                        val lc = Instr.WhileCheck(id, -1, s).also { out.add(it) }
                        go(s.body)
                        out.add(Instr.WhileNext(id, check, s))
                        lc.exit = out.size
                    }
                }
                // This is patched only after the whole step is emitted, so the guard's target lies
                // past all of the step's code, nested branches and loops included.
                gBr?.let { it.target = out.size }
            }
        }
        go(steps)
        return out
    }
}
