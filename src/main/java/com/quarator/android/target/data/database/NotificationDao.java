/*
 * Declares the notification storage operations: plain list reads and writes, a bulk read mark, and
 * two LiveData queries for the unread count and the non-deleted notifications.
 */
package com.quarator.android.target.data.database;

import androidx.lifecycle.LiveData;

import com.quarator.android.target.domain.Notification;

import java.util.List;

public interface NotificationDao {

    List<Notification> getAll();

    void insertAll(List<Notification> notifications);

    // Updates the stored notification with the same id.
    void update(Notification notification);

    LiveData<Integer> getUnreadCount();

    LiveData<List<Notification>> getNotDeleted();

    void deleteAll();

    void markAllAsRead();
}
