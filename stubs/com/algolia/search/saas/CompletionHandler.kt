// Stand-in for the Algolia search client: the result callback and its error type.
package com.algolia.search.saas

import org.json.JSONObject

fun interface CompletionHandler {
    fun requestCompleted(content: JSONObject?, error: AlgoliaException?)
}

class AlgoliaException(message: String, val statusCode: Int = 0) : Exception(message)
