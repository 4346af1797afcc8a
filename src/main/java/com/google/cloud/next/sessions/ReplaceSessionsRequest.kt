package com.google.cloud.next.sessions

/**
 * POJO for the payload to replace sessions in the schedule
 */
data class ReplaceSessionsRequest(val remove: List<String>)
