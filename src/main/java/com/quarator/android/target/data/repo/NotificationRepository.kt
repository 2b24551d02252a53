/*
 * Keeps a local notification table in step with the lists that NotificationViewModel publishes,
 * and serves screens from that table. Each list the service emits is merged on a new background
 * thread, which rewrites the table. Reads return DAO LiveData, and writes such as marking all read
 * or updating start their own threads. refresh only asks the service to fetch, so new data reaches
 * the table only through the observer set up at construction.
 */
package com.quarator.android.target.data.repo

import androidx.lifecycle.LiveData
import com.quarator.android.target.data.database.NotificationDao
import com.quarator.android.target.domain.Notification
import com.quarator.android.target.domain.NotificationResponse
import com.quarator.android.target.repository.NotificationViewModel
import org.koin.core.KoinComponent
import kotlin.concurrent.thread

class NotificationRepository(private val service: NotificationViewModel, val database: NotificationDao) :
    KoinComponent {

    init {
        // observeForever has no lifecycle owner, and nothing here removes this observer, so it
        // stays registered for as long as the service's LiveData holds it.
        service.getNotifications().observeForever { notificationResponseList ->
            // Merge the server notifications into the stored ones, keeping the local state of existing entries
            thread(start = true) {
                val oldList = database.all
                // With an empty table, every response is mapped fresh. Otherwise the table is
                // cleared and rebuilt from the server list only, so stored entries whose id is
                // missing from the response are dropped.
                val newList = if (oldList.isNotEmpty()) {
                    database.deleteAll()
                    notificationResponseList.map { response ->
                        oldList.find { old -> old.id == response.id }?.apply {
                            this.name = response.name
                            this.startTime = response.startTime
                            this.endTime = response.endTime
                            this.imageUrl = response.imageUrl
                            this.linkUrl = response.linkUrl
                        } ?: mapResponse(response)
                    }
                } else {
                    notificationResponseList.map { response -> mapResponse(response) }
                }
                database.insertAll(newList)
            }
        }
    }

    /**
     * Builds a new row from the six response fields only; anything else on Notification is left to
     * that constructor.
     */
    private fun mapResponse(response: NotificationResponse): Notification {
        return Notification(
            response.id,
            response.name,
            response.startTime,
            response.endTime,
            response.imageUrl,
            response.linkUrl
        )
    }

    /**
     * Returns the DAO's LiveData as is, so its observers see each merge once it is written.
     */
    fun getNotifications(): LiveData<List<Notification>> = database.getNotDeleted()

    /**
     * Each call starts a new thread, so the write may still be running when this returns.
     */
    fun markAllAsRead() {
        thread(start = true) {
            database.markAllAsRead()
        }
    }

    fun getUnreadCount(): LiveData<Int> = database.getUnreadCount()

    fun refresh() {
        service.fetchNotifications()
    }

    fun update(notification: Notification) {
        thread(start = true) {
            database.update(notification)
        }
    }
}
