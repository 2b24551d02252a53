/*
 * Drives the whole app inside Robolectric against the stub shop server on a free port. The review
 * API, the app's endpoint and the shop's web setting are all pointed at that server before the
 * launcher activity is built. A loop records the current screen, then follows any activity the app
 * started, or else taps the next pending button that is visible, and ends when neither applies.
 * Every bottom tab past the first is then tapped and recorded. Each record is the screen's visible
 * text printed on one line plus a numbered full-screen PNG.
 */
package com.quarator.android.target

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.quarator.android.target.support.AppPreferences
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import shopserver.ShopServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start: Robolectric is the app's host here, and this class does the host's part. It starts
 * the shop replacement, points the endpoint setting at it, builds the manifest's launcher activity
 * and follows the activities the app starts, tapping as a new user would (maybe later, not now,
 * then each tab), and prints what each screen shows, with a PNG of it under target/start/.
 * Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    /**
     * Screenshot counter. It is incremented before use, so the first file is numbered 01.
     */
    private var shot = 0

    @Test
    fun start() {
        // Port 0 lets the system pick a free port, and the port the server reports builds the base
        // URL.
        val server = "http://127.0.0.1:" + ShopServer.start(0) + "/"
        System.setProperty("reviews.api.production.url", server)
        // Reads the app's current web endpoint before setEndpoint below changes the stored
        // endpoint, and passes it on as a system property.
        System.setProperty("shopserver.web", KoinJavaComponent.get(AppPreferences::class.java).webEndpoint)
        // Stored without the trailing slash, as a bare host address.
        KoinJavaComponent.get(AppPreferences::class.java).setEndpoint(server.removeSuffix("/"))
        println("Shop replacement at $server")

        val app = RuntimeEnvironment.getApplication()
        // the host installs the manifest's library content provider, as Android would
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, app.packageName + ".com.squareup.picasso")
        // The package must declare a launcher intent, or the !! throws before anything runs.
        var activity: Activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val taps = mutableListOf(R.id.btn_maybe_later, R.id.txt_welcome2_no_permit)
        while (true) {
            show(activity)
            // An activity the app started wins over any tap. It is built and recorded at the top
            // of the next pass.
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) {
                activity = launch(next)
                continue
            }
            // Each listed button is tapped at most once, and only when it exists in the current
            // activity and is shown. When none qualifies, the loop ends.
            val tap = taps.firstOrNull { activity.findViewById<View>(it)?.isShown == true } ?: break
            taps.remove(tap)
            activity.findViewById<View>(tap).performClick()
            settle()
        }
        val bar = activity.findViewById<AHBottomNavigation?>(R.id.bottomBar)
        // Tab 0 is the screen already recorded, so tapping starts at 1. A screen without the bar
        // gives zero tabs.
        for (tab in 1 until (bar?.childCount ?: 0)) {
            bar!!.getChildAt(tab).performClick()
            settle()
            show(activity)
        }
        ShopServer.stopAll()
    }

    private fun launch(intent: Intent): Activity {
        // Only explicit intents work here: the component's class is loaded by name and must extend
        // Activity.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() takes the activity through create, start, resume and visible before settle lets
        // its pending work run.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        return activity
    }

    // lets the app's network answers and posted work reach the main thread
    private fun settle() {
        // Thirty rounds of 100 ms give background network calls about three seconds to post back.
        // Each idle runs whatever has reached the main looper by then.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        // Measured and laid out at exactly 1080 by 1920, so isShown checks and drawing work
        // without a real window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val texts = mutableListOf<String>()
        collect(root, texts)
        // For example, the third record, taken of MainActivity, is named 03-MainActivity.
        val name = "%02d-%s".format(++shot, activity.javaClass.simpleName)
        println("== $name: " + texts.joinToString(" | "))
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        val file = File("target/start/$name.png")
        // Creates target/start on first use. The path is relative to the working directory.
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown) return
        // Only non-blank texts are kept, trimmed, in depth-first order of the view tree.
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString().trim())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
