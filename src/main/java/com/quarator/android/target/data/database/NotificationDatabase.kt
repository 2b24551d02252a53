/*
 * Room database with one table of Notification rows at schema version 1, reached through
 * notificationDao.
 */
package com.quarator.android.target.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.quarator.android.target.domain.Notification

@Database(entities = [Notification::class], version = 1)
abstract class NotificationDatabase : RoomDatabase() {
    abstract fun notificationDao(): NotificationDao
}
