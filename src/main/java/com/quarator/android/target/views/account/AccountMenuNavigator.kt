/*
 * Turns taps on account menu items into navigation, and most of them also send analytics. Links
 * and page addresses come from resources; the visible switching is done by navigator. Web pages go
 * through openWebPage, which wraps them in an AccountFragment. Screen views are reported through
 * tracker with mainActivity, and menu taps are reported through the static EventTracker with
 * context. Order details and returns also read AppPreferences, which Koin looks up lazily. Nothing
 * here keeps state between calls except that lazy lookup, so the public methods can be called in
 * any order.
 */
package com.quarator.android.target.views.account

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.quarator.android.target.activity.AccountFragment
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.FlybuysScannerFragment
import com.quarator.android.target.activity.fragments.FlybuysScannerFragment2
import com.quarator.android.target.activity.fragments.NotificationSettingsFragment
import com.quarator.android.target.activity.fragments.TargetShopPlusFragment as ShopPlusFragment
import com.quarator.android.target.analytics.AnalyticsTracker
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.InfoLink
import com.quarator.android.target.domain.Resources
import com.quarator.android.target.models.Voucher
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.StringResources
import com.mikepenz.aboutlibraries.LibsBuilder
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The activity is passed in twice: once as the MainActivity needed for logout and tracker calls,
 * and once more through context, which feeds EventTracker and the licences screen.
 */
class AccountMenuNavigator(private val context: Context, private val navigator: NavigationHandler, private val resources: Resources, private val tracker: AnalyticsTracker, private val mainActivity: MainActivity) : KoinComponent {

    /**
     * A Lazy; AppPreferences is only looked up when appPreferences.value is first read.
     */
    private val appPreferences = inject<AppPreferences>()
    /**
     * Puts url and title into a Bundle under the keys web_url and activity_title, attaches it to a
     * new AccountFragment, and lets navigator show that fragment.
     */
    private fun openWebPage(url: String, title: String) {
        val fragment = AccountFragment()
        val args = Bundle()
        args.putString("web_url", url)
        args.putString("activity_title", title)
        fragment.arguments = args
        navigator.startFragment(fragment)
    }

    /**
     * Starts the licences library's own activity straight from context, so navigator takes no part
     * in this screen.
     */
    fun showLicenses() {
        val libraries = LibsBuilder()
        libraries.withAutoDetect(false)
        // activity theme resource
        libraries.withActivityTheme(2131951616)
        libraries.withActivityTitle("Acknowledgements")
        libraries.start(context)
    }

    /**
     * Each account page that opens as a web page follows the same steps: open the page, report a
     * screen view, then send a tap event whose Title value matches the screen name.
     */
    fun openAddressBook() {
        openWebPage(resources.getMyAccountPages().getAddressBook(), StringResources.getMessage("MyAccountAddressBook"))
        tracker.trackScreen(mainActivity, "Address Book")
        EventTracker.trackEvent(context, "Tap On MyAccount Item", "Account", "Title", "Address Book")
    }

    /**
     * The phone number is passed on without a null check. The email, messenger and social link
     * methods, by contrast, check for null first.
     */
    fun callSupport() {
        navigator.callPhoneNumber(StringResources.getMessage("TalkToUs"), resources.getSupportInfo().getSupportPhoneNumber())
        tracker.trackEvent(mainActivity, "Call Support", "Account")
    }

    fun launchMessenger() {
        val link = resources.getSupportInfo().getSupportMessenger()
        // When no messenger link is configured, the tap does nothing and no event is sent.
        if (link != null) {
            navigator.openAppLink(link)
            tracker.trackEvent(mainActivity, "Launch Messenger", "Account")
        }
    }

    fun sendEmail() {
        val email = resources.getSupportInfo().getSupportEmail()
        if (email != null) {
            navigator.sendFeedbackEmail(email, "Acme App support")
            tracker.trackEvent(mainActivity, "Send Email", "Account")
        }
    }

    fun openFacebook() {
        val facebook = resources.getSocialLinks().getFacebook()
        if (facebook != null) {
            // The fixed fb page URI is passed to navigator together with the configured app and
            // web links, which then decides how to open the page.
            navigator.openFacebookPage("fb://page/100000000000000", facebook.getAppLink(), facebook.getWebLink())
            tracker.trackEvent(mainActivity, "Open Facebook", "Account")
        }
    }

    fun sendFeedback() {
        // Sends no analytics event, unlike the other support actions.
        navigator.sendFeedbackEmail("AppFeedback@acme.example", "Acme App feedback")
    }

    fun openFlybuys(barCode: String) {
        // An empty barcode opens the second scanner fragment, which takes no arguments. Any other
        // value, for example "123", goes to FlybuysScannerFragment.newInstance("123"). Both
        // branches then send the same tracking events.
        if (barCode.length == 0) {
            navigator.startFragment(FlybuysScannerFragment2())
        } else {
            navigator.startFragment(FlybuysScannerFragment.newInstance(barCode))
        }
        tracker.trackScreen(mainActivity, "flybuys")
        EventTracker.trackEvent(context, "Tap On MyAccount Item", "Account", "Title", "flybuys")
    }

    fun getInfoLinks(): List<InfoLink> {
        return resources.getTargetInfoLinks()
    }

    fun openInstagram() {
        val instagram = resources.getSocialLinks().getInstagram()
        if (instagram != null) {
            navigator.openAppOrWebLink(instagram.getAppLink(), instagram.getWebLink())
            tracker.trackEvent(mainActivity, "Open Instagram", "Account")
        }
    }

    fun logout() {
        // The logout call runs before the event is sent, so the event is recorded even after the
        // session has been cleared.
        mainActivity.logout()
        tracker.trackEvent(mainActivity, "Logout", "Account")
    }

    fun openOrderHistory() {
        openWebPage(resources.getMyAccountPages().getMyOrders(), StringResources.getMessage("MyAccountMyOrders"))
        tracker.trackScreen(mainActivity, "Order History")
        EventTracker.trackEvent(context, "Tap On MyAccount Item", "Account", "Title", "Order History")
    }

    fun openNotifications() {
        navigator.startFragment(NotificationSettingsFragment())
        tracker.trackScreen(mainActivity, "Notifications")
        EventTracker.trackEvent(context, "Tap On MyAccount Item", "Account", "Title", "Notifications")
    }

    fun trackShipment(orderNumber: String, consignmentNumber: String?, consignmentStatus: String?, trackingUrl: String?, trackingId: String?) {
        // The event is always sent, even when the consignment and tracking values are null. The
        // page opens only when there is a trackingUrl.
        EventTracker.trackEvent(context, "Myaccount Trackshipment", "Account",
                "order no", orderNumber,
                "consignment no", consignmentNumber,
                "consignment status", consignmentStatus,
                "trackingUrl", trackingUrl,
                "trackingId", trackingId)

        if (trackingUrl != null) {
            // Uses navigator.openContentPage rather than openWebPage, so no AccountFragment is
            // built here.
            navigator.openContentPage(trackingUrl, StringResources.getMessage("MyAccountOrderDetails"))
        }
    }

    fun openPaymentMethods() {
        openWebPage(resources.getMyAccountPages().getPaymentMethods(), StringResources.getMessage("MyAccountPaymentMethods"))
        tracker.trackScreen(mainActivity, "Payment Methods")
        EventTracker.trackEvent(context, "Tap On MyAccount Item", "Account", "Title", "Payment Methods")
    }

    fun openPersonalDetails() {
        openWebPage(resources.getMyAccountPages().getPersonalDetails(), StringResources.getMessage("MyAccountPersonalDetails"))
        tracker.trackScreen(mainActivity, "Personal Details")
        EventTracker.trackEvent(context, "Tap On MyAccount Item", "Account", "Title", "Personal Details")
    }

    fun openPinterest() {
        val pinterest = resources.getSocialLinks().getPinterest()
        if (pinterest != null) {
            navigator.openAppOrWebLink(pinterest.getAppLink(), pinterest.getWebLink())
            tracker.trackEvent(mainActivity, "Open Pinterest", "Account")
        }
    }

    fun rateApp() {
        // Opens the store listing as an ACTION_VIEW intent, which any app that can handle that URL
        // may receive.
        navigator.launchIntent(Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)))
        tracker.trackEvent(mainActivity, "Rate App", "Account")
    }

    fun openOrderStatus(orderNumber: String, orderStatus: String?) {
        EventTracker.trackEvent(context, "Myaccount Orderstatus", "Account",
                "order no", orderNumber,
                "order status", orderStatus)
        //add the order number to the orders URL
        val url = appPreferences.value.getBaseUrl() + "/my-account/order-details/" + orderNumber
        openWebPage(url, StringResources.getMessage("MyAccountOrderDetails"))
    }

    fun openReturns() {
        tracker.trackScreen(mainActivity, "Returns")
        EventTracker.trackEvent(context, "Tap On MyAccount Item", "Account", "Title", "Returns")
        // The viewed flag is stored and Voucher() is posted on the EventBus before the returns
        // page opens.
        appPreferences.value.setMyAccountReturnsViewed(true)
        de.greenrobot.event.EventBus.getDefault().post(Voucher())
        openWebPage(resources.getMyAccountPages().getReturns(), StringResources.getMessage("ReturnsText"))
    }

    fun openShopPlus() {
        tracker.trackScreen(mainActivity, "Shop+")
        EventTracker.trackEvent(context, "Tap On MyAccount Item", "Account", "Title", "Shop+")
        // Decides which screen opens, at the moment of the tap: a rewards subscriber gets the
        // native Shop+ fragment, and anyone else gets the Shop+ web page. The tracking above runs
        // in both cases.
        val isRewardsAccount = UserService.getInstance(context).customerInfo.subscribeToRewards
        if (isRewardsAccount) {
            navigator.startFragment(ShopPlusFragment())
        } else {
            openWebPage(resources.getMyAccountPages().getShopPlus(), StringResources.getMessage("MyAccountRewards"))
        }
    }

    fun shareApp() {
        val shareIntent = Intent()
        // A plain-text ACTION_SEND carries the store URL as its text. It is wrapped in a chooser,
        // so the user picks which app to share with every time.
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme app")
        shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreUrl)
        shareIntent.type = "text/plain"
        navigator.launchIntent(Intent.createChooser(shareIntent, "Share with"))
        tracker.trackEvent(mainActivity, "Share App", "Account")
    }

    fun openUrl(url: String, title: String) {
        // Passes straight through to navigator and sends no tracking.
        navigator.openContentPage(url, title)
    }

    /**
     * This is declared below the methods, but it is still set while the object is constructed, so
     * rateApp and shareApp can always read it.
     */
    private val playStoreUrl = "https://play.google.com/store/apps/details?id=com.quarator.android.target"
}
