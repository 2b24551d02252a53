/*
 * Registers three Koin singletons: a notification DAO from a Room database, a
 * NotificationViewModel, and a NotificationRepository built from those two. The repository's two
 * get() calls are matched by parameter type, so it receives these same DAO and view model
 * instances. Because of override = true, a later definition of the same type replaces these.
 */
package com.quarator.android.target.di

import android.content.Context
import androidx.room.Room
import com.quarator.android.target.data.database.NotificationDao
import com.quarator.android.target.data.database.NotificationDatabase
import com.quarator.android.target.data.repo.NotificationRepository
import com.quarator.android.target.repository.NotificationViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val databaseModule = module(override = true) {
    single { createDao(androidApplication()) }
    single { createStore() }
    single { createRepository(get(), get()) }
}

/**
 * The view model is built with its constructor as a plain singleton, so the repository and anyone
 * else asking Koin share one instance.
 */
private fun createStore(): NotificationViewModel = NotificationViewModel()

/**
 * Each call builds a new database on "notification.db" and keeps only its DAO; the single above
 * makes this run once.
 */
private fun createDao(context: Context): NotificationDao {
    return Room.databaseBuilder(
        context,
        NotificationDatabase::class.java,
        "notification.db"
    ).build().notificationDao()
}

private fun createRepository(
    notificationViewModel: NotificationViewModel,
    notificationDao: NotificationDao
): NotificationRepository {
    return NotificationRepository(notificationViewModel, notificationDao)
}
