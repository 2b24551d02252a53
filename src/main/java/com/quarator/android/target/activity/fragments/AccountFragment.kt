/*
 * Builds the account screen. onCreateView gets the view model and inflates the layout, and
 * onViewCreated runs setupViews, which labels the fixed buttons, creates the AccountMenuNavigator
 * that most click handlers forward to, and adds the info links. Each onResume rebuilds the option
 * rows from UserService's login state, and when logged in it also loads the recent order through a
 * Retrofit callback that reaches views only through nullable getters. One option observes the view
 * model's info and, by response code, opens the barcode, the login screen or an error fragment.
 * presenter must be assigned in setupViews before addInfoLinks or any row click reads it.
 */
package com.quarator.android.target.activity.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quarator.android.target.R
import com.quarator.android.target.activity.LoginActivity
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.activity.productscanner.FlybuysViewModel
import com.quarator.android.target.analytics.AnalyticsTracker
import com.quarator.android.target.domain.FlybuysInfoResponse
import com.quarator.android.target.domain.RecentOrderResponse
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppResources
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.CustomTypefaceSpan
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.RecentOrderCard
import com.quarator.android.target.views.TalkToUsView
import com.quarator.android.target.views.ToolbarTitleView
import com.quarator.android.target.views.account.AccountMenuNavigator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class AccountFragment : BaseToolbarFragment() {
    /**
     * Built once in setupViews; the logout button only shows it, so setupViews must have run
     * before that button is clicked.
     */
    private lateinit var logoutConfirmationDialog: AlertDialog
    /**
     * Assigned only in setupViews; if setupViews returns early because the context is null, later
     * reads throw UninitializedPropertyAccessException.
     */
    lateinit var presenter: AccountMenuNavigator
    /**
     * Returned by getPageTitle; the toolbar text is set separately in setupToolbar from the string
     * resources.
     */
    private val title: String = "Account"
    /**
     * Obtained in onCreateView with this fragment as the ViewModelProvider owner, so the same
     * instance is kept across configuration changes.
     */
    private lateinit var flybuysVm: FlybuysViewModel

    // Views of fragment_content_account, looked up in the fragment's view at each use.
    private val scrollView get() = requireView().findViewById<ScrollView>(R.id.scrollView)!!
    private val talkToUsHeading get() = requireView().findViewById<TextView>(R.id.talkToUsHeading)!!
    private val logoutButton get() = requireView().findViewById<TextView>(R.id.logoutButton)!!
    private val feedbackButton get() = requireView().findViewById<TextView>(R.id.feedbackButton)!!
    private val rateAppButton get() = requireView().findViewById<TextView>(R.id.rateAppButton)!!
    private val acknowledgementsButton get() = requireView().findViewById<TextView>(R.id.acknowledgementsButton)!!
    private val shareAppButton get() = requireView().findViewById<TextView>(R.id.shareAppButton)!!
    private val versionText get() = requireView().findViewById<TextView>(R.id.versionText)!!
    private val loginMessage get() = requireView().findViewById<TextView>(R.id.loginMessage)!!
    private val loginCreateAccountButton get() = requireView().findViewById<TextView>(R.id.loginCreateAccountButton)!!
    private val talkToUsView get() = requireView().findViewById<TalkToUsView>(R.id.talkToUsView)!!
    private val infoLinkContainer get() = requireView().findViewById<LinearLayout>(R.id.infoLinkContainer)!!
    private val myAccountOptions get() = requireView().findViewById<LinearLayout>(R.id.myAccountOptions)!!
    private val greetingHeader get() = requireView().findViewById<TextView>(R.id.greetingHeader)!!
    private val loginPrompt get() = requireView().findViewById<View>(R.id.loginPrompt)!!
    // Null once the view is gone, as the Retrofit callbacks may run after that.
    private val recentOrderContainer get() = view?.findViewById<LinearLayout>(R.id.recentOrderContainer)
    private val recentOrderConstraintLayout get() = view?.findViewById<View>(R.id.recentOrderConstraintLayout)
    private val orderStatus_progress get() = view?.findViewById<ProgressBar>(R.id.orderStatus_progress)

    override fun onResume() {
        super.onResume()
        scrollView.scrollTo(0, 0)

        // Rows are rebuilt on every resume, so a login or logout that happened on another screen
        // shows up when the user comes back.
        context?.let {
            updateAccountOptions(UserService.getInstance(it))
        }
    }

    private fun setupViews() {
        // A detached fragment sets up nothing, which leaves presenter and the dialog
        // uninitialized.
        val mContext = context ?: return
        val appResources = AppResources(mContext)
        val resources = appResources.resources

        // The cast throws ClassCastException if the host activity is not a MainActivity.
        presenter = AccountMenuNavigator(mContext, navigator, resources, AnalyticsTracker(mContext), parentActivity as MainActivity)

        val builder = AlertDialog.Builder(mContext)
        builder.setMessage(StringResources.getMessage("LogoutConfirmationMessage"))
        // The positive button, labelled with the "No" message, has no listener and only dismisses;
        // the negative button, labelled "Yes", is the one that logs out.
        builder.setPositiveButton(StringResources.getMessage("LogoutConfirmationNoButton"), null)
        builder.setNegativeButton(StringResources.getMessage("LogoutConfirmationYesButton")) { _, _ -> presenter.logout() }
        logoutConfirmationDialog = builder.create()

        talkToUsHeading.text = StringResources.getMessage("TalkToUs")

        logoutButton.text = StringResources.getMessage("Logout")
        feedbackButton.text = StringResources.getMessage("Feedback")
        rateAppButton.text = StringResources.getMessage("RateThisApp")
        acknowledgementsButton.text = StringResources.getMessage("Acknowledgements")
        shareAppButton.text = StringResources.getMessage("ShareThisApp")

        versionText.text = "Version 5.9.0"

        addInfoLinks()

        val signInTextString = StringResources.getMessage("MyAccountSignInMessage")
        val sb = SpannableStringBuilder(signInTextString)
        // The true flag makes 15 a dip size, applied over the whole message.
        sb.setSpan(AbsoluteSizeSpan(15, true), 0, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Highlight the "Login" and "create an account" phrases with the heavier font
        val loginWordStart = sb.indexOf("Login")
        val createAccountStart = sb.indexOf("create an account")
        // Typeface spans are added only when both phrases are found; otherwise the text keeps just
        // the size span. For "Login or create an account", Login spans 0 to 5 and the other phrase
        // spans 9 to 26.
        if (createAccountStart != -1 && loginWordStart != -1) {
            sb.setSpan(CustomTypefaceSpan(context, R.font.avenir_roman), 0, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(CustomTypefaceSpan(context, R.font.avenir_heavy), loginWordStart, loginWordStart + "Login".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(CustomTypefaceSpan(context, R.font.avenir_heavy), createAccountStart, createAccountStart + "create an account".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        loginMessage.text = sb

        // The message is parsed as HTML, so any markup in it is rendered as styled text on the
        // button.
        loginCreateAccountButton.text = Html.fromHtml(StringResources.getMessage("MyAccountSignInCreateAccount"))

        shareAppButton.setOnClickListener { presenter.shareApp() }
        feedbackButton.setOnClickListener { presenter.sendFeedback() }
        acknowledgementsButton.setOnClickListener { presenter.showLicenses() }
        rateAppButton.setOnClickListener { presenter.rateApp() }

        logoutButton.setOnClickListener { logoutConfirmationDialog.show() }

        loginCreateAccountButton.setOnClickListener {
            val i = Intent(activity, LoginActivity::class.java)
            i.putExtra("web_url", appPreferences.getLoginUrl(activity))
            i.putExtra("activity_title", StringResources.getMessage("LoginNavigationBarTitle"))
            // After LoginActivity finishes, onResume runs again and updateAccountOptions redraws
            // the rows for the new login state.
            startActivityForResult(i, 1)
        }

        // Every contact action of the view is forwarded unchanged to the matching presenter
        // method.
        talkToUsView.setAppResourcesParser(appResources)
        talkToUsView.setListener(object : TalkToUsView.Listener {
            override fun sendEmail() {
                presenter.sendEmail()
            }
            override fun launchMessenger() {
                presenter.launchMessenger()
            }
            override fun openFacebook() {
                presenter.openFacebook()
            }
            override fun openInstagram() {
                presenter.openInstagram()
            }
            override fun callSupport() {
                presenter.callSupport()
            }
            override fun openPinterest() {
                presenter.openPinterest()
            }
        })
    }

    /**
     * Appends one row per link the presenter returns and never clears the container, so it should
     * run once per created view.
     */
    private fun addInfoLinks() {
        val infoLinks = presenter.getInfoLinks()
        for (link in infoLinks) {
            // The parent is passed only for layout params (attachToRoot false); the row is
            // attached by addView below.
            val layout = layoutInflater.inflate(R.layout.row_info_link, infoLinkContainer, false) as LinearLayout
            val linkText = layout.findViewById<TextView>(R.id.linkText)!!
            linkText.text = link.name
            layout.findViewById<TextView>(R.id.linkText)!!
                .setOnClickListener { presenter.openUrl(link.url, link.name) }
            infoLinkContainer.addView(layout)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Appends an icon-and-title row that runs listener on click; callers clear the target layout
     * first so rows are not duplicated.
     */
    private fun addOptionRow(layout: LinearLayout, drawable: Int, title: String, listener: View.OnClickListener) {
        val row = layoutInflater.inflate(R.layout.row_account_option, layout, false) as LinearLayout
        row.findViewById<ImageView>(R.id.optionIcon)!!.setImageResource(drawable)
        row.findViewById<TextView>(R.id.optionTitle)!!.text = title
        row.setOnClickListener(listener)
        layout.addView(row)
    }

    private fun createRecentOrderView(presenter: AccountMenuNavigator,
                                      container: View, recentOrder: RecentOrderResponse): View {

        // requireContext throws when detached, which is why loadRecentOrders checks context before
        // calling this.
        val mContext = requireContext()
        val statusView = RecentOrderCard(mContext)
        statusView.bindOrder(presenter, container, recentOrder)
        return statusView
    }

    /**
     * A null error is treated as a server error. NETWORK_UNAVAILABLE resolves the
     * "NetworkUnavailable" message and SERVER_ERROR resolves "SomethingIsWrongMessage"; any other
     * type returns without opening a page.
     */
    private fun showErrorMessage(error: Resource.ErrorType?) {
        val errorTitle: String
        when (error ?: Resource.ErrorType.SERVER_ERROR) {
            Resource.ErrorType.NETWORK_UNAVAILABLE -> {
                errorTitle = "NetworkUnavailable"
                Timber.e("No internet")
            }
            Resource.ErrorType.SERVER_ERROR -> {
                errorTitle = "SomethingIsWrongMessage"
                Timber.e("Server problem")
            }
            else -> return
        }

        openFlybuysErrorPage(StringResources.getMessage(errorTitle))
    }

    private fun openFlybuysErrorPage(errorTitle: String) {
        // The error fragment gets the resolved message, the navigation title and the "flybuys"
        // tag, and no third argument.
        navigator.startFragment(ErrorFragment.newInstance(errorTitle, StringResources.getMessage("FlybuysNavigationBarTitle"), null, "flybuys"), true)
    }

    private fun setupFlybuysObserver() {
        // The spinner is shown on each click and hidden on the first emission of any status.
        view?.findViewById<ProgressBar?>(R.id.progress_bar_my_account)?.visibility = View.VISIBLE
        // The observer is bound to the fragment's lifecycle, not the view's, and a new one is
        // added on every click of the option.
        flybuysVm.getFlybuysInfo().observe(this@AccountFragment,
            Observer<Resource<FlybuysInfoResponse>> { resource ->
                view?.findViewById<ProgressBar?>(R.id.progress_bar_my_account)?.visibility = View.GONE

                when (resource.status) {
                    // SUCCESS with null data does nothing. Status values other than SUCCESS and
                    // ERROR are ignored, though the spinner has already been hidden.
                    Resource.Status.SUCCESS -> resource.data?.let { data ->
                        when (data.code) {
                            // Code 200 opens the barcode, 302 and 403 send the user to log in, and
                            // any other code is shown as a server error.
                            200 -> presenter.openFlybuys(data.barCode)
                            302, 403 -> {
                                startLoginActivity()
                            }
                            else -> {
                                Timber.e(resource.error)
                                showErrorMessage(Resource.ErrorType.SERVER_ERROR)
                            }
                        }
                    }
                    Resource.Status.ERROR -> {
                        Timber.e(resource.error)
                        showErrorMessage(resource.errorType)
                    }
                    else -> {
                    }
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    override fun setupToolbar(toolbar: Toolbar?, titleView: ToolbarTitleView?) {
        val toolbarTitle = titleView?.title
        toolbarTitle?.text = StringResources.getMessage("AccountNavigationBarTitle")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Fetched before inflation so it exists by the time onResume builds rows whose clicks use
        // it.
        flybuysVm = ViewModelProvider(this).get(FlybuysViewModel::class.java)

        return inflater.inflate(R.layout.fragment_content_account, container, false)
    }

    protected override fun getPageTitle(): String
        = title

    /**
     * Added only when the remote flag is on; called between the returns and payment-method rows,
     * which fixes its position in the logged-in list.
     */
    private fun addRewardsOption() {
        if (RemoteConfigUtil.getInstance().isRewardsMyAccountEnabled()) {
            addOptionRow(myAccountOptions, R.drawable.rewards_ic, StringResources.getMessage("MyAccountRewards"), View.OnClickListener { presenter.openShopPlus() })
        }
    }

    private fun loadRecentOrders() {
        // With the feature off, any earlier card is removed and the whole section is hidden.
        if (!RemoteConfigUtil.getInstance().isRecentOrderStatusEnabled()) {
            recentOrderContainer?.removeAllViews()
            recentOrderConstraintLayout?.visibility = View.GONE
            return
        }
        val targetToken = appPreferences.getTargetToken()
        // The stored token is inserted into the query text as is, giving for example
        // "targetToken=abc".
        val urlParameters = String.format("targetToken=%s", targetToken)
        recentOrderConstraintLayout?.visibility = View.VISIBLE
        orderStatus_progress?.visibility = View.VISIBLE
        // The application context is captured now, so the 403 logout below still works if the
        // fragment has detached by the time the callback runs.
        val appContext = requireContext().applicationContext
        // The call is asynchronous; on Android, Retrofit runs these callbacks on the main thread,
        // which is why they may touch views directly.
        targetService.getRecentOrder(urlParameters).enqueue(object : Callback<RecentOrderResponse> {
            override fun onFailure(call: Call<RecentOrderResponse>, t: Throwable) {
                Timber.e(t)
                orderStatus_progress?.visibility = View.GONE
                recentOrderContainer?.visibility = View.GONE
            }

            override fun onResponse(call: Call<RecentOrderResponse>, response: Response<RecentOrderResponse>) {
                if (!response.isSuccessful) {
                    // A 403 logs the user out; every unsuccessful response hides the progress bar
                    // and the container.
                    if (response.code() == 403)
                        UserService.getInstance(appContext).logout()
                    orderStatus_progress?.visibility = View.GONE
                    recentOrderContainer?.visibility = View.GONE
                } else {
                    orderStatus_progress?.visibility = View.GONE
                    recentOrderContainer?.removeAllViews()
                    // With an empty body, the spinner and old card are already cleared, but the
                    // container's visibility is left as it was.
                    if (response.body() == null)
                        return
                    val recentOrder = response.body()
                    // A null code means there is no order to show.
                    if (recentOrder!!.code == null) {
                        recentOrderContainer?.visibility = View.GONE
                    } else if (context != null) {
                        recentOrderContainer?.visibility = View.VISIBLE
                        recentOrderContainer?.addView(createRecentOrderView(presenter, recentOrderContainer!!, recentOrder))
                    } else {
                        recentOrderContainer?.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Clears and rebuilds the option rows. Logged in: personal details, orders, returns (flag),
     * rewards (flag), payment methods, address book, notifications, then the view-model option
     * (flag). Logged out: returns (flag) and notifications only.
     */
    private fun updateAccountOptions(userService: UserService) {
        myAccountOptions.removeAllViews()
        if (userService.isLoggedIn) {
            if (!AppUtils.isRunningUnderTest()) {
                // Skipped under test, which is the only case where UserService is not asked to
                // fetch customer info here.
                userService.fetchCustomerInfo()
            }
            addOptionRow(myAccountOptions, R.drawable.preferences_ic, StringResources.getMessage("MyAccountPersonalDetails"), View.OnClickListener { presenter.openPersonalDetails() })
            addOptionRow(myAccountOptions, R.drawable.order_history_generic, StringResources.getMessage("MyAccountMyOrders"), View.OnClickListener { presenter.openOrderHistory() })
            if (RemoteConfigUtil.getInstance().isMyAccountReturnsEnabled()){
                addOptionRow(myAccountOptions, R.drawable.my_account_returns_icon, StringResources.getMessage("ReturnsText"), View.OnClickListener { presenter.openReturns() })
            }
            addRewardsOption()
            addOptionRow(myAccountOptions, R.drawable.my_account_payment_methods, StringResources.getMessage("MyAccountPaymentMethods"), View.OnClickListener { presenter.openPaymentMethods() })
            addOptionRow(myAccountOptions, R.drawable.ic_location_small, StringResources.getMessage("MyAccountAddressBook"), View.OnClickListener { presenter.openAddressBook() })
            addOptionRow(myAccountOptions, R.drawable.unfi_ic_push_notifications, StringResources.getMessage("MyAccountNotificationSettings"), View.OnClickListener { presenter.openNotifications() })
            if (RemoteConfigUtil.getInstance().isMyAccountFlybuysEnabled()) {
                addOptionRow(myAccountOptions, R.drawable.flybuys_small, StringResources.getMessage("MyAccountFlybuys"), View.OnClickListener { setupFlybuysObserver() })
            }
            greetingHeader.visibility = View.VISIBLE
            logoutButton.visibility = View.VISIBLE

            // Built from whatever customerInfo holds when this line runs.
            greetingHeader.text = "Hi " + userService.customerInfo.firstName
            // The recent order loads only in the logged-in branch; the else branch clears and
            // hides that section instead.
            loadRecentOrders()
            loginPrompt.visibility = View.GONE
        } else {
            loginPrompt.visibility = View.VISIBLE
            greetingHeader.visibility = View.GONE
            logoutButton.visibility = View.GONE
            recentOrderContainer?.removeAllViews()
            recentOrderConstraintLayout?.visibility = View.GONE
            if (RemoteConfigUtil.getInstance().isMyAccountReturnsEnabled()){
                addOptionRow(myAccountOptions, R.drawable.my_account_returns_icon, StringResources.getMessage("ReturnsText"), View.OnClickListener { presenter.openReturns() })
            }
            addOptionRow(myAccountOptions, R.drawable.unfi_ic_push_notifications, StringResources.getMessage("MyAccountNotificationSettings"), View.OnClickListener { presenter.openNotifications() })
        }
    }

    /**
     * Builds the same intent as the login button in setupViews, with request code 1; onResume then
     * refreshes the rows when the user returns.
     */
    private fun startLoginActivity() {
        val i = Intent(activity, LoginActivity::class.java)
        i.putExtra("web_url", appPreferences.getLoginUrl(activity))
        i.putExtra("activity_title", StringResources.getMessage("LoginNavigationBarTitle"))
        startActivityForResult(i, 1)
    }
}
