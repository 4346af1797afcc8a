// Stand-in for Anko's org.jetbrains.anko.internals.AnkoInternals (not served): builds the
// intents of intentFor/startActivity.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, value) in params) {
            // Unsupported values throw IllegalArgumentException here, where Anko throws its own
            // AnkoException with the same message.
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                // Strings stay CharSequences; boxed numbers and booleans are Serializable and read
                // back with getIntExtra and the like.
                is CharSequence -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }
}
