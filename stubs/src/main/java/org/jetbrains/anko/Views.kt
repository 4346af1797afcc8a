// Stand-in for Anko (org.jetbrains.anko, not served): the View property the app uses.
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.view.View

/** The view's background as a plain colour. Reads 0 when the background is not a colour. */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)
