/*
 * Names the two kinds of network error the code tells apart.
 */
package com.welsalor.freeontour.utils

enum class NetworkError {
    NO_INTERNET,
    NOT_SUCCESSFUL
}
