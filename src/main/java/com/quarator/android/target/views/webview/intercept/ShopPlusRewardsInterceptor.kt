/*
 * Handles Shop Plus account links. A match first refreshes customer info through UserService. It
 * then navigates with the given navigationHandler, or, inside CheckoutActivity without one, it
 * clears the basket, unwinds the activity stack to checkout and posts an EventBus event.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.ActivityStack
import com.quarator.android.target.activity.CheckoutActivity
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.AccountFragment
import com.quarator.android.target.activity.fragments.TargetShopPlusFragment as ShopPlusFragment
import com.quarator.android.target.models.EmptySerializable
import com.quarator.android.target.models.Preferences
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl
import de.greenrobot.event.EventBus

class ShopPlusRewardsInterceptor : UrlInterceptor {

    /**
     * This path is matched as a plain substring anywhere in the URL, including a query string.
     */
    private val accountPagePath = "/my-account/shop-plus-rewards"

    override fun intercept(
        context: Context?,
        navigationHandler: NavigationHandler?,
        url: WebUrl
    ): Boolean {
        if (Patterns.matches(url, Patterns.shopPlusAccount) || url.toString().contains(accountPagePath)) {
            // A match needs a non-null context, since !! throws otherwise.
            UserService.getInstance(context!!).fetchCustomerInfo()

            if (navigationHandler != null) {
                // Here the pattern is checked before the path. A URL matching both opens
                // AccountFragment, while the checkout branch below posts Preferences for the same
                // URL.
                if (Patterns.matches(url, Patterns.shopPlusAccount)) {
                    navigationHandler.startFragment(AccountFragment(), true)
                } else if (url.toString().contains(accountPagePath)) {
                    navigationHandler.startFragment(ShopPlusFragment(), false)
                } else {
                    return false
                }
            } else if (context is CheckoutActivity) {
                UserService.getInstance(context).clearBasket()
                ActivityStack.clearTo(CheckoutActivity::class.java.name)

                val event: Any = if (url.toString().contains(accountPagePath)) {
                    Preferences()
                } else {
                    EmptySerializable()
                }

                EventBus.getDefault().post(event)
            }

            return true
        }

        return false
    }

    companion object
}
