package store

import coroutines.ContinuationBase
import flow.DataFlow
import flow.FlowSink
import functions.TwoArgFunction
import suspension.ResumeHandle

/** A data store: updates its data through a transform and offers it as a flow. */
interface DataHolder {
    fun updateData(transform: TwoArgFunction, continuation: ContinuationBase): Any?

    fun getData(): DataFlow
}

/** Hands each collected value on to downstream (kind 1 passes it unchanged). */
class MappingCollector(private val downstream: FlowSink, private val kind: Int) : FlowSink {
    override fun emit(value: Any?, continuation: ResumeHandle): Any? = downstream.emit(value, continuation)
}
