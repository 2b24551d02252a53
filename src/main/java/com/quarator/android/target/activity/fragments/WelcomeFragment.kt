/*
 * Forwards the welcome screen's three choices to the host activity. onAttach casts the host to
 * WelcomeListener. onViewCreated sets the cutout mode on API 28 and later, applies a negative top
 * inset padding to the root, and binds join, sign in and maybe later each to its own callback.
 */
package com.quarator.android.target.activity.fragments

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.quarator.android.target.R

/// Welcome screen letting the user join, sign in or continue later.
class WelcomeFragment : Fragment() {
    /// ability to communicate button clicks to parent activity.
    private lateinit var listener: WelcomeListener

    //Interface to notify host about join, sign in or maybe later selection.
    interface WelcomeListener {
        fun onJoinClicked()
        fun onSignInClicked()
        fun onMaybeLaterClicked()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cutout mode is changed only on API 28 and later and only when the window's
        // attributes exist.
        val lp = activity?.window?.attributes
        if (Build.VERSION.SDK_INT >= 28 && lp != null) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        val welcomeRoot = requireView().findViewById<ConstraintLayout>(R.id.welcome_start_root)
        welcomeRoot.setOnApplyWindowInsetsListener(WelcomeInsetListener)
        // Each control calls exactly one callback with no arguments, so the host decides what
        // follows.
        requireView().findViewById<AppCompatButton>(R.id.btn_welcome_join).setOnClickListener {
            listener.onJoinClicked()
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_welcome_signin).setOnClickListener {
            listener.onSignInClicked()
        }
        requireView().findViewById<AppCompatTextView>(R.id.btn_maybe_later).setOnClickListener {
            listener.onMaybeLaterClicked()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Fails with a ClassCastException naming the activity class when the host does not
            // implement WelcomeListener; building that message also casts the context to Activity.
            listener = context as WelcomeListener
        } catch (e: ClassCastException) {
            throw ClassCastException((context as Activity).localClassName
                    + "must implement OnStartClickListener")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A shared, stateless listener; a top inset of 48 px gives the root a top padding of -48, and
     * the insets pass on unchanged.
     */
    private object WelcomeInsetListener: View.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            v.setPadding(0,-insets.systemWindowInsetTop ,0, 0)
            return insets
        }
    }

}
