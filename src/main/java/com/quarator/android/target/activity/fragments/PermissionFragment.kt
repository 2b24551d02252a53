/*
 * Shows the location permission screen, with its texts taken from a LocationScreenTexts view
 * model, and hands both of its choices to the host activity. onAttach takes the host as a
 * PermissionListener, and onCreate gets the texts from the activity-scoped view model.
 * onViewCreated sets the cutout mode, applies the inset listener, fills the views and wires the
 * clicks. The permit button and the decline text both call onPermitClicked, with the tapped view
 * as the argument.
 */
package com.quarator.android.target.activity.fragments

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.quarator.android.target.R
import com.quarator.android.target.activity.productscanner.LocationScreenTexts

class PermissionFragment : Fragment() {
    /**
     * Set in onAttach; the click handlers added in onViewCreated call it.
     */
    private lateinit var listener: PermissionListener
    private lateinit var screenTexts: LocationScreenTexts

    interface PermissionListener {
        fun onPermitClicked(view: View)
    }

    /**
     * Needs screenTexts from onCreate and the inflated view, so it is called only from
     * onViewCreated.
     */
    private fun populateViews() {
        requireView().findViewById<TextView>(R.id.txt_welcome2_title).text = screenTexts.locationTitle
        requireView().findViewById<TextView>(R.id.txt_welcome2_share_desc).let {
            it.text = screenTexts.locationBenefitsText

        }

        requireView().findViewById<Button>(R.id.btn_welcome2_permit).let {
            it.text = screenTexts.locationAgreeButtonText
        }

        requireView().findViewById<TextView>(R.id.txt_welcome2_no_permit).let {
            val dontAllowTitle = screenTexts.locationDisagreeButtonText
            val content = SpannableString(dontAllowTitle)
            // The span runs from 0 to the text's length, so the whole decline text is underlined;
            // an empty text gives an empty span.
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            it.text = content
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val lp = activity?.window?.attributes
        // Cutout mode is set only on API 28 and later and only when the activity window's
        // attributes are available.
        if (Build.VERSION.SDK_INT >= 28 && lp != null) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        val welcomeRoot = requireView().findViewById<ConstraintLayout>(R.id.welcome2_start_root)
        welcomeRoot.setOnApplyWindowInsetsListener(PermissionInsetListener)

        populateViews()

        requireView().findViewById<AppCompatButton>(R.id.btn_welcome2_permit).setOnClickListener {
            listener.onPermitClicked(it)
        }
        requireView().findViewById<AppCompatTextView>(R.id.txt_welcome2_no_permit).setOnClickListener {
            listener.onPermitClicked(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host context must implement PermissionListener. If it does not, a new
            // ClassCastException naming the activity class is thrown, and that naming step itself
            // assumes the context is an Activity.
            listener = context as PermissionListener
        } catch (e: ClassCastException) {
            throw ClassCastException((context as Activity).localClassName
                    + "must implement OnPermissionClickListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Owned by the activity, so this is the same LocationScreenTexts instance the activity
        // gets from its own ViewModelProvider.
        screenTexts = ViewModelProvider(requireActivity()).get(com.quarator.android.target.activity.productscanner.LocationScreenTexts::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_permission, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A single stateless instance, shared by every PermissionFragment.
     */
    private object PermissionInsetListener: View.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            // Sets the top padding to the negative top system window inset, so an inset of 63 px
            // gives a top padding of -63. The insets are returned unchanged for the remaining
            // views.
            v.setPadding(0,-insets.systemWindowInsetTop ,0, 0)
            return insets
        }
    }
}
