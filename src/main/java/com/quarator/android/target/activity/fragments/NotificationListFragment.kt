/*
 * Shows the notifications from an activity-scoped view model in a list, with a text shown instead
 * when the list is empty. onCreate gets the view model and a URL interceptor chain, onCreateView
 * inflates the binding, and onViewCreated wires the adapter and the observers for the list, delete
 * requests and unread count. The adapter calls back here to open a notification (tracking it,
 * marking it read, routing its link) or to show an options sheet. Confirming a dialog calls
 * archive or markAllRead on the view model. The binding is cleared in onDestroyView, so every view
 * access goes through safe calls.
 */
package com.quarator.android.target.activity.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.quarator.android.target.R
import com.quarator.android.target.adapters.NotificationsAdapter
import com.quarator.android.target.activity.productscanner.NotificationViewModel as NotificationsViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.databinding.RecyclerListBinding
import com.quarator.android.target.domain.Notification
import com.quarator.android.target.support.LazyValue
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.ToolbarTitleView
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain

class NotificationListFragment : BaseToolbarFragment(), NotificationsAdapter.NotificationListener {
    /**
     * Returned by getPageTitle. The toolbar text set in setupToolbar comes from StringResources
     * instead.
     */
    private val screenTitle = "Product List"

    private lateinit var notificationViewModel: NotificationsViewModel
    /**
     * Replaced on every options tap, so it only refers to the most recent sheet.
     */
    private lateinit var notificationOptionsBottomSheet: NotificationDetailSheet
    private lateinit var notificationListAdapter: NotificationsAdapter
    /**
     * Assigned only inside context?.let in onCreate. onNotificationOpen reads it, so it must be
     * set before any notification is opened.
     */
    private lateinit var notificationInterceptor: UrlInterceptorChain

    /**
     * Non-null only between onCreateView and onDestroyView. Observers and click handlers use safe
     * calls on it for that reason.
     */
    private var binding: RecyclerListBinding? = null

    /**
     * Both cancel listeners hold no state, so a single object instance serves every dialog.
     */
    private object CancelDialogListener: DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.cancel()
        }
    }

    private object CancelAllDialogListener: DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.cancel()
        }
    }

    private fun showDeleteDialog(notification: Notification) {
        // The confirming "Yes" action sits on the negative button (button2) and "No" on the
        // positive one. styleDialogButtons therefore bolds the confirm choice.
        val dialog = AlertDialog.Builder(requireContext()).setMessage(resources.getString(R.string.NotificationListDeleteTitle))
            .setNegativeButton(resources.getString(R.string.NotificationListDeleteYes), object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, which:Int) {
                    notificationViewModel.archive(notification)
                    dialogInterface.dismiss()

                }
            })
            .setPositiveButton(resources.getString(R.string.NotificationListDeleteNo), CancelDialogListener)
            .show()

        // Styling runs after show(), because the dialog's message and button views are created
        // when it is shown. Before that, findViewById would find nothing.
        styleDialogButtons(dialog)
    }

    private fun showMarkAllSeenDialog() {
        val dialog = AlertDialog.Builder(requireContext()).setMessage(resources.getString(R.string.NotificationListMarkAllSeenTitle))
            .setNegativeButton(resources.getString(R.string.NotificationListMarkAllSeenYes), object: DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, which: Int) {
                    // Marks every notification read through the view model. The list and
                    // unread-count observers then refresh the screen.
                    notificationViewModel.markAllRead()
                    dialogInterface.dismiss()
                }
            })
            .setPositiveButton(resources.getString(R.string.NotificationListMarkAllSeenNo), CancelAllDialogListener)
            .show()

        styleDialogButtons(dialog)
    }

    /**
     * The message and button1 get the regular font, and button2 gets bold. All three are set to
     * 16sp. Both buttons use TargetRed and the message uses darkGrayFont. A view that is not found
     * is skipped.
     */
    private fun styleDialogButtons(dialog: AlertDialog) {
        val proximaNovaRegular: Typeface? = ResourcesCompat.getFont(requireContext(), R.font.proxima_nova_regular);
        val proximaNovaBold: Typeface? = ResourcesCompat.getFont(requireContext(), R.font.proxima_nova_bold);

        val messageText = dialog.findViewById<TextView>(android.R.id.message)
        // button1 is the positive ("No") button and button2 the negative ("Yes") button in both
        // dialogs.
        val buttonPositive = dialog.findViewById<TextView>(android.R.id.button1)
        val buttonNegative = dialog.findViewById<TextView>(android.R.id.button2)

        if(messageText != null) {
            messageText?.typeface = proximaNovaRegular
            messageText?.setTextSize(16f)
            messageText?.setTextColor(messageText.resources.getColor(R.color.darkGrayFont, null))
        }

        if(buttonPositive != null) {
            buttonPositive?.typeface = proximaNovaRegular
            buttonPositive?.setTextSize(16f)
            buttonPositive?.setTextColor(buttonPositive.resources.getColor(R.color.TargetRed, null))
        }

        if(buttonNegative != null){
            buttonNegative?.typeface = proximaNovaBold
            buttonNegative?.setTextSize(16f)
            buttonNegative?.setTextColor(buttonNegative.resources.getColor(R.color.TargetRed, null))
        }
    }

    override protected fun setupToolbar(toolbar: androidx.appcompat.widget.Toolbar?, view: ToolbarTitleView?) {
        view?.title?.text = StringResources.getMessage("NotificationNavigationBarTitle")

        // Installs the toolbar as the support action bar, then clears its title so that only the
        // custom title view shows text. The host activity must be an AppCompatActivity for the
        // cast to succeed.
        toolbar?.let {
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            it.title = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so anything else that fetches it from the same activity shares
        // this instance and its LiveData.
        notificationViewModel = ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(NotificationsViewModel::class.java)
        context?.let {
            notificationInterceptor = UrlInterceptorChain.createForSearch(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = RecyclerListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter receives the view lifecycle owner and this fragment as its
        // NotificationListener, so opens and option taps route to the callbacks below.
        notificationListAdapter = NotificationsAdapter(requireContext(), viewLifecycleOwner, this)

        binding?.itemList?.apply {
            val layoutManager: LinearLayoutManager =
                LinearLayoutManager(context)

            val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            // The !! throws if the divider drawable cannot be loaded.
            dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.list_divider_padded)!!
            )

            setLayoutManager(layoutManager)
            setAdapter(notificationListAdapter)
            addItemDecoration(dividerItemDecoration)
        }

        notificationViewModel.notificationList.observe(viewLifecycleOwner, object : Observer<List<Notification>> {
            override fun onChanged(list: List<Notification>) {
                // toList() passes the adapter a separate copy rather than the list object held by
                // the LiveData.
                notificationListAdapter.updateNotifications(list.toList())
                // An empty list swaps the recycler for titleText, which acts as the empty-state
                // message. Any items swap them back.
                if(list.isEmpty()) {
                    binding?.titleText?.setVisibility(View.VISIBLE)
                    binding?.itemList?.setVisibility(View.GONE)
                } else {
                    binding?.titleText?.setVisibility(View.GONE)
                    binding?.itemList?.setVisibility(View.VISIBLE)
                }
            }
        })

        notificationViewModel.deleteRequest.observe(viewLifecycleOwner, object : Observer<LazyValue<Notification>> {
            override fun onChanged(event: LazyValue<Notification>) {
                // The delete dialog opens only when takeValue() yields a non-null notification.
                event.takeValue()?.let {
                    showDeleteDialog(it)
                }
            }
        })

        // subtitleText works as the "mark all as seen" control. The tap is tracked before the
        // confirmation dialog appears.
        binding?.subtitleText?.setOnClickListener( object : View.OnClickListener {
            override fun onClick(view: View) {
                EventTracker.trackEvent(
                    context,
                    "Notification_Mark_all_as_Seen_Click",
                    "NotificationList"
                )
                showMarkAllSeenDialog()
            }
        })

        notificationViewModel.unreadCount.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(unreadCount: Int) {
                // The control is visible only for a positive count. For example, 3 shows it, while
                // 0 hides it.
                if (unreadCount > 0) {
                    binding?.subtitleText?.setVisibility(View.VISIBLE)
                } else {
                    binding?.subtitleText?.setVisibility(View.GONE)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is destroyed, while the fragment itself may stay
        // alive.
        binding = null
    }

    // region Notification Callbacks

    override fun onNotificationOpen(notification: Notification) {
        // Logs the click together with the notification's id.
        EventTracker.trackEvent(context, "Notifications_Message_Click", "NotificationList", "Notification Messsage ID", notification.id)

        // Marks the notification read before following its link. A notification with no linkUrl is
        // only marked read.
        notificationViewModel.markAsRead(notification)

        notification.linkUrl?.let {
            // The URL goes through the search interceptor chain, which decides how to handle it
            // using this fragment's navigator.
            notificationInterceptor.intercept(context, navigator, WebUrl(it))
        }
    }

    override fun onNotificationOptions(notification: Notification) {
        // A new sheet is built for every tap. Its notification is assigned before show() so the
        // sheet has it when displayed.
        notificationOptionsBottomSheet = NotificationDetailSheet()
        notificationOptionsBottomSheet.notification = notification
        notificationOptionsBottomSheet.show(requireActivity().supportFragmentManager, "bottomSheet_notification_options")
    }

    // endregion

    override fun getPageTitle(): String {
        return screenTitle
    }
}
