/*
 * Keeps the signed-in customer's state on the device and reacts to login and logout. A lazily
 * created singleton reads and writes customer info, basket and favourites state through
 * AppPreferences. It tells other components about changes by posting events on the default
 * EventBus. fetchCustomerInfo loads the customer from the server, stores it as JSON, restores the
 * basket when the local one is blank or empty, and then updates login tracking, the analytics user
 * id and the membership property. logout clears the same state, and handleWebLoginStatus maps a
 * status string from a web page onto one of these two paths.
 */
package com.quarator.android.target.stores

import android.content.Context
import android.util.Base64
import android.webkit.CookieManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.data.repo.FavouritesRepository
import com.quarator.android.target.domain.BasketResponse
import com.quarator.android.target.domain.CustomInfo
import com.quarator.android.target.models.Cart
import com.quarator.android.target.models.Checkout
import com.quarator.android.target.models.IntHolder
import com.quarator.android.target.models.Wishlist
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.LoginTracker
import com.quarator.android.target.support.RemoteConfigUtil
import com.squareup.moshi.Moshi
import de.greenrobot.event.EventBus
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The repository, API service and preferences are injected lazily by Koin on first use, so Koin
 * must be started before any of those members is touched.
 */
class UserService private constructor(private val appContext: Context, private val userIdentity: LoginTracker, private val analytics: FirebaseAnalytics) : KoinComponent {

    private val favouritesRepository: FavouritesRepository by inject()
    private val apiService: TargetService by inject()
    private val sharedPreferences: AppPreferences by inject()

    companion object {
        private var instance: UserService? = null

        // The first context passed creates the instance, and every later call returns it
        // regardless of the context given; the application context must implement
        // TargetApplicationInterface or the cast throws.
        fun getInstance(context: Context): UserService {
            if (instance == null) {
                instance = UserService(context, (context.applicationContext as TargetApplicationInterface).getLoginTracker(), FirebaseAnalytics.getInstance(context))
            }
            return instance!!
        }
    }

    val firebaseInstanceId: String
        get() = sharedPreferences.firebaseInstanceId

    /**
     * Parsed again from the stored JSON on each read; a null parse result or any exception gives a
     * default CustomInfo, so callers never get null.
     */
    val customerInfo: CustomInfo
        get() {
            try {
                val customerInfoJson = sharedPreferences.getCustomerInfo()
                val moshi = get<Moshi>()
                return moshi.adapter(CustomInfo::class.java)!!.lenient().fromJson(customerInfoJson) ?: CustomInfo()
            } catch (e: Exception) {
                return CustomInfo()
            }
        }

    /**
     * Login state rests only on whether customer info is stored, not on whether it parses;
     * fetchCustomerInfo stores it and resetPreferences clears it.
     */
    val isLoggedIn: Boolean
        get() = sharedPreferences.getCustomerInfo() != null

    private fun clearCookies() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * The count is zeroed and IntHolder(0) is posted right away, while the repository clear runs
     * on a background thread only when favourites are enabled in remote config and were marked
     * synced; the flag is then reset so the clear is not repeated.
     */
    private fun clearCartState() {
        sharedPreferences.setFavouritesItemCount(0)
        EventBus.getDefault().post(IntHolder(0))

        if (RemoteConfigUtil.getInstance().isFavouriteButtonEnabled()) {
            thread {
                if (sharedPreferences.isFavouritesSynced()) {
                    favouritesRepository.clear()
                    sharedPreferences.setFavouritesSynced(false)
                }
            }
        }
    }

    private fun resetPreferences() {
        sharedPreferences.clearCustomerInfo()
    }

    /**
     * Posts a basket with a blank id and zero units and stores the same empty pair, which is the
     * state fetchCustomerInfo checks before restoring the server basket.
     */
    fun clearBasket() {
        val response = BasketResponse()
        response.setBasketId("")
        response.totalUnitQty = 0

        EventBus.getDefault().post(response)
        sharedPreferences.saveBasket("", 0)
    }

    /**
     * updateUserIdentity(false) tracks nothing, while the Firebase user id becomes the logged-out
     * marker and the membership property becomes false.
     */
    fun logout() {
        Timber.d("User logout")

        resetPreferences()
        clearCookies()
        clearCartState()
        clearBasket()

        EventBus.getDefault().post(Checkout())

        updateUserIdentity(false)
        updateFirebaseUserId(false)
        setShopPlusMember(false)
    }

    fun saveFirebaseInstanceId(instanceId: String) {
        sharedPreferences.setFirebaseInstanceId(instanceId)
    }

    /**
     * The URL is built from the stored base URL; a network failure and a non-successful response
     * both post an empty Cart.
     */
    fun fetchCustomerInfo() {
        apiService.getCustomerInfo(sharedPreferences.getBaseUrl() + "/mobile-app/customerinfo").enqueue(object : ApiResponse<CustomInfo>() {
            override fun onFailure(call: Call<CustomInfo>, e: Throwable) {
                Timber.e(e)
                EventBus.getDefault().post(Cart())
            }

            override fun onResponse(call: Call<CustomInfo>, response: Response<CustomInfo>) {
                if (response.isSuccessful) {
                    val customInfo = response.body()
                    val moshi = get<Moshi>()
                    val customerInfoJson = moshi.adapter(CustomInfo::class.java)!!.lenient().toJson(customInfo)
                    EventBus.getDefault().post(Wishlist())

                    Timber.d("User log in successful")
                    Timber.d(customerInfoJson)

                    // Storing this JSON makes isLoggedIn true, and it is what customerInfo reads
                    // back for the identity and Firebase updates below.
                    sharedPreferences.setCustomerInfo(customerInfoJson)

                    // It is only necessary to restore the basketId,
                    // when there is not an existing basketId or the basket is empty
                    if (StringUtils.isBlank(sharedPreferences.getBasketId()) || sharedPreferences.getBasketItemCount() == 0) {
                        Timber.d("Sync with user basketId when local basket is null or empty")
                        Timber.d("User basketId: ${customInfo?.cartGuid}")

                        // The basket id comes from cartGuid; on success the server's id and unit
                        // count replace the local basket and the body is posted, while errors are
                        // only logged and leave the local basket unchanged.
                        apiService.getBasket(customInfo?.cartGuid).enqueue(object : Callback<BasketResponse> {
                            override fun onFailure(call: Call<BasketResponse>, e: Throwable) {
                                Timber.e("Failed to initialize basket")
                            }

                            override fun onResponse(call: Call<BasketResponse>, response: Response<BasketResponse>) {
                                if (response.isSuccessful) {
                                    sharedPreferences.saveBasket(response.body()!!.getBasketId(), response.body()!!.totalUnitQty)
                                    EventBus.getDefault().post(response.body())
                                    Timber.d("Successfully update basket")
                                } else {
                                    Timber.d("Failed to initialize basket")
                                }
                            }

                        })
                    }

                    // These run right after the customer info is stored, without waiting for the
                    // basket request, which finishes later in its own callback.
                    updateUserIdentity(true)
                    updateFirebaseUserId(true)
                    // Membership falls back to false when the body or its subscribeToRewards flag
                    // is null.
                    setShopPlusMember(response.body()?.subscribeToRewards ?: false)

                    // Synchronise the cart when call Customer info API
                    if (RemoteConfigUtil.getInstance().isFavouriteButtonEnabled()) {
                        favouritesRepository.syncFavourites()
                    }

                } else {
                    EventBus.getDefault().post(Cart())
                    Timber.d("failed to get customer info")
                }
            }
        })
    }

    fun updateFirebaseUserId(isLoggedIn: Boolean) {

        // Runs on the IO dispatcher because hashing takes 10000 PBKDF2 iterations; any exception
        // is logged and recorded in Crashlytics and does not reach the caller.
        CoroutineScope(Job().plus(Dispatchers.IO)).launch(
                CoroutineExceptionHandler { _, e ->
                    Timber.e(e)

                    FirebaseCrashlytics.getInstance().recordException(e)
                }
        ) {
            // Logged-in users get the hash of their stored email rather than the email itself, and
            // logged-out users get the fixed string logged_out.
            val encodedEmail = if (isLoggedIn) hashValue(customerInfo.email) else "logged_out"
            FirebaseAnalytics.getInstance(appContext).setUserId(encodedEmail)
        }
    }

    /**
     * Matching ignores case, so LOGIN or Logout also match, and empty or unknown values do
     * nothing; logout runs only while customer info is stored, so a repeated logout signal has no
     * effect.
     */
    fun handleWebLoginStatus(status: String) {
        if (StringUtils.isNotEmpty(status)) {
            Timber.d("Receive callback from web page of login status=$status")
            if ("login".equals(status, ignoreCase = true)) {
                fetchCustomerInfo()
            } else if ("logout".equals(status, ignoreCase = true)) {
                val userService = getInstance(appContext)
                //Perform logout only logged in.
                if (userService.isLoggedIn) userService.logout()
            }
        }
    }

    /**
     * Only a login is reported to the tracker, with the email read from stored customer info;
     * passing false does nothing.
     */
    fun updateUserIdentity(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            userIdentity.trackLoginEmail(customerInfo.email)
        }
    }

    private fun setShopPlusMember(isShopPlusMember: Boolean) {
        // Recorded as the text true or false.
        analytics.setUserProperty("shop_plus_member", isShopPlusMember.toString())
    }

    /**
     * Derives a 192-bit PBKDF2-HMAC-SHA1 key with a fixed salt, so the same email always gives the
     * same output. The 24 bytes encode to 32 Base64 characters, and trim drops the line break
     * Android's Base64 appends because NO_WRAP is not set.
     */
    private fun hashValue(value: String): String {

        val hashKey = "HASH_KEY_PLACEHOLDER"

        val salt = hashKey.toByteArray()
        val spec = PBEKeySpec(value.toCharArray(), salt, 10000, 192)

        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        val encoded = factory.generateSecret(spec).getEncoded()
        val encodedEmail = Base64.encodeToString(encoded, Base64.NO_PADDING)
        return encodedEmail.trim()
    }
}
