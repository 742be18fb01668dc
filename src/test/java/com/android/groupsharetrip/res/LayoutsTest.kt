/*
 * Inflates each file under src/main/res/layout, found relative to the working directory, into a
 * detached FrameLayout parent under the app theme, and collects a name-and-exception line for each
 * one that throws. Comparing with an empty list makes one failure message show every broken layout
 * at once.
 */
package com.android.groupsharetrip.res

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.android.groupsharetrip.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    /** Every layout of the app inflates with the app's theme, custom widgets and stand-in views included. */
    @Test
    fun everyLayoutInflates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        activity.setTheme(R.style.AppTheme)
        val inflater = activity.layoutInflater
        val parent = FrameLayout(activity)
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
        val failed = names.mapNotNull { name ->
            val id = activity.resources.getIdentifier(name, "layout", activity.packageName)
            // attachToRoot is false: the parent only supplies layout params, so it stays empty
            // from one layout to the next.
            runCatching { inflater.inflate(id, parent, false) }.exceptionOrNull()?.let { "$name: $it" }
        }
        assertEquals(emptyList<String>(), failed)
    }
}
