/*
 * Builds office-hour image URLs from a base URL and event slug, filling the small, large and
 * extra-large slots of an ImageSize. buildImage returns the banner variant as it is, while create
 * wraps the rect variant in an OfficeHourImage.
 */
package com.google.cloud.next.schedule

import com.google.cloud.next.result.ImageSize

data class OfficeHourImage(
  val image: ImageSize
) {

  companion object {
    /**
     * Placeholders are filled in order: event slug, office-hour folder, image type, size constant.
     * The base URL is prepended with nothing added between.
     */
    private val urlFormat = "event-assets/%s/meet-expert/%s/%s/%s.jpg"
    private val meetExpertPath = "meet-an-expert"
    private val solutionsLabPath = "solutions-lab"
    private val bannerType = "banner"
    private val rectType = "rect"

    private fun buildSizedImage(
      baseUrl: String,
      eventSlug: String,
      type: String,
      isSolutionsLab: Boolean
    ): ImageSize {
      val officeHourPath = if (isSolutionsLab) solutionsLabPath else meetExpertPath

      val sm = baseUrl + String.format(
        urlFormat,
        eventSlug,
        officeHourPath,
        type,
        ImageSize.SIZE_SM
      )
      val lg = baseUrl + String.format(
        urlFormat,
        eventSlug,
        officeHourPath,
        type,
        ImageSize.SIZE_LG
      )
      val xl = baseUrl + String.format(
        urlFormat,
        eventSlug,
        officeHourPath,
        type,
        ImageSize.SIZE_XL
      )

      // Only the sm, lg and xl positions are set; the other four ImageSize slots stay null.
      return ImageSize(sm, null, null, lg, xl, null, null)
    }

    fun buildImage(
      baseUrl: String,
      eventSlug: String,
      isSolutionsLab: Boolean
    ) = buildSizedImage(baseUrl, eventSlug, bannerType, isSolutionsLab)

    fun create(
      baseUrl: String,
      eventSlug: String,
      isSolutionsLab: Boolean
    ) = OfficeHourImage(buildSizedImage(baseUrl, eventSlug, rectType, isSolutionsLab))
  }

}
