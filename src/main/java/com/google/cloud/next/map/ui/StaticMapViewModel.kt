package com.google.cloud.next.map.ui

import android.content.Context
import com.google.cloud.next.appbar.AppBarAwareViewModel
import io.reactivex.Flowable
import java.io.File

/** View model of the static map screen. */
interface StaticMapViewModel : AppBarAwareViewModel {

    /** Informs about newly available file for presentation. */
    val pdfFile: Flowable<File>

    /** Informs that a map file reset should be performed. */
    val reset: Flowable<Unit>

    /**
     * The result arrives through pdfFile.
     */
    fun load(url: String, context: Context)
}
