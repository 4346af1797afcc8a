/*
 * Same test as isVisibleOnMobile, written with not(): true when hidden_on_mobile is false.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.sessions.FilterGroup.Filter

val isVisibleOnMobileOption = { f: Filter ->
    f.hidden_on_mobile.not()
}
