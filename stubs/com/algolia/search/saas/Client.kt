// Stand-in for the Algolia search client: sends the app's queries to the stand-in server (system property fot.server).
package com.algolia.search.saas

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Talks to "<fot.server>algolia/1/indexes/...", default root https://www.travelapp.example/.
 * Requests run on the calling thread and the handler is called before the method returns.
 */
class Client(private val applicationID: String?, private val apiKey: String?) {
    enum class MultipleQueriesStrategy { NONE, STOP_IF_ENOUGH_MATCHES }

    fun getIndex(indexName: String) = Index(this, indexName)

    fun multipleQueriesAsync(queries: List<IndexQuery>, strategy: MultipleQueriesStrategy?, handler: CompletionHandler) {
        val requests = JSONArray()
        for (q in queries) requests.put(q.query.toJson().put("indexName", q.index.rawIndexName))
        val body = JSONObject().put("requests", requests)
        if (strategy != null) body.put("strategy", strategy.name.lowercase())
        call("*/queries", body, handler)
    }

    internal fun call(path: String, body: JSONObject, handler: CompletionHandler) {
        val result = try {
            val root = System.getProperty("fot.server", "https://www.travelapp.example/").let { if (it.endsWith("/")) it else "$it/" }
            val connection = URL(root + "algolia/1/indexes/" + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            connection.setRequestProperty("X-Algolia-Application-Id", applicationID ?: "")
            connection.setRequestProperty("X-Algolia-API-Key", apiKey ?: "")
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            val text = (if (status in 200..299) connection.inputStream else connection.errorStream)?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
            connection.disconnect()
            if (status !in 200..299) {
                val message = try { JSONObject(text).optString("message", text) } catch (e: Exception) { text }
                throw AlgoliaException(message, status)
            }
            JSONObject(text)
        } catch (e: AlgoliaException) {
            handler.requestCompleted(null, e)
            return
        } catch (e: IOException) {
            handler.requestCompleted(null, AlgoliaException(e.toString(), 0))
            return
        }
        handler.requestCompleted(result, null)
    }

    internal fun encode(name: String): String = URLEncoder.encode(name, "UTF-8")
}

class Index(private val client: Client, val rawIndexName: String) {
    /**
     * Nothing is returned here, so there is no request to cancel. The Algolia client's searchAsync
     * returns a Request.
     */
    fun searchAsync(query: Query, handler: CompletionHandler) = client.call(client.encode(rawIndexName) + "/query", query.toJson(), handler)
}

class IndexQuery(val index: Index, val query: Query)
