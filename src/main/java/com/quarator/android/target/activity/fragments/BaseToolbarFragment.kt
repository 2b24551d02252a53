/*
 * Every time a toolbar fragment resumes, this class resets the activity's shared main toolbar and
 * then lets the subclass fill it in. It shows or hides the toolbar, clears its logo, title and
 * subtitle, and passes the navigation flag to the activity's screen listener. It then calls
 * onDismiss on that listener and hands the toolbar and its custom title view to setupToolbar. The
 * host activity must extend AppCompatActivity and implement the screen-listener and
 * navigation-handler types, or the casting getters throw.
 */
package com.quarator.android.target.activity.fragments

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.quarator.android.target.R
import com.quarator.android.target.activity.NavigationHandler as Navigator
import com.quarator.android.target.app.ScreenListener as MainAppUi
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.data.repo.FavouritesRepository
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.views.ToolbarTitleView
import org.koin.android.ext.android.inject

abstract class BaseToolbarFragment: BaseContentFragment() {

    /**
     * Both flags are fixed at true, so subclasses change this behaviour by overriding
     * isToolbarVisible or isNavigationEnabled.
     */
    private val toolbarVisible = true
    private val navigationEnabled = true

    val repository: FavouritesRepository by inject()
    val targetService: TargetService by inject()
    val appPreferences: AppPreferences by inject()

    /**
     * Each access casts again and throws IllegalStateException from requireActivity when the
     * fragment is not attached.
     */
    val appInterface: TargetApplicationInterface
        get() = requireActivity().application as TargetApplicationInterface

    private val requireAppUi: MainAppUi
        get() = requireActivity() as MainAppUi

    val navigator: Navigator
        get() = requireActivity() as Navigator

    val parentActivity: AppCompatActivity
        get() = requireActivity() as AppCompatActivity

    open fun isNavigationEnabled(): Boolean {
        return navigationEnabled
    }

    open fun isToolbarVisible(): Boolean {
        return toolbarVisible
    }

    fun pushFragment(fragment: Fragment) {
        navigator.startFragment(fragment)
    }

    open fun showsCustomTitle(): Boolean {
        return false
    }

    fun applyNavigation(shouldApplyBackNavigation: Boolean) {
        requireAppUi.onShowChanged(shouldApplyBackNavigation)
    }

    protected abstract fun setupToolbar(toolbar: Toolbar?, toolBarTitle: ToolbarTitleView?)

    override fun onResume() {
        super.onResume()

        // Throws if the activity layout has no toolbar_main view or if that view is not a Toolbar.
        val existingBar = requireActivity().findViewById<View>(R.id.toolbar_main) as Toolbar
        existingBar.visibility = if (isToolbarVisible()) VISIBLE else GONE

        //Reset all values
        existingBar.logo = null
        // Clearing these before setupToolbar keeps values set by the previous fragment off the
        // shared toolbar.
        existingBar.title = null
        existingBar.subtitle = null
        applyNavigation(isNavigationEnabled())
        requireAppUi.onDismiss()

        // This may be null, which is why setupToolbar takes nullable parameters.
        val customTitleContainer = existingBar.findViewById<ToolbarTitleView>(R.id.toolbar_custom_title_content)
        setupToolbar(existingBar, customTitleContainer)

    }
}
