package bridge

import app.alarm.AlarmBridge

/** A bridge step posted to the main thread; kind 21 releases one use of an AlarmBridge. */
class BridgeTask(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 21) (target as AlarmBridge).release()
    }
}
