package app.firestore.platform

import api.*
import com.google.firebase.firestore.FirebaseFirestore
import com.google.protobuf.A0_2
import com.google.protobuf.k_2
import geo.LatLngProto
import model.DatabaseRef
import model.DocumentFieldPath
import mutation.*
import org.junit.Assert.*
import org.junit.Test
import parsing.ParseAccumulator
import protos.*
import time.TimePoint
import java.util.Date

class PlatformHandlerParserTest {
    private val db = DatabaseRef("p", "d")
    private val handler = PlatformHandler(db, 0)
    private val ts = ServerTimestampSentinel

    private fun v(case: Int, payload: Any?) = ProtoValue(case, payload)
    private fun m(vararg fields: Pair<String, ProtoValue>) = v(11, MapValue(linkedMapOf(*fields)))
    private fun a(vararg values: ProtoValue) = v(10, ArrayValue(arrayListOf(*values)))
    private fun mask(vararg paths: String) = FieldMaskSet(paths.mapTo(HashSet()) { DocumentFieldPath(it.split('.')) })
    private fun at(path: String, op: Any) = TransformEntry(DocumentFieldPath(listOf(path)), op)
    private fun fails(message: String, parse: () -> Unit) =
        assertEquals(message, assertThrows(IllegalArgumentException::class.java, parse).message!!.removePrefix("Invalid data. "))

    class Pet(val name: String)

    @Test
    fun setDataConvertsEveryValueTypeAndSentinel() {
        val result = handler.parseSetData(linkedMapOf(
            "n" to null, "b" to true, "i" to 1, "l" to 2L, "f" to 0.5f, "d" to 1.5, "s" to "x", "date" to Date(1_500),
            "time" to TimePoint(7, 123_456_789), "geo" to GeoLocation(1.0, 2.0), "blob" to BlobValue(k_2(byteArrayOf(1))),
            "ref" to DocumentRef(FirebaseFirestore(db), "u/1"), "loose" to DocumentRef(null, "u/2"), "vec" to VectorValue(doubleArrayOf(1.0)),
            "list" to listOf(1), "map" to mapOf("pet" to Pet("rex"), "e" to emptyMap<String, Any>()),
            "ts" to ts, "union" to ArrayUnionSentinel(listOf(1)), "remove" to ArrayRemoveSentinel(listOf("x")), "inc" to IncrementSentinel(2),
        ))
        val docs = "projects/p/databases/d/documents/u/"
        val expected = m(
            "n" to v(1, null), "b" to v(2, true), "i" to v(3, 1L), "l" to v(3, 2L), "f" to v(4, 0.5), "d" to v(4, 1.5), "s" to v(6, "x"),
            "date" to v(5, A0_2(1, 500_000_000)), "time" to v(5, A0_2(7, 123_456_000)), "geo" to v(9, LatLngProto(1.0, 2.0)),
            "blob" to v(7, k_2(byteArrayOf(1))), "ref" to v(8, docs + "1"), "loose" to v(8, docs + "2"),
            "vec" to m("__type__" to v(6, "__vector__"), "value" to a(v(4, 1.0))), "list" to a(v(3, 1L)),
            "map" to m("pet" to m("name" to v(6, "rex")), "e" to m()),
        )
        assertEquals(listOf(expected, null), listOf(result.data.value, result.mask))
        val ops = listOf(ServerTimestampOperation, ArrayUnionOperation(listOf(v(3, 1L))), ArrayRemoveOperation(listOf(v(6, "x"))), IncrementOperation(v(3, 2L)))
        assertEquals(listOf("ts", "union", "remove", "inc").zip(ops, ::at), result.transforms)
    }

    @Test
    fun mergeMasksLeavesOrChecksTheGivenMask() {
        val data = mapOf("a" to mapOf("b" to 1), "d" to DeleteSentinel, "t" to ts)
        val all = handler.parseWithFieldMask(data, null)
        assertEquals(listOf(mask("a.b", "d"), listOf(at("t", ServerTimestampOperation))), listOf(all.mask, all.transforms))
        val masked = handler.parseWithFieldMask(data, mask("a"))
        assertEquals(listOf(m("a" to m("b" to v(3, 1L))), listOf<Any>()), listOf(masked.data.value, masked.transforms))
        fails("Field 'x' is specified in your field mask but not in your input data.") { handler.parseWithFieldMask(data, mask("x")) }
    }

    @Test
    fun updateTakesDottedPathsAndTopLevelDeletes() {
        val result = handler.parseMapUpdate(mapOf("a.b" to 1, "c" to DeleteSentinel, "t" to ts))
        assertEquals(listOf(mask("a.b", "c"), m("a" to m("b" to v(3, 1L))), listOf(at("t", ServerTimestampOperation))), listOf(result.mask, result.data.value, result.transforms))
    }

    @Test
    fun argumentsParseAlone() {
        assertEquals(a(a(v(3, 1L))), handler.parseUpdateData(listOf(listOf(1)), true))
        assertEquals(listOf(v(3, 1L)), handler.parseArray(listOf(1)))
    }

    @Test
    fun parserRejectsBadData() {
        val notMap = "Data must be a Map<String, Object> or a suitable POJO object, but it was "
        fails(notMap + "of type: java.util.ArrayList") { handler.parseSetData(arrayListOf(1)) }
        fails(notMap + "an array") { handler.parseSetData(intArrayOf(1)) }
        fails("Arrays are not supported; use a List instead (found in field a)") { handler.parseSetData(mapOf("a" to intArrayOf(1))) }
        fails("FieldValue.delete() can only be used with update() and set() with SetOptions.merge() (found in field d)") { handler.parseSetData(mapOf("d" to DeleteSentinel)) }
        fails("Non-String Map key (1) is not allowed (found in field m)") { handler.parseSetData(mapOf("m" to mapOf(1 to 2))) }
        fails("Document fields cannot begin and end with \"__\" (found in field __x__)") { handler.parseSetData(mapOf("__x__" to 1)) }
        fails("FieldValue.serverTimestamp() is not currently supported inside arrays") { handler.parseSetData(mapOf("l" to listOf(ts))) }
        fails("Document reference is for database q/d but should be for database p/d (found in field r)") {
            handler.parseSetData(mapOf("r" to DocumentRef(FirebaseFirestore(DatabaseRef("q", "d")), "u/1")))
        }
        fails("Unsupported type: java.lang.Object") { handler.parseValue(Any(), ParseAccumulator(4, 6).rootContext()) }
        fails("FieldValue.delete() can only appear at the top level of your update data (found in field a.b)") { handler.parseMapUpdate(mapOf("a" to mapOf("b" to DeleteSentinel))) }
        fails("Invalid field path (a..b). Paths must not be empty, begin with '.', end with '.', or contain '..'") { handler.parseMapUpdate(mapOf("a..b" to 1)) }
        fails("Nested arrays are not supported") { handler.parseUpdateData(listOf(listOf(1)), false) }
        fails("FieldValue.increment() can only be used with set() and update()") { handler.parseArray(listOf(IncrementSentinel(1))) }
    }
}
