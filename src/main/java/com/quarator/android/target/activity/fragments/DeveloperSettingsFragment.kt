/*
 * Lets a developer choose or type the API and web hosts the app uses and write them to
 * appPreferences. onViewCreated fills two edit fields from the current preferences and lists the
 * preset endpoints. Tapping a preset only copies its hosts into those fields. The commit button
 * saves both fields, asks for a restart and leaves the screen. Two more buttons show the Firebase
 * instance ID in a dialog and open LoginStateDebugFragment.
 */
package com.quarator.android.target.activity.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.iid.FirebaseInstanceId
import com.quarator.android.target.R
import com.quarator.android.target.views.ToolbarTitleView

class DeveloperSettingsFragment : BaseToolbarFragment() {

    override fun getPageTitle() = "Developer Settings"



    override fun setupToolbar(toolbar: Toolbar?, view: ToolbarTitleView?) {

        view?.getTitle()?.setText("Developer Settings");

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_developer_settings, container, false)
    }

    /**
     * One preset: the label shown in the list, plus the API host and web host it fills in.
     */
    data class Endpoint(val name: String, val apiHost: String, val webHost: String)


    /**
     * Presets appear in the list in this order, and each row index matches a position here.
     */
    private val endpoints = listOf<Endpoint>(
        Endpoint("AWS QAT1", "https://qat1.api.retailer.example", "https://qat1.retailer.example"),
        Endpoint("AWS QAT2", "https://qat2.app.retailer.example", "https://qat2.retailer.example"),
        Endpoint("AWS QAT3", "https://qat3.app.retailer.example", "https://qat3.retailer.example"),
        Endpoint("AWS QAT4", "https://qat4.app.retailer.example", "https://qat4.retailer.example"),
        Endpoint("AWS QAT5", "https://qat5.app.retailer.example", "https://qat5.retailer.example"),
        Endpoint("AWS QAT6", "https://qat6.app.retailer.example", "https://qat6.retailer.example"),
        Endpoint("AWS QAT7", "https://qat7.app.retailer.example", "https://qat7.retailer.example"),
        Endpoint("AWS QAT8", "https://qat8.app.retailer.example", "https://qat8.retailer.example"),
        Endpoint("QAT", "https://qat.app.retailer.example", "https://qat.retailer.example"),
        Endpoint("UAT", "https://uat.app.retailer.example", "https://uat.retailer.example"),
        Endpoint("FE-UAT", "https://orig.uat.app.retailer.example", "https://fe-uat.retailer.example"),
        Endpoint("Staging", "https://staging.app.retailer.example", "https://staging.retailer.example"),
        Endpoint("Preprod", "https://preprod-app.retailer.example", "https://preprod-www.retailer.example"),
        Endpoint("Production", "https://app.retailer.example", "https://www.retailer.example")
    )

    /**
     * Stores the field text exactly as typed, so an empty field stores an empty string.
     */
    private fun saveApiHost() {
        val edit =  requireView().findViewById<EditText>(R.id.edit_api_host)
        val apiHost = edit.text.toString()
        appPreferences.endpoint = apiHost
    }

    /**
     * Reads the web host field the same way as saveApiHost and stores it through a separate
     * setter.
     */
    private fun saveWebHost() {
        val edit =  requireView().findViewById<EditText>(R.id.edit_web_host)
        val webHost = edit.text.toString()
        appPreferences.setEndpointWeb(webHost)
    }

    /**
     * Declared inner so that row clicks can reach the fragment's requireView() and its edit
     * fields.
     */
    inner class EndpointAdapter(private val endpoints : List<Endpoint>) : RecyclerView.Adapter<EndpointAdapter.EndpointViewHolder>() {

        inner class EndpointViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)


        override fun onBindViewHolder(holder: EndpointViewHolder, position: Int) {
            /**
             * Each row is labelled only with the preset name; the hosts stay hidden until it is
             * tapped.
             */
            holder.textView.setText(endpoints[position].name)
            holder.textView.setTextColor(Color.BLACK)
            /**
             * The click only rewrites the two edit fields, and nothing is saved until commit is
             * pressed; the position is the one captured when the row was bound.
             */
            holder.textView.setOnClickListener(View.OnClickListener {
                requireView().findViewById<EditText>(R.id.edit_api_host).setText(
                    SpannableStringBuilder(
                        endpoints[position].apiHost
                    )
                )
                requireView().findViewById<EditText>(R.id.edit_web_host).setText(
                    SpannableStringBuilder(
                        endpoints[position].webHost
                    )
                )
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EndpointViewHolder {
            // The cast works because the root of android.R.layout.simple_list_item_1 is a
            // TextView.
            return EndpointViewHolder(LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)
        }


        override fun getItemCount(): Int {
            return endpoints.size
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pre-fills the fields from appUrl and webEndpoint, which are not the same properties the
        // save methods write.
        requireView().findViewById<EditText>(R.id.edit_api_host).setText(appPreferences.appUrl)
        requireView().findViewById<EditText>(R.id.edit_web_host).setText(appPreferences.webEndpoint)

        // The layout manager and adapter are set together so the preset list shows as a vertical
        // list.
        requireView().findViewById<RecyclerView>(R.id.list_endpoints).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.list_endpoints).adapter = EndpointAdapter(endpoints)


        val appIdsButton = requireView().findViewById<Button>(R.id.btn_appIds)
        appIdsButton.setOnClickListener(View.OnClickListener {
            // Reads the Firebase instance ID when the button is tapped and shows it in a dialog.
            val dlgAlert = AlertDialog.Builder(requireContext(), R.style.DialogTheme)
            dlgAlert.setMessage("Firebase Instance ID: ${FirebaseInstanceId.getInstance().id}")

            dlgAlert.show()
        })


        val loginStateButton = requireView().findViewById<Button>(R.id.btn_loginState)
        loginStateButton.setOnClickListener(View.OnClickListener {

            navigator.openFragment(LoginStateDebugFragment())
        })


        // Saves both hosts first, then shows the restart toast, then goes back, so the values are
        // already stored when the screen closes.
        val commit = requireView().findViewById<Button>(R.id.config_commit)
        commit.setOnClickListener(View.OnClickListener {

            saveApiHost()
            saveWebHost()
            Toast.makeText(activity, "Saved, please restart app", Toast.LENGTH_LONG).show()
            activity?.onBackPressed()
        })

    }

}
