/*
 * Runs the onboarding welcome pager and decides when to leave it for login or the main screen.
 * onCreate picks one page when the welcome screen was already seen or fine location is already
 * granted, otherwise two, and the fragments report button taps back through the listener methods.
 * Login is started for a result and, on success, advances the flow through goToNextScreen. The
 * main screen is started for a result too, so when it returns this activity finishes. pageCount is
 * the shared state that decides between opening the main screen and moving to the second page.
 */
package com.quarator.android.target.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.quarator.android.target.R
import com.quarator.android.target.activity.fragments.PermissionFragment
import com.quarator.android.target.activity.fragments.WelcomeFragment
import com.quarator.android.target.adapters.ConfigurablePagerAdapter
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.background.TargetFirebaseMessagingService
import com.quarator.android.target.location.LocationState
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.AppPreferences as Preferences
import com.quarator.android.target.support.StringResources
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import org.koin.android.ext.android.inject
import timber.log.Timber

class WelcomeActivity : AppCompatActivity(), WelcomeFragment.WelcomeListener, PermissionFragment.PermissionListener {

    private val preferencesLazy: Preferences by inject()
    private fun getPreferences() = preferencesLazy

    private lateinit var mPager: ViewPager

    /**
     * The default of 2 is overwritten in onCreate before any listener can read it.
     */
    private var pageCount = 2


    override fun onSignInClicked() {
        EventTracker.trackEvent(this, "Onboarding_login", "Welcome")
        startLoginActivity()
    }

    override fun onJoinClicked() {
        EventTracker.trackEvent(this, "Onboarding_sign_up", "Welcome")
        startLoginActivity()
    }

    override fun onMaybeLaterClicked() {
        EventTracker.trackEvent(this, "Onboarding_May_be_later", "Welcome")
        goToNextScreen()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 1 is login: only RESULT_OK moves on, and any other result leaves the user on the
        // current page. Every other request code, such as 100 from the main screen, closes this
        // activity.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                goToNextScreen()
            }
        } else {
            finish()
        }
    }

    /**
     * With one page there is nothing more to show, so the main screen opens; with two, the welcome
     * page is marked seen and the pager moves to index 1.
     */
    private fun goToNextScreen() {
        getPreferences().saveLastVisitedDate()
        if (pageCount == 1) startMainActivity()
        else {
            getPreferences().setWelcomeScreenSeen(true)
            mPager.currentItem = 1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.x_activity_welcome)

        //hide the page indicator if the user does not need to see the permission screen
        if (getPreferences().isWelcomeScreenSeen() || AppUtils.canUsePermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // INVISIBLE rather than GONE hides the single-page indicator while it still keeps its
            // space in the layout.
            pageCount = 1
            findViewById<PageIndicatorView>(R.id.pageIndicatorView).visibility = View.INVISIBLE
        } else {
            pageCount = 2
            findViewById<PageIndicatorView>(R.id.pageIndicatorView).visibility = View.VISIBLE
        }

        mPager = findViewById(R.id.pager_welcome)
        mPager.adapter = ConfigurablePagerAdapter(supportFragmentManager, pageCount)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).animationType = AnimationType.FILL

        UserService.getInstance(this)

        addPageListener()
    }


    private fun addPageListener() {
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Prevents a second observer on later drags; it is never reset, so at most one
            // observer is added for this activity.
            private var observing = false

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Only the first drag registers an observer. Any state other than Loading leaves
                // the welcome flow.
                if (state == ViewPager.SCROLL_STATE_DRAGGING && !observing) {
                    observing = true
                    // open the main screen once the location state is no longer loading
                    LocationTracker.locationState.observe(this@WelcomeActivity, Observer {
                        Timber.d("${it.value}")
                        when (it.value) {
                            LocationState.Loading -> return@Observer
                            else -> startMainActivity()
                        }
                    })
                }
            }

        })
    }

    private fun startLoginActivity() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("web_url", getPreferences().getAccountUrl(this))
        intent.putExtra("launched_from_onboarding", true)
        intent.putExtra("activity_title", StringResources.getMessage("LoginNavigationBarTitle"))
        startActivityForResult(intent, 1)
    }

    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK is added again below when a URI is present; setting the same flag twice has no
        // further effect.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = this.intent.data

        // A data URI from the intent that launched this activity is forwarded, together with the
        // push extra set to true.
        uri?.let {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = it
            intent.putExtra(TargetFirebaseMessagingService.argFromPushKey, true)
        }
        getPreferences().setWelcomeScreenSeen(true)

        LocationTracker.isLocationEnabled(this)

        // Request code 100 makes onActivityResult finish this activity when the main screen
        // returns.
        startActivityForResult(intent, 100)
    }

    /**
     * Permit only requests location and stays on this screen, while decline opens the main screen
     * at once.
     */
    override fun onPermitClicked(view: View) {
        when (view.id) {
            R.id.btn_welcome2_permit -> {
                Timber.i("user AGREED to grant Permission")
                EventTracker.trackEvent(this, "Location Screen Accepted", "Welcome")
                LocationTracker.requestLocation(this, "Welcome")
            }
            R.id.txt_welcome2_no_permit -> {
                Timber.w("user DECLINED to grant Permission")
                EventTracker.trackEvent(this, "Location Screen Rejected", "Welcome")
                startMainActivity()
            }
        }
    }
}
