/*
 * Routes several unrelated callbacks through one class: the constructor's kind picks which body of
 * each interface method runs, and target is cast to whatever type that body needs, so a wrong kind
 * for a target fails with a cast error. send writes a gzip-compressed JSON body over
 * HttpURLConnection and turns the status, a redirect location or a value parsed from the reply
 * into one response object. f stores a provided value in its target under the target's lock and
 * registers a listener with it. get runs a budgeted index backfill over collection groups,
 * onMethodCall answers platform channel calls, and then maps finished tasks into document results,
 * query results or recorded read versions.
 */
package app.alarm

import X2.D_2

import android.util.Log

import com.google.android.gms.common.internal.H_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.symevel.medpls.alarm.DoseAlarmRefreshJob

import g2.J_2

import h2.C_2

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.Collections
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import t2.F_2
import t2.W_2
import t2.Y_2
import t2.d0_2

import w2.E_2

import y2.A_2

/** One instance serves several callbacks; [kind] selects which one runs against [target]. */
class TaskDispatcher(
    val target: Any,
    val kind: Int
) : MethodChannel.MethodCallHandler,
    Continuation<Any?, Any?>,
    G2.a_2<Any?>,
    D2.q_2<Any?> {

    /** Posts the gzipped JSON batch and turns the reply into a response. */
    @Throws(IOException::class)
    fun send(request: J_2): z0.b_2 {
        val backend = target as z0.c_2
        val tag = D_2.S("CctTransportBackend")
        // Checked once, so building the request-URL message is skipped when INFO logging is off
        // for the tag.
        val loggable = Log.isLoggable(tag, Log.INFO)
        val url = request.c as URL
        if (loggable) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 s, while the read timeout comes from the backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.g
        connection.doOutput = true
        // Automatic redirects are off, so 301, 302 and 307 reach the branch at the end, which
        // returns the Location header.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.b as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Both streams are closed by use, so the gzip trailer is written before the response
            // code is read below.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoder = backend.a
                    val body = request.d as A0.i_2
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = encoder.b as q2.d_2
                    val context = q2.e(writer, config.a, config.b, config.c, config.d)
                    context.f(body)
                    context.h()
                    context.b.flush()
                }
            }
        } catch (e: ConnectException) {
            // Failing to connect or resolve the host returns a 500 with no redirect and a zero
            // third value, and nothing is thrown.
            D_2.J(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return z0.b_2(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: UnknownHostException) {
            D_2.J(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return z0.b_2(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: o2.b_2) {
            // Encoding failures, and any other IOException while writing the body, return a 400 in
            // the same form.
            D_2.J(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return z0.b_2(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        } catch (e: IOException) {
            D_2.J(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return z0.b_2(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        }
        // Reading the status blocks until the server answers the completed body.
        val responseCode = connection.responseCode
        val statusTag = D_2.S("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        D_2.o(connection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s")
        D_2.o(connection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s")
        // Example: 302, 301 or 307 skip this block and end at the Location return; 200 goes on to
        // read the body; any other code, such as 503, returns at once with a zero third value.
        if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != 307) {
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return z0.b_2(responseCode, null, 0L)
            }
            connection.inputStream.use { inputStream ->
                val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    // The parsed reply fills the third response value, the slot that every failure
                    // path sets to 0.
                    val nextRequestMillis = A0.m_2.a(BufferedReader(InputStreamReader(it))).a
                    return z0.b_2(responseCode, null, nextRequestMillis)
                }
            }
        }
        // Redirects are not followed; their target goes back in the response.
        return z0.b_2(responseCode, URL(connection.getHeaderField("Location")), 0L)
    }

    /**
     * Both branches run inside a block synchronized on the target, so storing the provided value
     * and registering the listener happen together for other code that locks the same object.
     */
    override fun f(provider: G2.b_2<Any?>) {
        when (kind) {
            6 -> {
                val me = target as u2.b_2
                synchronized(me) {
                    val interop = provider.get() as b2.b_2?
                    me.q = interop
                    // A null provided value is still stored, and then no listener is registered.
                    if (interop != null) {
                        val listener = me.s
                        (interop as Z1.e).a(listener)
                    }
                }
            }

            else -> {
                val me = target as u2.e
                synchronized(me) {
                    me.q = provider.get() as h2.a_2?
                    me.u0()
                    val me2 = me.q
                    val userChangeCall = me.f
                    val auth = me2 as FirebaseAuth
                    val listeners = auth.c
                    // The listener is added before the refresher is fetched, so the count passed
                    // to it includes this listener.
                    listeners.add(userChangeCall)
                    // The refresher is created lazily under the auth object's own lock, so
                    // concurrent callers get one shared instance.
                    val refresher = synchronized(auth) {
                        if (auth.x == null) {
                            val app = auth.a_3
                            H_2.g(app)
                            auth.x = C_2(app)
                        }
                        auth.x
                    }
                    refresher.a(listeners.size)
                }
            }
        }
    }

    /**
     * Returns the part of the budget that was used. Example: budget 50, a first group yielding 30
     * changes and a second yielding 20 leave 0 remaining, so the loop ends and 50 is returned.
     */
    override fun get(): Any? {
        val backfiller = target as y2.d_2
        val indexManagerSource = backfiller.c
        val indexManager = (indexManagerSource.target as y2.l_2).b
        val processedCollectionGroups = HashSet<String>()
        val originalBudget = backfiller.e
        var remainingBudget = originalBudget
        while (remainingBudget > 0) {
            val collectionGroup = indexManager.B()
            // Stops when no group is offered or the offered group was already handled in this
            // call, so one group is never processed twice per run.
            if (collectionGroup == null || processedCollectionGroups.contains(collectionGroup)) {
                break
            }
            j1.e.debug(1, "IndexBackfiller", "Processing collection: %s", collectionGroup)
            val groupIndexManager = (indexManagerSource.target as y2.l_2).b
            val localDocuments = (backfiller.d.target as y2.l_2).f
            val existingOffset = groupIndexManager.f(collectionGroup)
            // Documents are read from the group's stored offset, at most remainingBudget of them.
            val documents = (localDocuments.a as A_2).u(collectionGroup, existingOffset, remainingBudget)
            // Overlays only fill the part of the budget the documents left over.
            val overlays: Map<z2.h_2, A2.d_2> = if (remainingBudget - documents.size > 0) {
                val sinceBatchId = existingOffset.c
                val count = remainingBudget - documents.size
                (localDocuments.c as y2.b_2).s(sinceBatchId, count, collectionGroup)
            } else {
                HashMap()
            }
            // Stays -1 when no overlay is seen, and then loses to the stored batch id in the max
            // below.
            var largestBatchId = -1
            for (overlay in overlays.values) {
                // An overlay whose document was not read adds that document: patches load the
                // stored one, other mutations use the value built from the key.
                if (!documents.containsKey(overlay.b.a)) {
                    val mutation = overlay.b
                    val isPatch = mutation is A2.m_2
                    val key = mutation.a
                    documents[key] = if (isPatch) (localDocuments.a as A_2).v(key) else z2.k_2.g(key)
                }
                largestBatchId = Math.max(largestBatchId, overlay.a)
            }
            // Called with the overlays and every key read, after the overlay-only documents were
            // added.
            localDocuments.h(overlays, documents.keys)
            val result = y2.f_2.a(largestBatchId, localDocuments.a(documents, overlays, Collections.emptySet()))
            val changes = result.b
            groupIndexManager.w(changes)
            var newOffset = existingOffset
            // The new offset is the largest offset among the changes, starting from the stored
            // one, so it never moves backward.
            for (entry in changes) {
                val offset = z2.b_2.b(entry.value as z2.k_2)
                if (offset.a(newOffset) > 0) {
                    newOffset = offset
                }
            }
            // The batch id keeps the greater of the overlay maximum and the stored value. Example:
            // stored 7, overlays up to 5, so 7 is kept.
            val updatedOffset = z2.b_2(newOffset.a, newOffset.b, Math.max(result.a, existingOffset.c))
            j1.e.debug(1, "IndexBackfiller", "Updating offset: %s", updatedOffset)
            groupIndexManager.u(collectionGroup, updatedOffset)
            // The budget falls by the number of changes, not by the documents read.
            remainingBudget -= changes.size()
            processedCollectionGroups.add(collectionGroup)
        }
        return originalBudget - remainingBudget
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val handler = target
        when (kind) {
            // Kind 0 forwards every call unchanged to the alarm method handler.
            0 -> (handler as AlarmMethodHandler).handleMethodCall(
                call,
                result
            )

            else -> {
                // Every other kind accepts only "complete" and reports other methods as not
                // implemented.
                if (call.method != "complete") {
                    result.notImplemented()
                    return
                }
                val map = call.arguments as? Map<*, *>
                // Only a boolean true under "success" counts; a missing key or a non-map argument
                // gives false.
                val taken = map?.get("success") == true
                // The channel is answered before the refresh is posted, so the caller does not
                // wait for the job's handler.
                result.success(null)
                val job = handler as DoseAlarmRefreshJob
                job.handler.post(RefreshRunnable(job, taken, 0))
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            2 -> {
                val me = target as t2.m_2

                val doc = task.result as z2.k_2?
                val didTransform = doc != null && doc.c()
                return t2.o_2(me.b, me.a_3, doc, true, didTransform)
            }

            3 -> {
                val me = target as W_2

                val firestore = me.b
                // A new query object is built from the target's fields and paired with the task's
                // result.
                val query = W_2(
                    me.a_3,
                    firestore,
                )
                return Y_2(
                    query,
                    task.result as w2.H_2?,
                    firestore,
                )
            }

            4 -> {
                val me = target as d0_2

                // A failed lookup rethrows the task's exception, so the continuation fails with
                // the same error.
                if (!task.isSuccessful) {
                    throw task.exception!!
                }

                val results = task.result as List<*>
                // A lookup of one key must return exactly one document; any other count ends in a
                // thrown exception.
                if (results.size != 1) {
                    android.support.v4.media.session.a_2.fail("Mismatch in docs returned from document lookup.")
                    throw NullPointerException()
                }

                val doc = results[0] as z2.k_2
                // A document passing d() is returned with its data, one passing e() with null
                // data, and any other type fails.
                if (doc.d()) {
                    return t2.o_2(me.b, doc.a, doc, false, false)
                } else if (doc.e()) {
                    return t2.o_2(me.b, doc.a, null, false, false)
                } else {
                    android.support.v4.media.session.a_2.fail(
                        "BatchGetDocumentsRequest returned unexpected document type: " + z2.k_2::class.java.canonicalName
                    )
                    throw NullPointerException()
                }
            }

            else -> {
                val me = target as E_2

                // A failed task is returned unchanged and no versions are recorded.
                if (task.isSuccessful) {
                    // Record the version of every document this transaction read.
                    for (item in task.result as List<*>) {
                        val doc = item as z2.k_2
                        val docVersion: z2.n_2
                        if (doc.d()) {
                            docVersion = doc.c
                        } else if (doc.e()) {
                            docVersion = z2.n_2.b
                        } else {
                            android.support.v4.media.session.a_2.fail("Unexpected document type in transaction: $doc")
                            throw NullPointerException()
                        }
                        val readVersions = me.b
                        val key = doc.a
                        // A key read twice must keep the same version; a difference throws with
                        // the ABORTED code.
                        if (readVersions.containsKey(key)) {
                            if ((readVersions[key] as z2.n_2) != doc.c) {
                                throw F_2(
                                    "Document version changed between two reads.",
                                    t2.E_2.ABORTED
                                )
                            }
                            continue
                        }
                        readVersions[key] = docVersion
                    }
                }
                // The incoming task is returned as is, so later steps see its original result.
                return task
            }
        }
    }
}
