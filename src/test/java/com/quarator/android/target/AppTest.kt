/*
 * Base class for the Robolectric tests. The stub shop server starts once, on the first access to
 * server. Before every test, the @Before method clears the app's static singletons, points the
 * review API, the shop's web setting and the endpoint at that server, and installs the image
 * library's content provider. The helpers stand in for the outside world: they pump the main
 * looper, launch activities, lay views out, and fake a camera photo, a location fix and a web
 * login.
 */
package com.quarator.android.target

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LiveData
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.quarator.android.target.data.database.TargetDb
import com.quarator.android.target.location.LocationLiveData
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.RemoteConfigUtil
import com.squareup.picasso.PicassoProvider
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer

/**
 * What the app's tests share: the shop replacement on a free port with the endpoint setting
 * pointing at it, a fresh app for each test (the app keeps some singletons in statics, which the
 * host would drop with the process), and a way to let network answers reach the main thread.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * Lazy and in the companion, so all tests share one server and one port. Port 0 lets the
         * system choose.
         */
        val server: String by lazy { "http://127.0.0.1:" + ShopServer.start(0) + "/" }
    }

    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through Koin on each access, so it picks up the preferences object that exists after
     * the reset below.
     */
    val preferences: AppPreferences get() = KoinJavaComponent.get(AppPreferences::class.java)

    @Before
    fun freshAppOnTheShopReplacement() {
        for (type in listOf(AppPreferences::class.java, UserService::class.java, TargetDb::class.java,
                LocationLiveData::class.java, RemoteConfigUtil::class.java)) {
            // Sets the static field named instance on each listed class to null. A class without
            // such a field makes getDeclaredField throw, and every test fails in setup.
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        System.setProperty("reviews.api.production.url", server)
        // Read after the reset, so this is the web endpoint as a fresh AppPreferences reports it,
        // before setEndpoint below.
        System.setProperty("shopserver.web", preferences.webEndpoint)
        preferences.setEndpoint(server.removeSuffix("/")) // a host, as the developer settings store it
        Robolectric.setupContentProvider(PicassoProvider::class.java, app.packageName + ".com.squareup.picasso")
    }

    /** Lets the app's network answers and posted work reach the main thread. */
    fun settle(rounds: Int = 20) {
        // The default of 20 rounds of 50 ms is about one second. Tests that wait on longer work
        // pass more rounds.
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** How many observers a LiveData has. */
    fun observers(data: LiveData<*>) = (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
        .get(data) as SafeIterableMap<*, *>).size()

    /** The value a LiveData holds once the app's work has settled. */
    fun <T> LiveData<T>.await(): T? {
        var value: T? = null
        // The observer is never removed, so it stays registered for the rest of the test. The last
        // value delivered during settle is returned, or null when none arrived.
        observeForever { value = it }
        settle()
        return value
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        return activity
    }

    /** Measures and lays the view out at the given size, as a frame on the screen would. */
    fun <V : View> laidOut(view: V, width: Int = 480, height: Int = 800): V {
        // EXACTLY specs force the given size, 480 by 800 by default, whatever the view's own
        // layout asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        return view
    }

    /** Hands the camera the app asked for a photo showing the EAN-13 barcode, as the device camera would. */
    fun photographBarcode(activity: Activity, code: String) {
        // Must follow the app's request for a photo. With no pending request for a result, camera
        // is null and the next line throws.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // A code that cannot be encoded as EAN-13 makes encode throw.
        val bits = MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 400, 160)
        val frame = Bitmap.createBitmap(bits.width, bits.height, Bitmap.Config.ARGB_8888)
        // Each matrix cell becomes one pixel, black where the bit is set and white elsewhere, in a
        // bitmap of the matrix's size.
        for (y in 0 until bits.height) for (x in 0 until bits.width) frame.setPixel(x, y, if (bits.get(x, y)) Color.BLACK else Color.WHITE)
        // The photo goes back as the data extra of an OK result, where a thumbnail capture puts
        // it.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", frame))
    }

    /** Hands the provider a fresh fix, as the device's location would. */
    fun simulateFix(latitude: Double, longitude: Double, provider: String = LocationManager.NETWORK_PROVIDER) {
        // The fix is 5 m accurate and stamped with the current wall-clock and boot-clock times.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(provider).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Logs in on the shop replacement's login page and hands its cookies to the app, as the web login does. */
    fun logIn(email: String = "jane@example.com", password: String = "password1") {
        // Redirects are not followed, so the Set-Cookie headers come from the login answer itself.
        val response = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder()
            .url(server + "login")
            .post(FormBody.Builder().add("email", email).add("password", password).build())
            .build()).execute()
        // Each Set-Cookie loses its attributes after the first semicolon. For example, "a=1;
        // Path=/" and "b=2; HttpOnly" join to "a=1; b=2".
        val cookie = response.headers("Set-Cookie").joinToString("; ") { it.substringBefore(';') }
        response.close()
        // the web view keeps the shop's cookies, and the app's requests to the web endpoint carry them
        cookie.split("; ").forEach { android.webkit.CookieManager.getInstance().setCookie(preferences.webEndpoint, it) }
        preferences.storeSessionFromCookie(cookie)
    }
}
