/*
 * Shows the Shop+ rewards screen, built from an earnings request that is sent again on every
 * resume using the stored token. A successful reply replaces the main content frame with one of
 * two layouts. If there are no stamps it shows an onboarding layout with a greeting; otherwise it
 * shows an earnings layout with a paged, snapping stamp grid and a vertical reward list. Failed
 * replies show an error view with a retry that repeats the whole fetch. A 403 reply instead logs
 * the user out and offers no retry. The shop-now and FAQ clicks are tracked under a screen name
 * chosen by whether any stamps came back.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.adapters.RewardAdapter
import com.quarator.android.target.adapters.StampPageAdapter
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.Reward
import com.quarator.android.target.domain.ShopPlusEarning
import com.quarator.android.target.domain.Stamp
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.MetricsConstants
import com.quarator.android.target.support.ShopUtils
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.ToolbarTitleView
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.io.IOException
import java.util.Locale
import kotlin.math.floor

class TargetShopPlusFragment : ToolbarFragment() {

    /**
     * A single snap helper serves the whole fragment; each render attaches it to the stamps list
     * that was just set up.
     */
    private val snapHelper = androidx.recyclerview.widget.PagerSnapHelper()

    override fun inflateContent(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_shop_plus, container, false)
    }

    override fun setupToolbar(toolbar: Toolbar?, toolbarTitle: ToolbarTitleView?) {
        // The toolbar title and the FAQ page title use the same "MyAccountRewards" message.
        toolbarTitle?.title?.text = StringResources.getMessage("MyAccountRewards")
    }

    override fun setupContent() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than once at creation means the screen refreshes every time the
        // user returns to it.
        retrieveEarnings()
    }

    private fun retrieveEarnings() {
        // The launch is tied to the view's lifecycle, but Retrofit invokes the enqueued callback
        // outside this coroutine, so the callback makes its own isAdded checks.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // With no context the fetch is skipped silently, and no loading or error view is
            // shown.
            val context = this@TargetShopPlusFragment.context ?: return@launchWhenCreated
            val token = appPreferences.targetToken
            val params = String.format("targetToken=%s", token)
            // Retry calls retrieveEarnings again, so a retry shows the loading state and builds a
            // fresh request and callback.
            val retry = View.OnClickListener { retrieveEarnings() }

            showLoading()
            targetService.getEarnings(params).enqueue(object : Callback<ShopPlusEarning> {
                override fun onResponse(
                    call: Call<ShopPlusEarning>,
                    response: Response<ShopPlusEarning>
                ) {
                    // The reply can arrive after the fragment has been removed; returning here
                    // avoids touching its views, inflater or resources.
                    if (!isAdded) return
                    var errorText: String
                    if (response.isSuccessful) {
                        // The overlay is hidden before the body is checked, so a successful reply
                        // with a null body leaves the previous content in place.
                        hideLoadingOverlay()
                        val data = response.body()
                        if (data != null) {
                            // Clearing the frame first stops repeated resumes from stacking
                            // layouts. Because inflate gets a non-null parent, it attaches the
                            // layout and returns that parent frame, so the lookups below search
                            // inside the frame.
                            view?.findViewById<FrameLayout>(R.id.main_content_frame)?.removeAllViews()
                            // Onboarding is shown when stamps are either null or empty.
                            val onboarding = data.stamps.isNullOrEmpty()
                            if (onboarding) {
                                val onBoardingLayout = layoutInflater.inflate(R.layout.fragment_shop_plus_onboarding, view?.findViewById<FrameLayout>(R.id.main_content_frame))
                                val greetingHeader = onBoardingLayout.findViewById<TextView>(R.id.greetingHeader)!!
                                val userName = UserService.getInstance(context).customerInfo.firstName
                                // Only the first character of the name is title-cased, using the
                                // default locale: "anna" gives "Hi Anna,".
                                greetingHeader.text = "Hi "+ (userName.replaceFirstChar { it.titlecase(Locale.getDefault()) })+","
                                val greetingText = onBoardingLayout.findViewById<TextView>(R.id.greetingText)!!
                                greetingText.text = StringResources.getMessage("ShopPlusOnboardingGreetings")
                                val onboardingStampText = onBoardingLayout.findViewById<TextView>(R.id.onboarding_stamp_icon_text)!!
                                onboardingStampText.text = StringResources.getMessage("ShopPlusOnboardingStampStep")
                                val onboardingRewardText = onBoardingLayout.findViewById<TextView>(R.id.onboarding_reward_icon_text)!!
                                onboardingRewardText.text = StringResources.getMessage("ShopPlusOnboardingRewardStep")

                            } else {
                                val earningsLayout = layoutInflater.inflate(R.layout.fragment_shop_plus_earnings, view?.findViewById<FrameLayout>(R.id.main_content_frame))
                                val stampsTitle = earningsLayout.findViewById<TextView>(R.id.stamps_title)!!
                                stampsTitle.text = StringResources.getMessage("ShopPlusEarningsStampsTitle")
                                val stampsSubtitle = earningsLayout.findViewById<TextView>(R.id.stamps_subtitle)!!
                                stampsSubtitle.text = StringResources.getMessage("ShopPlusEarningsStampsSubtitle")
                                renderStamps(earningsLayout, data.stamps)
                                renderRewards(earningsLayout, data.rewards)
                                val rewardsTitle = earningsLayout.findViewById<TextView>(R.id.rewards_title)!!
                                rewardsTitle.text = StringResources.getMessage("ShopPlusEarningsRewardsTitle")
                                val rewardsSubtitle = earningsLayout.findViewById<TextView>(R.id.rewards_subtitle)!!
                                rewardsSubtitle.text = StringResources.getMessage("ShopPlusEarningsRewardsSubtitle")
                            }

                            // These views are looked up in the whole fragment view, so the
                            // listeners attach to whichever of the two layouts has them, and are
                            // skipped when neither does.
                            val shopNow = view?.findViewById<TextView>(R.id.shopNow)
                            shopNow?.setOnClickListener {
                                navigator.navigate(HomeFragment(), false)
                                // The stamps are passed along so the event is tagged as coming
                                // from the onboarding or the earnings screen.
                                trackClick(data.stamps, "Click Shopnow Rewards")
                            }
                            val faqs = view?.findViewById<TextView>(R.id.shopplus_faqs)
                            faqs?.setOnClickListener {
                                navigator.openWebPage(
                                    "${appPreferences.baseUrl}/target-shop-plus",
                                    StringResources.getMessage("MyAccountRewards")
                                )
                                trackClick(data.stamps, "Click Faqs Rewards")
                            }

                        }
                    } else {
                        Timber.e("${response.code()} ${response.message()}")
                        // A 403 logs the user out and passes a null retry listener, so no retry is
                        // offered.
                        if (response.code() == 403) {
                            val userService = UserService.getInstance(context)
                            userService.logout()
                            errorText = StringResources.getMessage("SomethingIsWrongMessage")
                            showErrorView(errorText, null, null, R.drawable.ic_empty_list)
                        } else {
                            errorText = StringResources.getMessage("SomethingIsWrongMessage")
                            showErrorView(errorText, null, retry, R.drawable.ic_empty_list)
                        }
                    }
                }

                override fun onFailure(call: Call<ShopPlusEarning>, throwable: Throwable) {
                    if (!isAdded) return
                    var errorText: String
                    // Moshi's JsonEncodingException extends IOException, so malformed JSON is
                    // reported to the application's onError while the user still sees the network
                    // message. JsonDataException is not an IOException and is reported from the
                    // other branch.
                    if (throwable is IOException) {
                        if (throwable is JsonEncodingException) {
                            (context.applicationContext as TargetApplicationInterface).onError(throwable)
                        }
                        errorText = StringResources.getMessage("NetworkUnavailable")
                    } else {
                        if (throwable is JsonDataException) {
                            (context.applicationContext as TargetApplicationInterface).onError(throwable)
                        }
                        errorText = StringResources.getMessage("SomethingIsWrongMessage")
                    }
                    showErrorView(errorText, null, retry, R.drawable.ic_empty_list)
                }
            })
        }
    }
    /**
     * Rewards are listed vertically, with one RewardAdapter item per reward.
     */
    private fun renderRewards(rootView: View, rewards: List<Reward>) {
        val rvRewards = rootView.findViewById<RecyclerView>(R.id.scrollview_rewards)!!
        // Clear existing views
        rvRewards.removeAllViews()
        // Set up RecyclerView with rewards
        rvRewards.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = RewardAdapter(rewards)
        }
    }

    private fun renderStamps(rootView: View, stamps: List<Stamp>) {
        val availableWidth = ShopUtils.getScreenWidth(activity)
        // The column count is the screen width divided by the stamp cell size in pixels, rounded
        // down. For example, 1080 px over a 240 px cell gives 4.5, which becomes 4. When the width
        // is not positive, 4 columns are used.
        val numCols: Int = if (availableWidth > 0) {
            floor((availableWidth / AppUtils.dpToPx(context, MetricsConstants.stampCellSize).toDouble())).toInt()
        } else {
            4
        }
        // This finds the first stamp that is either the active stamp or the active reward; if
        // there is none the result is -1.
        val activeIndex = stamps.indexOfFirst {
            it.stampType == "ACTIVE_STAMP" || it.stampType == "ACTIVE_REWARD"
        }
        // Kotlin integer division truncates toward zero, so -1 / 4 gives page 0. Index 9 with 4
        // columns gives page 2.
        val targetPageIndex = activeIndex / numCols

        var childViewHeight: Int
        if (availableWidth > 0) {
            val totalSpacing: Int = AppUtils.dpToPx(context, MetricsConstants.stampSpacing)
            // The height is one column's share of the width minus the spacing: 1080 / 4 = 270 px,
            // less the spacing in pixels. When the width is unknown the height is 0.
            childViewHeight = availableWidth / numCols - totalSpacing
        } else {
            childViewHeight = 0
        }

        val rvStamps = rootView.findViewById<RecyclerView>(R.id.scrollview_stamps)!!
        // Clear existing views
        rvStamps.removeAllViews()

        // Set up the horizontal RecyclerView for stamp pages
        rvStamps.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = StampPageAdapter(stamps, numCols, childViewHeight)
        }

        // Attach the snap helper
        snapHelper.attachToRecyclerView(rvStamps)

        // Scroll to the target page
        rvStamps.scrollToPosition(targetPageIndex)
    }

    /**
     * A null or empty stamp list tags the event as the onboarding screen; anything else tags it as
     * the earnings screen.
     */
    private fun trackClick(data: List<Stamp>?, action: String){
        val screenName = if (data.isNullOrEmpty()) {
            "Shop+ Onboarding screen"
        } else {
            "Shop+ Earnings screen"
        }
        EventTracker.trackEvent(context, action, "ShopPlus", "screenName",
            screenName
        )

    }

    /**
     * The page title is fixed to "Shop+" and, unlike the toolbar title, does not come from string
     * resources.
     */
    private val screenTitle = "Shop+"
    override fun getPageTitle() = screenTitle
}
