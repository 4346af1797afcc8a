/*
 * Tab for one MapArea that uses the area's name as its title.
 */
package com.google.cloud.next.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.cloud.next.di.map.MapArea
import com.google.cloud.next.map.ui.StaticMapFragment

data class StaticMapTab(private val area: MapArea) : AppTab() {
    override fun resolveTitle(context: Context): String {
        return area.name
    }

    override fun createFragment(): Fragment {
        // Only the area's url reaches the fragment, not its name.
        return StaticMapFragment.newInstance(area.url)
    }
}
