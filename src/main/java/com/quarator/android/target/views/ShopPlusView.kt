/*
 * Inflates the card layout when built, and bind then puts the card into one of three states by
 * setting the heading, banner title, banner message and button text. Both the button and the whole
 * card pass taps to the one listener, which is looked up at tap time, so taps before setListener
 * are dropped. Most text comes from StringResources keys. In the invitation state, the title and
 * button text come from RemoteConfigUtil instead.
 */
package com.quarator.android.target.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.quarator.android.target.R
import com.quarator.android.target.domain.ActiveReward
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.StringResources

/**
 * Shop+ card of the home screen: an invitation to find out more, the member's stamps, or the
 * number of active rewards. Its button reports onClick.
 */
class ShopPlusView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: ShopPlusListener? = null

    /**
     * The card lays out its inflated children in a vertical stack.
     */
    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_shop_plus, this)
        findViewById<Button>(R.id.myRewardsButton).setOnClickListener { listener?.onClick() }
        setOnClickListener { listener?.onClick() }
    }

    interface ShopPlusListener {
        fun onClick()
    }

    fun setListener(listener: ShopPlusListener) {
        this.listener = listener
    }

    fun bind(showFindOutMore: Boolean, rewards: List<ActiveReward>, activity: Activity?) {
        findViewById<TextView>(R.id.shopPlusHeading).text = StringResources.getMessage("ShopPlusNavigationBarTitle")
        val title = findViewById<TextView>(R.id.shopplus_banner_title)
        val message = findViewById<TextView>(R.id.shopplus_banner_message)
        val button = findViewById<Button>(R.id.myRewardsButton)
        // Branch order decides the state. showFindOutMore wins even when rewards exist. Otherwise
        // an empty list gives the stamps state, and a list of three rewards gives a title ending
        // in " (3)".
        when {
            showFindOutMore -> {
                title.text = RemoteConfigUtil.getInstance().getHomeShopPlusBannerTitle()
                // Cleared here because a card bound again after showing another state would
                // otherwise keep the old message.
                message.text = ""
                button.text = RemoteConfigUtil.getInstance().getHomeShopPlusBannerMessage()
            }
            rewards.isEmpty() -> {
                title.text = StringResources.getMessage("ShopPlusEarningsStampsTitle")
                message.text = StringResources.getMessage("ShopPlusHomeScreenWelcomeText")
                button.text = StringResources.getMessage("ShopPlusEarningsStampsTitle")
            }
            else -> {
                title.text = "${StringResources.getMessage("ShopPlusEarningsRewardsTitle")} (${rewards.size})"
                message.text = StringResources.getMessage("ShopPlusEarningsRewardsSubtitle")
                button.text = StringResources.getMessage("HomeMyRewards")
            }
        }
    }
}
