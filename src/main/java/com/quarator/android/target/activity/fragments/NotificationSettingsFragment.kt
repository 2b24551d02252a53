/*
 * Builds one checkbox per push notification channel, each checked when its tag is among the tags
 * stored in app preferences. onViewCreated fetches the PushChannelManager from the app interface
 * before building the boxes, because both toggle handlers use it. Toggling a box subscribes or
 * unsubscribes that channel through the manager, records the tag change in preferences and logs an
 * analytics event, so the manager and the stored tags change together.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.quarator.android.target.R
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.PushNotificationChannel
import com.quarator.android.target.notification.PushChannelManager
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.ToolbarTitleView

class NotificationSettingsFragment : BaseToolbarFragment() {
    override fun getPageTitle(): String = "Notifications"
    /**
     * Assigned in onViewCreated; the checkbox handlers depend on that having run.
     */
    lateinit var pushChannelManager: PushChannelManager

    override fun setupToolbar(
        toolbar: Toolbar?,
        toolbarTitleView: ToolbarTitleView?
    ) {
        toolbarTitleView?.title?.text =
            StringResources.getMessage("NotificationSettingsNavigationBarTitle")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_settings, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pushChannelManager = appInterface.getPushChannelManager()
        requireView().findViewById<TextView>(R.id.pn_desc_text)!!.apply {
            text = StringResources.getMessage("NotificationOptionsHeader")
        }

        requireView().findViewById<TextView>(R.id.pn_desc_text)!!.typeface =
            ResourcesCompat.getFont(requireContext(), R.font.arial_regular)

        val checkboxesLayout =
            requireView().findViewById<LinearLayout>(R.id.pn_channels_container)!!.apply {
                // Clearing the container first leaves it holding only the checkboxes built below.
                removeAllViews()
            }

        val subscribedTopics = appPreferences.getPushNotificationTags()
        // Channels appear in the enum's declaration order.
        PushNotificationChannel.values().forEach { channel ->
            // Stop adding channels at Target Shop Plus unless rewards my account is enabled
            if (channel == PushNotificationChannel.TARGET_SHOP_PLUS && !RemoteConfigUtil.getInstance().isRewardsMyAccountEnabled()) {
                // Because forEach is inline, this return leaves onViewCreated itself. When the
                // flag is off, TARGET_SHOP_PLUS and every channel declared after it are left out.
                return
            }

            (this.layoutInflater.inflate(
                R.layout.checkbox_view,
                checkboxesLayout,
                false
            ) as CheckBox).apply {
                this.typeface = ResourcesCompat.getFont(requireContext(), R.font.arial_regular)
                text = StringResources.getMessage(channel.messageKey)
                // A null tag set leaves every box unchecked.
                this.isChecked = subscribedTopics?.contains(channel.tagName) ?: false
                // The listener is attached after isChecked is set, so filling in the stored state
                // does not trigger a subscribe or unsubscribe call.
                this.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        subscribeToTag(channel)
                    } else {
                        unsubscribeFromTag(channel)
                    }
                }
                checkboxesLayout.addView(this)
            }
        }
    }

    private fun subscribeToTag(pushChannel: PushNotificationChannel) {
        // The manager is told first, then the tag is saved locally, then the event is logged with
        // the tag as its label.
        pushChannelManager.subscribe(pushChannel)
        appPreferences.subscribeToPushTag(pushChannel.tagName)
        EventTracker.trackEvent(
            context,
            "Subscribe to Push Channel",
            "General",
            "screenName",
            "Notifications",
            "label",
            pushChannel.tagName
        )
    }

    private fun unsubscribeFromTag(pushChannel: PushNotificationChannel) {
        pushChannelManager.unsubscribe(pushChannel)
        // Same order as subscribeToTag, but removes the stored tag.
        appPreferences.unsubscribePushTag(pushChannel.tagName)
        EventTracker.trackEvent(
            context,
            "Unsubscribe from Push Channel",
            "General",
            "screenName",
            "Notifications",
            "label",
            pushChannel.tagName
        )
    }
}
