/*
 * Shows an error screen built from up to four strings passed as fragment arguments. newInstance
 * trims each non-null value and puts it in a Bundle. onCreate reads the values back into fields.
 * setupToolbar then shows title, and setupContent passes errorTitle and errorMessage to
 * setActionRow.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.quarator.android.target.views.ToolbarTitleView

class ErrorFragment : ToolbarFragment()  {

    companion object {
        fun newInstance(errorMessage: String?, title: String?, errorTitle: String?, screen: String?): ErrorFragment {
            val fragment = ErrorFragment()
            val args = Bundle()
            // Null inputs are left out of the Bundle, so onCreate reads null for them.
            errorMessage?.let { args.putString("errorMessage", it.trim()) }
            title?.let { args.putString("title", it.trim()) }
            errorTitle?.let { args.putString("errorTitle", it.trim()) }
            screen?.let { args.putString("screen", it.trim()) }
            fragment.arguments = args
            return fragment
        }
    }

    private var errorMessage: String? = null
    private var title: String? = null
    private var errorTitle: String? = null
    private var screen: String = "Unknown"
    override fun getPageTitle(): String = "Unknown"

    override fun setupToolbar(toolbar: Toolbar?, view: ToolbarTitleView?) {
        view?.getTitle()?.text = title
    }

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131558489, container, false)
    }

    override fun setupContent() {
        setActionRow(errorTitle, errorMessage, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        errorMessage = arguments?.getString("errorMessage")
        title = arguments?.getString("title")
        errorTitle = arguments?.getString("errorTitle")
        // If no "screen" argument was given, the field keeps its default of "Unknown".
        screen = arguments?.getString("screen") ?: screen
    }
}
