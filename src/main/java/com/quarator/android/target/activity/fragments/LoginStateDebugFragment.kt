/*
 * Shows the stored target token and the JSESSIONID cookie for the web endpoint, and offers a
 * button that expires that cookie. showSessionInfo reads both values and writes them into two text
 * views, using "Not found" when a value is missing. The button sets an expired cookie and then
 * calls showSessionInfo again.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quarator.android.target.R
import com.quarator.android.target.support.ShopUtils
import com.quarator.android.target.views.ToolbarTitleView

class LoginStateDebugFragment :  BaseToolbarFragment() {

    override fun getPageTitle(): String = "Developer Settings"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_login_state, container, false)
    }

    /**
     * Read once, when the fragment is constructed, so appPreferences must already work then, and
     * later changes to the endpoint are not picked up.
     */
    val webEndpoint: String = appPreferences.webEndpoint

    override fun setupToolbar(toolbar: Toolbar?, view: ToolbarTitleView?) {

        view?.getTitle()?.setText("Login State Debug");

    }

    private fun showSessionInfo() {
        val targetToken: String = appPreferences.targetToken
        // CookieManager returns null when no cookies exist for the URL, which is why the null
        // check below is needed.
        val fullCookieString = CookieManager.getInstance().getCookie(webEndpoint)
        var jsessionid : String? = null

        if (fullCookieString != null) {
            // If the cookies have no JSESSIONID key, the map lookup leaves jsessionid as null.
            jsessionid = ShopUtils.parseCookies(fullCookieString)["JSESSIONID"]
        }

        // Only an empty token counts as missing here.
        val targetTokenText: String = if (targetToken != "") {
            targetToken
        } else {
            "Not found"
        }

        val jsessionidText: String = if (jsessionid != null) {
            jsessionid
        }
        else {
            "Not found"
        }

        requireView().findViewById<TextView>(R.id.txt_token).setText(targetTokenText)
        requireView().findViewById<TextView>(R.id.txt_jsessionid).setText(jsessionidText)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showSessionInfo()

        val removeJsessionIdButton = requireView().findViewById<Button>(R.id.btn_remove_jsessionid)
        removeJsessionIdButton.setOnClickListener(View.OnClickListener {
            // Expire the session cookie for the web endpoint
            CookieManager.getInstance().setCookie(webEndpoint, "JSESSIONID=broken; Max-Age=0")
            // Reads the cookies again so the screen shows the cookie is gone.
            showSessionInfo()
        })

    }

}
