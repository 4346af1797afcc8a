/*
 * Typed Fragment accessors for the Wi-Fi screen: the network name and password texts, a connect
 * button, and the info and no-Wi-Fi views. Each read calls requireView() and throws
 * IllegalStateException if the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_wifi

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.cloud.next.R

/**
 * Views of layout fragment_wifi that WifiFragment uses, each looked up by id in the fragment's
 * view on every access (nothing is cached).
 */
val Fragment.btn_connect_wifi_network get() = requireView().findViewById<TextView>(R.id.btn_connect_wifi_network)
val Fragment.network_info get() = requireView().findViewById<View>(R.id.network_info)
val Fragment.no_wifi_text get() = requireView().findViewById<View>(R.id.no_wifi_text)
val Fragment.tv_wifi_network get() = requireView().findViewById<TextView>(R.id.tv_wifi_network)
val Fragment.tv_wifi_password get() = requireView().findViewById<TextView>(R.id.tv_wifi_password)
