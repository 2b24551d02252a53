/*
 * A bottom sheet that offers two actions on one notification: flip its read state, or ask for it
 * to be deleted. The caller must set notification before the sheet is shown. onCreateView inflates
 * the layout and takes the notifications view model from the activity. onViewCreated then labels
 * the toggle and wires both buttons. Each click logs an analytics event, hands the notification to
 * the view model, and then dismisses the sheet.
 */
package com.quarator.android.target.activity.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quarator.android.target.R
import com.quarator.android.target.activity.productscanner.NotificationViewModel as NotificationsViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.databinding.TwoTextLabelBinding as BottomSheetNotificationOptionsBinding
import com.quarator.android.target.domain.Notification
import com.quarator.android.target.support.LazyValue

class NotificationDetailSheet: BottomSheetDialogFragment() {
    private lateinit var binding: BottomSheetNotificationOptionsBinding
    /**
     * Assigned before the sheet is shown; onViewCreated and both click handlers read it. A sheet
     * rebuilt by the fragment manager has none and closes.
     */
    lateinit var notification: Notification
    private lateinit var notificationViewModel: NotificationsViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is built with the app's bottom sheet theme overlay rather than the default
        // dialog theme.
        return BottomSheetDialog(requireContext(), R.style.ThemeOverlay_App_BottomSheetDialog)
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = BottomSheetNotificationOptionsBinding.inflate(inflater, container, false)
        val parentActivity = requireActivity()
        // The view model is scoped to the activity, not to this sheet, so changes made through it
        // outlive the dismissed sheet and reach other holders in the same activity.
        notificationViewModel = ViewModelProvider(
                parentActivity,
                ViewModelProvider.AndroidViewModelFactory(parentActivity.application)
        ).get(NotificationsViewModel::class.java)
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here matters because every line below reads notification, which would throw if
        // it were never assigned.
        if (!::notification.isInitialized) {
            dismiss()
            return
        }
        // The secondary text view acts as the read toggle, and its label names the opposite state:
        // a read notification shows "mark as unread".
        val readToggleButton = binding.secondaryText
        readToggleButton.also { button ->
            button.setText(
                    button.resources.getText(
                            if (notification.read) R.string.mark_as_unread_btn
                            else R.string.mark_as_read_btn
                    )
            )
        }
        readToggleButton.setOnClickListener {
            // The event is chosen from the state before toggleRead runs, so it names the action
            // this click performs.
            if (notification.read) {
                EventTracker.trackEvent(readToggleButton.context, "Notification_Mark_Unread_Click", "NotificationList", "Notification Messsage ID", notification.id)
            } else {
                EventTracker.trackEvent(readToggleButton.context, "Notification_Mark_Read_Click", "NotificationList", "Notification Messsage ID", notification.id)
            }
            notificationViewModel.toggleRead(notification)
            dismiss()
        }

        val deleteBtn = binding.primaryText
        deleteBtn.setOnClickListener {
            EventTracker.trackEvent(deleteBtn.context, "Notification_Delete_Click", "NotificationList", "Notification Messsage ID", notification.id)
            // The sheet does not delete anything itself; it wraps the notification in a LazyValue
            // and sets it on deleteRequest for an observer to act on.
            notificationViewModel.deleteRequest.value = LazyValue(notification)
            dismiss()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
