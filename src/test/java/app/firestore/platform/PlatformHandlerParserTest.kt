package app.firestore.platform

import api.*
import com.google.firebase.firestore.FirebaseFirestore
import com.google.protobuf.A0_2
import com.google.protobuf.k_2
import geo.LatLngProto
import model.DatabaseRef
import model.DocumentFieldPath
import mutation.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import parsing.ParseAccumulator
import protos.ArrayValue
import protos.MapValue
import protos.ProtoValue
import time.TimePoint
import java.util.Date

class PlatformHandlerParserTest {
    private val db = DatabaseRef("p", "d")
    private val handler = PlatformHandler(db, 0)

    private fun v(case: Int, payload: Any?) = ProtoValue(case, payload)
    private fun m(vararg fields: Pair<String, ProtoValue>) = v(11, MapValue(linkedMapOf(*fields)))
    private fun a(vararg values: ProtoValue) = v(10, ArrayValue(arrayListOf(*values)))
    private fun path(dotted: String) = DocumentFieldPath(dotted.split('.'))
    private fun fails(message: String, parse: () -> Unit) = assertEquals(message, assertThrows(IllegalArgumentException::class.java, parse).message)

    class Pet(val name: String, val age: Int)

    @Test
    fun setDataConvertsEveryValueTypeAndSentinel() {
        val data = linkedMapOf(
            "null" to null, "yes" to true, "int" to 1, "long" to 2L, "float" to 0.5f, "double" to 1.5, "s" to "x",
            "date" to Date(1_500L), "time" to TimePoint(7, 123_456_789), "geo" to GeoLocation(1.0, 2.0),
            "blob" to BlobValue(k_2(byteArrayOf(1))), "own" to DocumentRef(FirebaseFirestore(db), "users/u1"),
            "loose" to DocumentRef(null, "users/u2"), "vec" to VectorValue(doubleArrayOf(1.0)),
            "list" to listOf(1, "a"), "nested" to mapOf("pet" to Pet("rex", 3), "empty" to emptyMap<String, Any>()),
            "ts" to ServerTimestampSentinel, "union" to ArrayUnionSentinel(listOf(1)),
            "remove" to ArrayRemoveSentinel(listOf("x")), "inc" to IncrementSentinel(2),
        )
        val result = handler.parseSetData(data)
        val ref = "projects/p/databases/d/documents/users/"
        val expected = m(
            "null" to v(1, null), "yes" to v(2, true), "int" to v(3, 1L), "long" to v(3, 2L), "float" to v(4, 0.5),
            "double" to v(4, 1.5), "s" to v(6, "x"), "date" to v(5, A0_2(1, 500_000_000)), "time" to v(5, A0_2(7, 123_456_000)),
            "geo" to v(9, LatLngProto(1.0, 2.0)), "blob" to v(7, k_2(byteArrayOf(1))), "own" to v(8, ref + "u1"),
            "loose" to v(8, ref + "u2"), "vec" to m("__type__" to v(6, "__vector__"), "value" to a(v(4, 1.0))),
            "list" to a(v(3, 1L), v(6, "a")), "nested" to m("pet" to m("age" to v(3, 3L), "name" to v(6, "rex")), "empty" to m()),
        )
        assertEquals(expected, result.data.value)
        assertNull(result.mask)
        assertEquals(
            listOf(
                TransformEntry(path("ts"), ServerTimestampOperation), TransformEntry(path("union"), ArrayUnionOperation(listOf(v(3, 1L)))),
                TransformEntry(path("remove"), ArrayRemoveOperation(listOf(v(6, "x")))), TransformEntry(path("inc"), IncrementOperation(v(3, 2L))),
            ),
            result.transforms,
        )
    }

    @Test
    fun parserRejectsBadData() {
        val invalid = "Invalid data. "
        fails(invalid + "Data must be a Map<String, Object> or a suitable POJO object, but it was of type: java.util.ArrayList") { handler.parseSetData(arrayListOf(1)) }
        fails(invalid + "Data must be a Map<String, Object> or a suitable POJO object, but it was an array") { handler.parseSetData(intArrayOf(1)) }
        fails(invalid + "Arrays are not supported; use a List instead (found in field a)") { handler.parseSetData(mapOf("a" to intArrayOf(1))) }
        fails(invalid + "FieldValue.delete() can only be used with update() and set() with SetOptions.merge() (found in field d)") { handler.parseSetData(mapOf("d" to DeleteSentinel)) }
        fails(invalid + "Nested arrays are not supported") { handler.parseSetData(mapOf("l" to listOf(listOf(1)))) }
        fails(invalid + "Non-String Map key (1) is not allowed (found in field m)") { handler.parseSetData(mapOf("m" to mapOf(1 to 2))) }
        fails(invalid + "Document fields cannot begin and end with \"__\" (found in field __x__)") { handler.parseSetData(mapOf("__x__" to 1)) }
        fails(invalid + "FieldValue.serverTimestamp() is not currently supported inside arrays") { handler.parseSetData(mapOf("l" to listOf(ServerTimestampSentinel))) }
        fails(invalid + "Document reference is for database q/d but should be for database p/d (found in field r)") {
            handler.parseSetData(mapOf("r" to DocumentRef(FirebaseFirestore(DatabaseRef("q", "d")), "users/u1")))
        }
        fails(invalid + "Unsupported type: java.lang.Object") { handler.parseValue(Any(), ParseAccumulator(4, 6).rootContext()) }
    }

    @Test
    fun mergeMasksLeavesOrChecksTheGivenMask() {
        val data = mapOf("a" to mapOf("b" to 1), "d" to DeleteSentinel, "t" to ServerTimestampSentinel)
        val all = handler.parseWithFieldMask(data, null)
        assertEquals(FieldMaskSet(hashSetOf(path("a.b"), path("d"))), all.mask)
        assertEquals(listOf(TransformEntry(path("t"), ServerTimestampOperation)), all.transforms)
        val masked = handler.parseWithFieldMask(data, FieldMaskSet(hashSetOf(path("a"))))
        assertEquals(m("a" to m("b" to v(3, 1L))), masked.data.value)
        assertEquals(emptyList<TransformEntry>(), masked.transforms)
        fails("Field 'x' is specified in your field mask but not in your input data.") { handler.parseWithFieldMask(data, FieldMaskSet(hashSetOf(path("x")))) }
    }

    @Test
    fun updateTakesDottedPathsAndTopLevelDeletes() {
        val result = handler.parseMapUpdate(mapOf("a.b" to 1, "c" to DeleteSentinel, "t" to ServerTimestampSentinel))
        assertEquals(FieldMaskSet(hashSetOf(path("a.b"), path("c"))), result.mask)
        assertEquals(m("a" to m("b" to v(3, 1L))), result.data.value)
        assertEquals(listOf(TransformEntry(path("t"), ServerTimestampOperation)), result.transforms)
        fails("Invalid data. FieldValue.delete() can only appear at the top level of your update data (found in field a.b)") {
            handler.parseMapUpdate(mapOf("a" to mapOf("b" to DeleteSentinel)))
        }
        fails("Invalid field path (a..b). Paths must not be empty, begin with '.', end with '.', or contain '..'") { handler.parseMapUpdate(mapOf("a..b" to 1)) }
        fails("Invalid data. Document fields cannot begin and end with \"__\" (found in field a.__b__)") { handler.parseMapUpdate(mapOf("a.__b__" to 1)) }
    }

    @Test
    fun argumentsParseAloneAndNestArraysOnlyWhenAllowed() {
        assertEquals(a(a(v(3, 1L))), handler.parseUpdateData(listOf(listOf(1)), true))
        fails("Invalid data. Nested arrays are not supported") { handler.parseUpdateData(listOf(listOf(1)), false) }
        fails("Invalid data. FieldValue.serverTimestamp() can only be used with set() and update()") { handler.parseUpdateData(ServerTimestampSentinel, false) }
        fails("Invalid data. FieldValue.increment() can only be used with set() and update()") { handler.parseArray(listOf(IncrementSentinel(1))) }
        assertEquals(listOf(v(3, 1L), v(6, "a")), handler.parseArray(listOf(1, "a")))
    }

    @Test
    fun timestampsAreTruncatedToMicroseconds() {
        assertEquals(v(5, A0_2(5, 123_456_000)), PlatformHandler.toTimestampValue(TimePoint(5, 123_456_789)))
    }
}
