/*
 * Inflates a layout by its literal number and checks that it holds the expected title and image
 * views. It then checks that the literal numbers still map to the listed entry names and id
 * constant, so any change in resource numbering fails here. It runs with a plain Application, so
 * the app's own startup plays no part.
 */
package com.quarator.android.target

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The code writes some resources as numbers; those numbers must still name the same resources. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourceNumbersTest {

    @Test
    fun numbersInTheCodeStillNameTheirResources() {
        val context = RuntimeEnvironment.getApplication()
        val view = LayoutInflater.from(context).inflate(2131558517, null)
        assertNotNull(view.findViewById<TextView>(R.id.titleView))
        assertNotNull(view.findViewById<ImageView>(R.id.imageView))
        assertEquals("home_category_view", context.resources.getResourceEntryName(2131558517))
        assertEquals(2131361792, R.id.ALT)
        assertEquals("remote_config_defaults", context.resources.getResourceEntryName(2132082695))
    }
}
