/*
 * Groups URL interceptors into ordered chains and provides a factory for each screen that handles
 * web links. intercept asks each member in array order and stops at the first one that returns
 * true, so the order decides which handler wins when several patterns fit. Because a chain is
 * itself a UrlInterceptor, one chain can sit inside another. Every factory call builds new
 * interceptor instances; the only shared object is the AppPreferences held by the companion.
 */
package com.quarator.android.target.views.webview.intercept

import android.app.Activity
import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.WebUrl
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * The constructor is private, so instances come only from the companion factories, each with a
 * fixed list.
 */
class UrlInterceptorChain private constructor(private val interceptors: Array<UrlInterceptor>) :
    UrlInterceptor, KoinComponent {

    /**
     * An empty list, or no match, returns false. Members that return false after a side effect
     * (logging out, refreshing customer info, closing checkout) let the loop continue, so that
     * side effect can combine with a later handler's action.
     */
    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        for (interceptor in interceptors) {
            if (interceptor.intercept(context, navigator, url)) {
                return true
            }
        }
        return false
    }

    companion object : KoinComponent {

        /**
         * Resolved from Koin once, when the companion is first touched, so Koin must be started
         * before any factory runs. Every ProductList interceptor shares this instance.
         */
        private val sharedConfig: AppPreferences = get()

        /**
         * CheckoutCloseInterceptor always returns false, so a configured URL that reaches it still
         * goes on to ShopPlusRewardsInterceptor and ExternalUrlInterceptor(true).
         */
        fun getInstance(activity: Activity?): UrlInterceptorChain {
            val interceptors = arrayOf<UrlInterceptor>(
                MailtoInterceptor(),
                PrivacyPolicyInterceptor(),
                ConditionsInterceptor(),
                DialerInterceptor(),
                LoginInterceptor(),
                TermsAndConditionsInterceptor(),
                StoreRefreshInterceptor(),
                CheckoutCloseInterceptor(),
                ShopPlusRewardsInterceptor(),
                ExternalUrlInterceptor(true)
            )
            return UrlInterceptorChain(interceptors)
        }

        /**
         * NativeScreenInterceptor comes first, so app-screen URLs are resolved before any content,
         * offer or product pattern is tried. ProductListInterceptor runs before
         * ProductListFallbackInterceptor with the same config, so the fallback sees only URLs the
         * first one declined.
         */
        fun createHeroHandler(context: Context?): UrlInterceptorChain {
            val interceptors = arrayOf<UrlInterceptor>(
                NativeScreenInterceptor(),
                OfferListInterceptor(),
                WebFragmentInterceptor(),
                ShopPlusRewardsInterceptor(),
                ProductListInterceptor(sharedConfig),
                ProductListFallbackInterceptor(sharedConfig),
                ProductDetailsInterceptor(),
                AccountInterceptor(),
                FragmentTermsInterceptor(),
                ExternalUrlInterceptor(false)
            )
            return UrlInterceptorChain(interceptors)
        }

        /**
         * ExternalUrlInterceptor(false) sits before ProductListFallbackInterceptor, so the
         * fallback sees only URLs for which the external check returns false. ReloadInterceptor
         * comes before LoginInterceptor and always returns false, so a URL matching both patterns
         * would be logged out and then open login.
         */
        fun create(context: Context?): UrlInterceptorChain {
            val interceptors = arrayOf<UrlInterceptor>(
                MailtoInterceptor(),
                ProductDetailsInterceptor(),
                DialerInterceptor(),
                PrivacyPolicyInterceptor(),
                ConditionsInterceptor(),
                CheckoutInterceptor(),
                ShopPlusRewardsInterceptor(),
                ReloadInterceptor(),
                LoginInterceptor(),
                AccountInterceptor(),
                ExternalUrlInterceptor(false),
                ProductListFallbackInterceptor(sharedConfig)

            )
            return UrlInterceptorChain(interceptors)
        }

        /**
         * ExternalBrowserInterceptor comes last and claims every URL. As a result this chain
         * always returns true, and any URL that no earlier member handles gets the open-in-browser
         * dialog.
         */
        fun forContext(context: Context?): UrlInterceptorChain {
            val interceptors = arrayOf<UrlInterceptor>(
                NativeScreenInterceptor(),
                MailtoInterceptor(),
                ProductDetailsInterceptor(),
                DialerInterceptor(),
                PrivacyPolicyInterceptor(),
                ConditionsInterceptor(),
                TermsAndConditionsInterceptor(),
                ProfileInterceptor(),
                OfferListInterceptor(),
                WebFragmentInterceptor(),
                ProductListFallbackInterceptor(sharedConfig),
                AccountInterceptor(),
                PriceCheckInterceptor(),
                FragmentTermsInterceptor(),
                ExternalBrowserInterceptor()
            )
            return UrlInterceptorChain(interceptors)
        }

        /**
         * Has the same members and order as create(context), with FragmentTermsInterceptor added
         * at the end, after ExternalUrlInterceptor(false) and the product-list fallback.
         */
        fun createCategoryHandler(context: Context?): UrlInterceptorChain {
            val interceptors = arrayOf<UrlInterceptor>(
                MailtoInterceptor(),
                ProductDetailsInterceptor(),
                DialerInterceptor(),
                PrivacyPolicyInterceptor(),
                ConditionsInterceptor(),
                CheckoutInterceptor(),
                ShopPlusRewardsInterceptor(),
                ReloadInterceptor(),
                LoginInterceptor(),
                AccountInterceptor(),
                ExternalUrlInterceptor(false),
                ProductListFallbackInterceptor(sharedConfig),
                FragmentTermsInterceptor()
            )
            return UrlInterceptorChain(interceptors)
        }

        /**
         * ConfigUrlInterceptor, HelpInterceptor and TermsInterceptor are included here, so the
         * configured URL opens the basket and favourites URLs open their fragment.
         * LoginInterceptor comes before CheckoutInterceptor.
         */
        fun forNavigation(navigator: NavigationHandler?): UrlInterceptorChain {
            val interceptors = arrayOf<UrlInterceptor>(
                MailtoInterceptor(),
                ProductDetailsInterceptor(),
                DialerInterceptor(),
                PrivacyPolicyInterceptor(),
                ConditionsInterceptor(),
                LoginInterceptor(),
                CheckoutInterceptor(),
                ShopPlusRewardsInterceptor(),
                ReloadInterceptor(),
                ConfigUrlInterceptor(),
                HelpInterceptor(),
                TermsInterceptor(),
                AccountInterceptor(),
                ProductListFallbackInterceptor(sharedConfig),
                ExternalUrlInterceptor(false)
            )
            return UrlInterceptorChain(interceptors)
        }

        /**
         * Same list and order as forContext, so it also ends with the always-true
         * ExternalBrowserInterceptor.
         */
        fun createForSearch(context: Context): UrlInterceptorChain {
            val interceptors = arrayOf<UrlInterceptor>(
                NativeScreenInterceptor(),
                MailtoInterceptor(),
                ProductDetailsInterceptor(),
                DialerInterceptor(),
                PrivacyPolicyInterceptor(),
                ConditionsInterceptor(),
                TermsAndConditionsInterceptor(),
                ProfileInterceptor(),
                OfferListInterceptor(),
                WebFragmentInterceptor(),
                ProductListFallbackInterceptor(sharedConfig),
                AccountInterceptor(),
                PriceCheckInterceptor(),
                FragmentTermsInterceptor(),
                ExternalBrowserInterceptor()
            )
            return UrlInterceptorChain(interceptors)
        }

        /**
         * Takes no arguments. WebFragmentInterceptor comes first, so content-page URLs open in a
         * fragment before the mailto or dialer checks run.
         */
        fun createDefault(): UrlInterceptorChain {
            val interceptors = arrayOf<UrlInterceptor>(
                WebFragmentInterceptor(),
                MailtoInterceptor(),
                DialerInterceptor(),
                PrivacyPolicyInterceptor(),
                ConditionsInterceptor(),
                TermsAndConditionsInterceptor(),
                ConfigUrlInterceptor(),
                AccountInterceptor(),
                ExternalUrlInterceptor(false)
            )
            return UrlInterceptorChain(interceptors)
        }

        /**
         * fromOfferList goes only to ProductDetailsInterceptor, which runs first. This list has no
         * MailtoInterceptor or DialerInterceptor, so mailto links pass on to the remaining
         * members.
         */
        fun create(fromOfferList: Boolean, context: Context?): UrlInterceptorChain {
            val interceptors = arrayOf<UrlInterceptor>(
                ProductDetailsInterceptor(fromOfferList),
                ConditionsInterceptor(),
                LoginInterceptor(),
                CheckoutInterceptor(),
                ShopPlusRewardsInterceptor(),
                ReloadInterceptor(),
                ProductListFallbackInterceptor(sharedConfig),
                ConfigUrlInterceptor(),
                HelpInterceptor(),
                AccountInterceptor(),
                ExternalUrlInterceptor(false)
            )
            return UrlInterceptorChain(interceptors)
        }
    }

}
