/*
 * Turns an in-app OfficeHoursRequest into plain strings for a web request: details become the
 * comment, the track's cventValue becomes the theme, and each chosen option is reduced to its
 * value.
 */
package com.google.cloud.next.config.params

data class AddOfficeHoursWebRequest(
    val comment: String,
    val theme: String,
    val topic: String,
    val products: List<String>
){
    companion object {
        fun fromRequest(request: OfficeHoursRequest): AddOfficeHoursWebRequest {
            return AddOfficeHoursWebRequest(
                comment = request.details,
                theme = request.track.cventValue,
                topic = request.subcategory.value,
                products = request.products.map { it.value }
            )
        }
    }
}
