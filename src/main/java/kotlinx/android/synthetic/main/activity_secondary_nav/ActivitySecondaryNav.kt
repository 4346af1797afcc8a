/*
 * Extension properties on every Activity, not only SecondaryNavActivity. Each getter calls
 * findViewById with an R.id, so it gives null when the current content lacks that view, and the
 * declared view class must match the one in the layout.
 */
package kotlinx.android.synthetic.main.activity_secondary_nav

import android.app.Activity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.R

/**
 * Views of layout activity_secondary_nav that SecondaryNavActivity uses, each looked up by id in
 * the activity's content on every access (nothing is cached).
 */
val Activity.app_bar_layout get() = findViewById<AppBarLayout>(R.id.app_bar_layout)
val Activity.fab get() = findViewById<FloatingActionButton>(R.id.fab)
val Activity.secondary_drawer_layout get() = findViewById<DrawerLayout>(R.id.secondary_drawer_layout)
val Activity.secondary_filter_container get() = findViewById<View>(R.id.secondary_filter_container)
val Activity.tabs get() = findViewById<TabLayout>(R.id.tabs)
