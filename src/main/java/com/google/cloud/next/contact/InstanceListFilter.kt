/*
 * Keeps only session details that have an instance, treating a null list as empty.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.sessions.SessionDetail

object InstanceListFilter : (List<SessionDetail>?) -> List<SessionDetail> {

    override fun invoke(detailList: List<SessionDetail>?): List<SessionDetail> {
        return (detailList ?: emptyList()).filter { it.instance != null }
    }
}
