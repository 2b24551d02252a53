/*
 * Registers AppPreferences through its getInstance factory, and a FavouritesRepository built from
 * the Application plus two Koin-resolved dependencies.
 */
package com.quarator.android.target.di

import com.quarator.android.target.data.repo.FavouritesRepository
import com.quarator.android.target.support.AppPreferences
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val repositoryModule = module(override = true) {
    single { FavouritesRepository(androidApplication(), get(), get()) }
    single { AppPreferences.getInstance(androidApplication()) }
}
