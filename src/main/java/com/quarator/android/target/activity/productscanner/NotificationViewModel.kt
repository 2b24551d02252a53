/*
 * Exposes stored notifications and an unread count from a Koin-injected NotificationRepository,
 * and turns user actions into repository writes. Both the list and the count are taken from the
 * repository once, when the view model is built. Each action copies the notification with one flag
 * changed and hands the copy to update.
 */
package com.quarator.android.target.activity.productscanner

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quarator.android.target.data.repo.NotificationRepository
import com.quarator.android.target.domain.Notification
import com.quarator.android.target.support.LazyValue
import org.koin.core.KoinComponent
import org.koin.core.inject

class NotificationViewModel(app: Application) : AndroidViewModel(app), KoinComponent {

    private val repository: NotificationRepository by inject()

    val deleteRequest = MutableLiveData<LazyValue<Notification>>()
    val notificationList = repository.getNotifications()
    val unreadCount = repository.getUnreadCount()

    init {
        // The shop's current notifications are merged into the stored ones.
        repository.refresh()
    }

    fun markAllRead() {
        repository.markAllAsRead()
    }


    fun markAsRead(notification: Notification) {
        repository.update(notification.copy(read = true))
    }

    /**
     * Archiving only sets deleted on a copy and stores it; nothing is removed here.
     */
    fun archive(notification: Notification) {
        repository.update(notification.copy(deleted = true))
    }

    fun toggleRead(notification: Notification) {
        repository.update(notification.copy(read = !notification.read))
    }

}
