/*
 * Inflates the contact block and wires six tappable rows to a listener set later; taps before
 * setListener do nothing. setAppResourcesParser must then be called to fill the rows. The phone
 * row always shows and gets its number. The messenger, email and three social rows show or
 * collapse depending on whether the support info or social links carry a value. The private show
 * helper keeps each row and its divider in step, so a hidden row leaves no stray separator line.
 */
package com.quarator.android.target.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.quarator.android.target.R
import com.quarator.android.target.support.AppResources
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.StringResources

/**
 * "Contact us" block of the account screen: phone, messenger, email and social links, each shown
 * only when the app resources configure it, plus the support opening hours.
 */
class TalkToUsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: Listener? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_talk_to_us, this)
        findViewById<TextView>(R.id.phoneButton).setOnClickListener { listener?.callSupport() }
        findViewById<TextView>(R.id.chatButton).setOnClickListener { listener?.launchMessenger() }
        findViewById<TextView>(R.id.emailButton).setOnClickListener { listener?.sendEmail() }
        findViewById<TextView>(R.id.facebookButton).setOnClickListener { listener?.openFacebook() }
        findViewById<TextView>(R.id.instagramButton).setOnClickListener { listener?.openInstagram() }
        findViewById<TextView>(R.id.pinterestButton).setOnClickListener { listener?.openPinterest() }
    }

    interface Listener {
        fun sendEmail()
        fun launchMessenger()
        fun openFacebook()
        fun openInstagram()
        fun callSupport()
        fun openPinterest()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setAppResourcesParser(appResources: AppResources) {
        val supportInfo = appResources.resources.getSupportInfo()
        val socialLinks = appResources.resources.getSocialLinks()
        // The label and number are joined as "label: number". A null number would appear as the
        // text null.
        findViewById<TextView>(R.id.phoneButton).text =
            "${StringResources.getMessage("Phone")}: ${supportInfo.getSupportPhoneNumber()}"
        // A null messenger hides both the messenger row and its divider.
        show(R.id.chatButton, R.id.chatDivider, supportInfo.getSupportMessenger() != null, "LiveChat")
        // Email needs both a configured address and the remote config switch. Either one missing
        // hides the row and its divider.
        show(R.id.emailButton, R.id.emailDivider,
            supportInfo.getSupportEmail() != null && RemoteConfigUtil.getInstance().isSupportEmailEnabled(), "Email")
        // The social rows pass no divider, so only the button itself is toggled.
        show(R.id.facebookButton, null, socialLinks.getFacebook() != null, "Facebook")
        show(R.id.instagramButton, null, socialLinks.getInstagram() != null, "Instagram")
        show(R.id.pinterestButton, null, socialLinks.getPinterest() != null, "Pinterest")
        findViewById<TextView>(R.id.openingHoursTitle).text = StringResources.getMessage("SupportOpeningHoursTitle")
        findViewById<TextView>(R.id.openingHoursText).text = supportInfo.getSupportOpeningHours()
    }

    private fun show(buttonId: Int, dividerId: Int?, shown: Boolean, labelKey: String) {
        // GONE rather than INVISIBLE, so hidden rows take no space in the vertical layout.
        val visibility = if (shown) View.VISIBLE else View.GONE
        findViewById<TextView>(buttonId).apply {
            // The label is set from the given StringResources key even when the row ends up
            // hidden.
            text = StringResources.getMessage(labelKey)
            this.visibility = visibility
        }
        dividerId?.let { findViewById<View>(it).visibility = visibility }
    }
}
