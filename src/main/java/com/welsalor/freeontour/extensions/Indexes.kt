package com.welsalor.freeontour.extensions

import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.IndexQuery
import com.algolia.search.saas.Query
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * suspending function that correctly awaits for a search operation's result and returns a result of type [JSONObject]
 */
@OptIn(InternalCoroutinesApi::class)
suspend fun Index.safeSearch(query: Query): JSONObject? = suspendCancellableCoroutine { continuation ->
    searchAsync(query) { content, error ->
        if (error != null) {
            log(error)
        }
        // tryResume returns null once the coroutine is cancelled or already resumed, so a late
        // callback is ignored. On error the content is usually null, so the caller receives null.
        continuation.tryResume(content)?.let { continuation.completeResume(it) }
    }
}

/**
 * suspending function that correctly awaits for a multi-search operation's result and returns a result of type [JSONObject]
 */
@OptIn(InternalCoroutinesApi::class)
suspend fun Client.multiSafeSearch(queries: List<IndexQuery>): JSONObject? = suspendCancellableCoroutine { continuation ->
    multipleQueriesAsync(queries, Client.MultipleQueriesStrategy.NONE) { content, error ->
        if (error != null) {
            log(error)
        }
        // Same rule as safeSearch: resume only if the coroutine is still waiting. On error the
        // result is null.
        continuation.tryResume(content)?.let { continuation.completeResume(it) }
    }
}
