/*
 * Feeds push messages straight into TargetFirebaseMessagingService and inspects the notifications
 * posted through the shadowed NotificationManager. A message with only a data part posts nothing.
 * A message with a notification part posts its title and text, a large icon from the
 * LARGE_ICON_URL entry, and a content intent that starts SplashScreenActivity with the URL entry
 * as its data and the push flag set.
 */
package com.quarator.android.target.background

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.quarator.android.target.AppTest
import com.quarator.android.target.activity.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 12: a received push is shown, opening its link through the launcher. */
class TargetFirebaseMessagingServiceTest : AppTest() {

    /**
     * A getter, so each read fetches the shadow of the current NotificationManager.
     */
    private val manager get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun pushIsShownWithItsLinkAndPicture() {
        val service = Robolectric.buildService(TargetFirebaseMessagingService::class.java).create().get()
        // a message without a notification part shows nothing
        service.onMessageReceived(RemoteMessage(mapOf("URL" to server + "c/men/M200"), null))
        assertTrue(manager.allNotifications.isEmpty())

        service.onMessageReceived(RemoteMessage(mapOf("URL" to server + "c/men/M200", "LARGE_ICON_URL" to server + "images/p1005-1.png"),
            RemoteMessage.Notification("Winter sale", "Up to 30% off jackets")))
        val shown = manager.allNotifications.single()
        assertEquals("Winter sale", shown.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertEquals("Up to 30% off jackets", shown.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        assertNotNull(shown.getLargeIcon())
        // savedIntent is the Intent the PendingIntent would deliver, so its component, data and
        // extra can be checked without firing it.
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, opens.component!!.className)
        assertEquals(Uri.parse(server + "c/men/M200"), opens.data)
        assertTrue(opens.getBooleanExtra(TargetFirebaseMessagingService.argFromPushKey, false))
    }
}
