/*
 * Registers one StoreLocator singleton, built on the Application that Koin was started with.
 */
package com.quarator.android.target.di

import android.app.Application
import com.quarator.android.target.stores.StoreLocator
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val messagingModule = module(override = true) {
    single { createStoreLocator(androidApplication()) }
}

private fun createStoreLocator(application: Application): StoreLocator {
    return StoreLocator(application)
}
