/*
 * Pairs a list of session IDs marked for removal with the fields of an AddOfficeHoursWebRequest,
 * which are copied unchanged into a replacement web request.
 */
package com.google.cloud.next.config.params

data class ReplacementOfficeHoursRequest(
    val remove: List<String>,
    val comment: String,
    val theme: String,
    val topic: String,
    val products: List<String>
) {
    companion object {
        fun fromOfficeHoursRequest(request: AddOfficeHoursWebRequest, sessionIdsForRemoval: List<String>): ReplacementOfficeHoursRequest {
            return ReplacementOfficeHoursRequest(
                sessionIdsForRemoval,
                request.comment,
                request.theme,
                request.topic,
                request.products
            )
        }
    }
}
