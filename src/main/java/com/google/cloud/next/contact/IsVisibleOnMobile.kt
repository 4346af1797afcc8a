/*
 * Predicate that accepts a filter unless it is flagged hidden_on_mobile.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.sessions.FilterGroup.Filter

val isVisibleOnMobile = { f: Filter ->
    !f.hidden_on_mobile
}
