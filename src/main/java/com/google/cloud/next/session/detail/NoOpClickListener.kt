/*
 * Shared click listener that ignores clicks, for dismiss-only Snackbar actions.
 */
package com.google.cloud.next.session.detail

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
