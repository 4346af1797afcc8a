/*
 * Tracks a fetch as idle, loading or failed with an error.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.ErrorBase

sealed class FetchState {
    object Idle : FetchState()
    object Loading : FetchState()
    data class FetchFailure(val error: ErrorBase) : FetchState()
}
