package flow

import suspension.ResumeHandle

/** A flow of values that a sink collects. */
interface DataFlow {
    fun collect(sink: FlowSink, continuation: ResumeHandle): Any?
}

interface FlowSink {
    fun emit(value: Any?, continuation: ResumeHandle): Any?
}
