// Stand-ins for a regular-expression engine's internals (its matcher machine is not public API).
package regex

import java.util.concurrent.atomic.AtomicReference

class Engine {
    val machinePool = AtomicReference<Any?>()
    var startCondition = 0
    var prefix = ""
    var prefixRune = 0
    var longest = false
}

class CompiledPattern(val engine: Engine)

class InputHolder(val text: Any)

class Program(val c: Int, val d: Int)

class Inst(val op: Int, val runes: IntArray, val flags: Int, val out: Int)

class MatchThread(val inst: Inst) {
    var captures = IntArray(0)
}

class MatchQueue {
    var size = 0
    val dense: Any = arrayOfNulls<MatchThread>(0)
}

class MatchMachine(val engine: Engine, val program: Program) {
    constructor(engine: Engine) : this(engine, Program(0, 0))
    constructor(other: MatchMachine) : this(other.engine, other.program)

    var next: MatchMachine? = null
    var captureCount = 0
    var matchCaptures = IntArray(0)
    var threadCount = 0
    var threads = arrayOf<MatchThread>()
    var matched = false
    var runQueue = MatchQueue()
    var nextQueue = MatchQueue()

    fun add(queue: MatchQueue, pc: Int, pos: Int, captures: IntArray, flag: Int, thread: MatchThread?): MatchThread? = thread
    fun freeThread(thread: MatchThread) {}
    fun freeQueue(queue: MatchQueue, from: Int) {}
}

object RuneUtils {
    @JvmField val EMPTY_INTS = IntArray(0)
    @JvmStatic fun emptyOpContext(before: Int, after: Int): Int = 0
    @JvmStatic fun simpleFold(rune: Int): Int = rune
}
