/*
 * Holds one content entry read from Firestore and turns it into an ExperienceContentListItem for
 * display. Every constructor parameter has a default, so Kotlin generates the no-argument
 * constructor that Firestore's object mapping uses, and fields missing from a document keep their
 * defaults. mapToExperienceContentListItem is the only public entry point: it resolves the image
 * paths through getImageUrls, normalizes the link, and converts the raw type string.
 */
package com.google.cloud.next.experience.content

import android.webkit.URLUtil
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.experiences.model.ExperienceContentListItem
import com.google.cloud.next.result.ImageSize
import com.google.cloud.next.result.Link
import com.google.firebase.firestore.PropertyName

data class ContentItem(
    @PropertyName("title") val title: String = "",
    @PropertyName("background_color") val backgroundColor: String = "",
    @PropertyName("order") val order: Int = 0,
    @PropertyName("type") val type: String = "",
    @PropertyName("text") val text: String = "",
    @PropertyName("style") val style: String = "",
    @PropertyName("url") val url: ImageSize = ImageSize(),
    @PropertyName("link") val link: Link = Link()
) {

    /**
     * Resolves each of the five image sizes the same way: null stays null, a string that URLUtil
     * accepts as a valid URL is kept as is, and anything else is treated as a relative path and
     * prefixed with AppConfig.CDN_BASE_URL, so "img/a.png" becomes CDN_BASE_URL + "img/a.png".
     */
    private fun getImageUrls(): ImageSize {
        val sm =
            if (this.url.sm != null)
                if (URLUtil.isValidUrl(this.url.sm))
                    this.url.sm
                else AppConfig.CDN_BASE_URL + this.url.sm
            else null
        val md =
            if (this.url.md != null)
                if (URLUtil.isValidUrl(this.url.md))
                    this.url.md
                else AppConfig.CDN_BASE_URL + this.url.md
            else null

        val st =
            if (this.url.st != null)
                if (URLUtil.isValidUrl(this.url.st))
                    this.url.st
                else AppConfig.CDN_BASE_URL + this.url.st
            else null

        val lg =
            if (this.url.lg != null)
                if (URLUtil.isValidUrl(this.url.lg))
                    this.url.lg
                else AppConfig.CDN_BASE_URL + this.url.lg
            else null

        val xl =
            if (this.url.xl != null)
                if (URLUtil.isValidUrl(this.url.xl))
                    this.url.xl
                else AppConfig.CDN_BASE_URL + this.url.xl
            else null

        return ImageSize(
            sm = sm,
            st = st,
            md = md,
            lg = lg,
            xl = xl
        )
    }

    fun mapToExperienceContentListItem(): ExperienceContentListItem {
        val imageURLs = getImageUrls()
        // Strips only one leading slash, so "/agenda" becomes "agenda" and "//x" becomes "/x".
        // Every other Link field is kept through copy.
        val newLink =
            if (this.link.url.startsWith("/")) this.link.copy(url = this.link.url.substring(1, this.link.url.length))
            else this.link

        // The raw type string is mapped to a content type by ExperienceContentListItem.fromType.
        return ExperienceContentListItem(
            title = this.title,
            backgroundColor = this.backgroundColor,
            order = this.order,
            contentType = ExperienceContentListItem.fromType(this.type),
            text = this.text,
            style = this.style,
            url = imageURLs,
            link = newLink
        )
    }

}
