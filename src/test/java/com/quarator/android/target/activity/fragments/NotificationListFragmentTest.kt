/*
 * Robolectric tests of the notification inbox, reached from the header bell, and of the push
 * channel checkboxes, reached from the account options. main() returns the activity controller
 * rather than the activity, so a test can recreate the screen. The helpers read the inbox rows and
 * their name and unread indicator from whatever fragment currently fills the content container.
 * The inbox test is one ordered sequence: open a notification, mark it unread, delete another,
 * then mark all seen. Each step depends on the list state the step before it left.
 */
package com.quarator.android.target.activity.fragments

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.firebase.messaging.FirebaseMessaging
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.domain.PushNotificationChannel
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.NotificationItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Job 12: the inbox from the home bell, and the push channel settings from the account tab. */
class NotificationListFragmentTest : AppTest() {

    private fun main(): ActivityController<MainActivity> {
        preferences.setWelcomeScreenSeen(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }
    }

    /**
     * The non-null assertion fails the test at once if the container is empty.
     */
    private fun current(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.contentFragment)!!

    /**
     * Only rows the RecyclerView has attached as children are returned, each cast to the
     * notification row view; a row that is not laid out is not seen.
     */
    private fun rows(main: MainActivity): List<NotificationItemView> {
        val list = current(main).requireView().findViewById<RecyclerView>(R.id.item_list)
        return (0 until list.childCount).map { list.getChildAt(it) as NotificationItemView }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.notification_name).text.toString()
    private fun unread(row: View) = row.findViewById<View>(R.id.notification_indicator).visibility == View.VISIBLE

    /**
     * Takes the latest dialog Robolectric recorded and presses its negative button, which these
     * tests treat as the button that carries out the action.
     */
    private fun confirm() {
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
    }

    @Test
    fun inboxOpensMarksDeletesAndMarksAllSeen() {
        val screen = main()
        val main = screen.get()
        main.findViewById<View>(R.id.headerNotificationButton).performClick()
        settle()
        fun subtitle() = current(main).requireView().findViewById<View>(R.id.list_subtitle_text)
        // the shop's live notifications, unread
        assertEquals(listOf("Winter sale: up to 30% off jackets", "New in: Nordic Home bath range"), rows(main).map { name(it) })
        // The subtitle is also the mark-all control that the test uses later, and it is visible
        // while unread items remain.
        assertTrue(rows(main).all { unread(it) } && subtitle().visibility == View.VISIBLE)

        // opening one marks it read and follows its link to the native screen
        rows(main)[1].performClick()
        settle()
        assertTrue(current(main) is ProductListFragment2)
        main.onBackPressed()
        settle()
        // Rows are read again after going back, because the inbox view is rebuilt when it returns.
        assertFalse(unread(rows(main)[1]))

        // the options sheet marks it unread again, then deletes the other after confirmation
        fun sheet(row: Int): View {
            rows(main)[row].findViewById<View>(R.id.options).performClick()
            settle()
            return (main.supportFragmentManager.findFragmentByTag("bottomSheet_notification_options") as NotificationDetailSheet).requireView()
        }
        sheet(1).findViewById<View>(R.id.secondary_text).performClick()
        settle()
        assertTrue(unread(rows(main)[1]))
        // Deleting needs the confirmation dialog, so the row stays until confirm() runs.
        sheet(0).findViewById<View>(R.id.primary_text).performClick()
        settle()
        confirm()
        assertEquals(listOf("New in: Nordic Home bath range"), rows(main).map { name(it) })

        // mark all seen
        subtitle().performClick()
        confirm()
        assertFalse(unread(rows(main)[0]))
        // With nothing left unread, the mark-all subtitle is removed from the layout entirely, not
        // just made invisible.
        assertEquals(View.GONE, subtitle().visibility)

        // an open options sheet that the screen rebuilds (a rotation) closes, as it no longer knows its notification
        sheet(0)
        screen.recreate()
        settle()
        // The lookup runs on the recreated activity from the controller; the old activity
        // reference would still show the old fragments.
        assertEquals(null, screen.get().supportFragmentManager.findFragmentByTag("bottomSheet_notification_options"))
    }

    @Test
    fun channelSettingsSubscribeAndUnsubscribeTopics() {
        val main = main().get()
        // The bottom bar child at index 4 is clicked to open the account screen.
        main.findViewById<AHBottomNavigation>(R.id.bottomBar).getChildAt(4).performClick()
        settle()
        val options = current(main).requireView().findViewById<ViewGroup>(R.id.myAccountOptions)
        (0 until options.childCount).map { options.getChildAt(it) }.first {
            // The option is matched by its localized title, because the test has no id that tells
            // the rows apart.
            it.findViewById<TextView>(R.id.optionTitle).text == StringResources.getMessage("MyAccountNotificationSettings")
        }.performClick()
        settle()
        val boxes = current(main).requireView().findViewById<ViewGroup>(R.id.pn_channels_container)
        // One checkbox is expected for each push channel enum value.
        assertEquals(PushNotificationChannel.values().size, boxes.childCount)
        // This reference is read once, and the later contains checks on it expect it to reflect
        // the subscriptions made by the clicks.
        val topics = FirebaseMessaging.getInstance().topics
        assertTrue((0 until boxes.childCount).none { (boxes.getChildAt(it) as CheckBox).isChecked })
        val sale = (0 until boxes.childCount).map { boxes.getChildAt(it) as CheckBox }
            .first { it.text == StringResources.getMessage(PushNotificationChannel.SALE_OFFERS.messageKey) }
        sale.performClick()
        assertTrue(topics.contains("sale_offers") && preferences.pushNotificationTags.contains("sale_offers"))
        sale.performClick()
        // The second click must remove the topic from both the messaging topics and the stored
        // tags.
        assertFalse(topics.contains("sale_offers") || preferences.pushNotificationTags.contains("sale_offers"))
    }
}
