/*
 * Builds the HTTP stack as Koin singletons, each get() matched by type. A base URL String comes
 * from AppPreferences, Moshi gets Kotlin reflection support, and ApiClientProvider supplies the
 * OkHttpClient. Retrofit combines those three, and TargetService is created from it.
 */
package com.quarator.android.target.di

import android.app.Application
import com.quarator.android.target.app.ApiClientProvider
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.support.AppPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

val networkModule = module(override = true) {
    // The endpoint is read once, at first resolution, so later changes to the preference are not
    // seen by this Retrofit.
    single { resolveBaseUrl(androidApplication(), get()) }
    single { createMoshi() }
    single { createHttpClient(androidApplication(), get()) }
    single { createRetrofit(get(), get(), get()) }
    single { createGateway(get()) }
}

private fun resolveBaseUrl(application: Application, appPreferences: AppPreferences): String {
    return appPreferences.endpoint
}

private fun createGateway(retrofit: Retrofit): TargetService = retrofit.create(TargetService::class.java)

private fun createMoshi(): Moshi = Moshi.Builder()
    .add(KotlinJsonAdapterFactory())
    .build()

private fun createHttpClient(application: Application, appPreferences: AppPreferences): OkHttpClient {
    return ApiClientProvider(application, appPreferences).createHttpClient()
}

/**
 * Retrofit.baseUrl throws IllegalArgumentException if the endpoint is not a valid HTTP URL, and
 * asLenient lets Moshi accept loosely formed JSON.
 */
private fun createRetrofit(client: OkHttpClient, baseUrl: String, moshi: Moshi): Retrofit {
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
        // callbacks on the main thread, as on a device (off a device Retrofit would use its own threads)
        .callbackExecutor { command -> android.os.Handler(android.os.Looper.getMainLooper()).post(command) }
        .build()
}
