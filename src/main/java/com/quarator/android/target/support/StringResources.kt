/*
 * Supplies user-facing texts by key, preferring texts sent by the server over a built-in table of
 * defaults. The first lookup in a process goes through loadRemoteMessages, which starts one
 * asynchronous request via fetchRemoteMessages and parses the JSON last saved in AppPreferences
 * into a cached map. The request's callback writes the new JSON into AppPreferences and clears
 * that cache, so a later lookup parses again and sees the new texts. The cache, the fetch flag and
 * the default table are shared state of this one object. Koin must be started before the object is
 * first touched, because its initializer reads the root scope.
 */
package com.quarator.android.target.support

import com.quarator.android.target.stores.TargetService
import com.squareup.moshi.Moshi
import org.koin.core.KoinComponent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * A single process-wide instance holds both the default table and the parsed remote map, so every
 * caller sees the same texts. Implementing KoinComponent gives the initializer getKoin() for
 * resolving the preferences.
 */
object StringResources : KoinComponent {

    /**
     * Cache of the last parsed server texts. Null means either not parsed yet or cleared by the
     * fetch callback after new JSON was stored; in both cases the next loadRemoteMessages call
     * parses the preferences again. If parsing yields null, the cache stays null and every lookup
     * repeats the parse.
     */
    private var remoteMessages: Map<String, String>? = null
    /**
     * Set once the server has been asked for the remote texts in this process.
     */
    private var fetchStarted = false
    /**
     * Built-in fallback texts, filled once by the initializer and not changed afterwards. A key
     * passed to getMessage must be here unless the server map supplies it. Assigning the same key
     * twice in the initializer keeps only the later value, with no warning.
     */
    private val defaultMessages = HashMap<String, String>()
    /**
     * Keeps the preferences lookup unresolved until getAppPreferences first reads it, so building
     * this object does not yet need AppPreferences to be registered; only the root scope must
     * exist.
     */
    private val appPreferencesLazy: Lazy<AppPreferences>

    init {
        // Reading the root scope here needs Koin to be started before StringResources is first
        // accessed, otherwise the initializer fails and the object can't be used. The scope is
        // captured once and reused by the lazy block.
        val scope = getKoin()._scopeRegistry.rootScope
        appPreferencesLazy = lazy {
            scope.get<AppPreferences>(AppPreferences::class, null, null)
        }
        // MARK:- Navigation Bar
        defaultMessages["StoreSpotlightFindStoresButton"] = "FIND STORES"
        defaultMessages["HomeNavigationBarTitle"] = "Home"
        defaultMessages["MenuNavigationBarTitle"] = "Menu"
        defaultMessages["StoreFinderNavigationBarTitle"] = "Store Finder"
        defaultMessages["DiscoverNavigationBarTitle"] = "Discover"
        defaultMessages["ShopPlusNavigationBarTitle"] = "Brightmart Shop+"
        defaultMessages["DealNavigationBarTitle"] = "LATEST DEALS"
        defaultMessages["BrowseNavigationBarTitle"] = "Shop"
        defaultMessages["PDPNavigationBarTitle"] = "Product Details"
        defaultMessages["FlybuysNavigationBarTitle"] = "Flybuys"
        defaultMessages["OffersNavigationBarTitle"] = "Offers"
        defaultMessages["OfferNavigationBarTitle"] = "Offer"
        defaultMessages["FavouritesNavigationBarTitle"] = "Favourites"
        defaultMessages["WishlistNavigationBarTitle"] = "Wishlist"
        defaultMessages["LoginNavigationBarTitle"] = "Login"
        defaultMessages["AccountNavigationBarTitle"] = "My Account"
        defaultMessages["AccountNavigationBarTitleNew"] = "Account"
        defaultMessages["CatalogueNavigationBarTitle"] = "Catalogues"
        defaultMessages["PriceCheckNavigationBarTitle"] = "Price Check"
        defaultMessages["NotificationNavigationBarTitle"] = "Notifications"
        defaultMessages["ProductScannerNavigationBarTitle"] = "Product Scanner"
        defaultMessages["ProductScannerDetailsTitle"] = "Product Details"
        defaultMessages["ProductScannerReviewsTitle"] = "Reviews"
        defaultMessages["ProductScannerReviewSyndicatedPrefix"] = "Written by a customer while visiting "
        defaultMessages["PrivacyPolicyTitle"] = "Privacy Policy"
        defaultMessages["ConditionsOfUseTitle"] = "Conditions of Use"
        defaultMessages["ShopInspirationNavigationBarTitle"] = "Shop"
        defaultMessages["BackNavigationBarTitle"] = "Back"

        // MARK:- Home
        defaultMessages["HomeSectionHighlightsTitle"] = ""
        defaultMessages["HomeSectionCatalogueTitle"] = "LATEST CATALOGUE"
        defaultMessages["HomeSectionCatalogueOfferTitle"] = "Top Offers"
        defaultMessages["HomeSectionLooksTitle"] = "Latest inspiration"
        defaultMessages["HomeSeeMoreOffers"] = "See more"
        defaultMessages["HomePopularCategoriesTitle"] = "POPULAR NOW"
        defaultMessages["HomePopularCategoriesExploreMore"] = "Explore more"
        defaultMessages["HomeSectionRecentViewedTitle"] = "Recently Viewed"
        defaultMessages["HomeSectionRecentViewedClearButton"] = "Clear"
        defaultMessages["HomeSectionRecentViewedClearedMsg"] = "Recently viewed items cleared"
        defaultMessages["HomeViewOffers"] = "See our latest offers"
        defaultMessages["HomeSectionCuratedTitle"] = "LATEST FROM BRIGHTMART"
        defaultMessages["HomeSectionHighlightsError"] = "Sorry. Unable to load Brightmart highlights."
        defaultMessages["HomeSectionCatalogueError"] = "Sorry. Unable to load the latest catalogue."
        defaultMessages["HomeSectionCuratedError"] = "Sorry. Unable to load latest from Brightmart."
        defaultMessages["HomeSectionCuratedToastMessage"] = "SWIPE DOWN FOR MORE"
        // A value split over two source lines is still one string; a server text for this key
        // replaces it whole.
        defaultMessages["HomeSectionCuratedContentEmptyMessage"] =
            "Could not load content. Check back soon to see the latest looks from Brightmart."
        defaultMessages["RecommendedProductsDefaultTitle"] = "Recommended for you"

        // MARK:- Store Finder
        defaultMessages["StoreFinderLocationIsNotDetermined"] = "Allow location services to find nearby stores."
        defaultMessages["StoreFinderLocationIsDeclined"] = "Turn on location services in your phone settings to see nearby stores."
        defaultMessages["StoreFinderSectionHeadingNearby"] = "Nearby"
        defaultMessages["StoreFinderSectionHeadingStates"] = "All Stores"
        defaultMessages["StoreFinderSectionHeadingRecent"] = "Recent"
        defaultMessages["StoreFinderSectionHeadingPreferred"] = "Preferred"
        defaultMessages["StoreFinderLocationIsLoading"] = "Finding your location"
        // The trailing space belongs to the value; removing it would run this prefix into whatever
        // text is appended after it.
        defaultMessages["StoreFinderStoreSubtitleHoursPrefix"] = "Today "
        // The leading space is part of the value and separates it from the distance placed before
        // it.
        defaultMessages["StoreFinderDistancePostfix"] = " away"
        defaultMessages["StoreFinderDistanceKilometerUnit"] = "km"
        defaultMessages["StoreFinderDistanceMeterUnit"] = "m"
        // Ends with a space so that text appended after the prefix stays separated from the dash.
        defaultMessages["StoreFinderFormattedStoreNamePrefix"] = "Brightmart - "
        defaultMessages["StoreFinderListTabTitle"] = "List"
        defaultMessages["StoreFinderMapTabTitle"] = "Map"
        defaultMessages["StoreFinderStoreListUnavailable"] = "Unable to retrieve the store list."
        defaultMessages["StoreFinderSearchPlaceholder"] = "Search postcode or suburb"
        defaultMessages["StoreFinderStoreHoursTitle"] = "Store Hours"
        defaultMessages["StoreFinderStoreHoursUnavailable"] = "Unable to retrieve store hours"
        defaultMessages["StoreFinderMapSearchUnavailable"] = "No results found."
        defaultMessages["StoreFinderDetailsWeekdayTodayPostfix"] = " (today)"
        defaultMessages["StoreFinderCallButton"] = "CALL"
        defaultMessages["StoreFinderDirectionsButton"] = "DIRECTIONS"
        defaultMessages["StoreFinderPreferredStoreButton"] = "Preferred Store"

        // MARK:- Offers
        defaultMessages["OffersSelectedCategoriesTitle"] = "SELECTED CATEGORIES"
        defaultMessages["OffersLoadError"] = "Unable to retrieve offers."
        defaultMessages["OffersUnavailable"] = "There are currently no offers available."

        // MARK:- Offer Detail
        defaultMessages["OfferRedemptionTitle"] = "REDEMPTION DETAILS"
        defaultMessages["OfferExpiredGroupTitle"] = "EXPIRED OFFERS"
        // This prefix and the postfix below carry their own boundary spaces: the prefix ends with
        // one and the postfix starts with one, so text placed between them needs none.
        defaultMessages["OfferDealRedemptionTextPrefix"] = "To redeem, shop "

        defaultMessages["OfferDealRedemptionTextPostfix"] =
            " and the price will update at the checkout. Offers only redeemable on full price merchandise at Brightmart."

        defaultMessages["OfferDefaultFinePrint"] =
            "Brightmart's Deals and Promotions are subject to our standard Terms & Conditions."
        defaultMessages["OfferStatusOnline"] = "Online Only"
        defaultMessages["OfferStatusInStore"] = "In-Store Only"
        defaultMessages["OfferStatusInStoreAndOnline"] = "In-Store & Online"
        defaultMessages["OfferTermsAndConditionsUnavailable"] = "Unable to retrieve Terms & Conditions."
        defaultMessages["OfferTermsAndConditionsTitle"] = "Terms & Conditions"
        defaultMessages["OfferTermsAndConditionsLink"] = "Terms & Conditions"
        defaultMessages["OfferVoucherInstoreInstructions"] = "Show this barcode at the in-store checkout."
        defaultMessages["OfferVoucherInstoreTitle"] = "REDEEM IN-STORE"
        defaultMessages["OfferVoucherOnlineInstructions"] = "Enter this code during the online checkout."
        defaultMessages["OfferVoucherOnlineTapToCopyInstructions"] = "Tap to copy to clipboard."
        defaultMessages["OfferVoucherOnlineTitle"] = "REDEEM ONLINE"
        defaultMessages["OfferVoucherCodeCopiedToastText"] = "Code copied to clipboard."

        defaultMessages["OfferDealRedemptionLocationBoth"] = "online or in-store"
        defaultMessages["OfferDealRedemptionLocationOnline"] = "online"
        defaultMessages["OfferDealRedemptionLocationInStore"] = "in-store"
        defaultMessages["OfferFeaturedOfferText"] = "FEATURED OFFER"
        defaultMessages["OfferActionSignInToUnlock"] = "SIGN-IN TO ACCESS"
        defaultMessages["OfferExclusiveOfferText"] = "EXCLUSIVE OFFER"

        // MARK:- Product Detail
        defaultMessages["ProductUnavailable"] =
            "This product isn't available for sale in the app. \n We're working to fix the issue. \n You can buy gift cards at brightmart.example."
        defaultMessages["ProductDescriptionTitle"] = "Description"
        defaultMessages["ProductCodeTitle"] = "ITEM CODE"
        defaultMessages["ProductFeaturesTitle"] = "Features"
        defaultMessages["ProductDeliveryModesTitle"] = "Available for:"
        defaultMessages["ProductInfoLinksTitle"] = "More information"
        defaultMessages["ProductSizeSelectPlaceholder"] = "Select Size"
        defaultMessages["ProductSizeSelectionViewTitle"] = "Select Size"
        defaultMessages["ProductSizeGuideLinkTitle"] = "Size guide"
        defaultMessages["ProductSizeGuideViewControllerTitle"] = "Size guide"
        defaultMessages["ProductSizeGuideUnavailable"] = "Unable to retrieve size guide."
        defaultMessages["ProductExcludesTargetCountry"] = "Excludes Brightmart Country"
        defaultMessages["ProductAddToBasketError"] = "Unable to add to basket. Please try again later."
        defaultMessages["ProductNotFound"] = "This item is no longer available."
        defaultMessages["ProductOutOfStock"] = "This item is no longer in stock."
        defaultMessages["ProductAddedToBasketPostfix"] = " added to basket"
        defaultMessages["ProductCheckOutNow"] = "CHECKOUT NOW"
        defaultMessages["ProductGoToBasketLinkText"] = "Go to Basket"
        defaultMessages["ProductContinueShoppingLinkText"] = "Continue Shopping"
        defaultMessages["ProductExtraInfoUnavailable"] = "Unable to retrieve product information."

        // MARK:- Recent Products
        defaultMessages["RecentProductsTitle"] = "RECENTLY VIEWED ITEMS"

        // MARK:- Shopping
        defaultMessages["ShoppingWithTargetTitle"] = "SHOPPING WITH BRIGHTMART"
        defaultMessages["ProductShareSubject"] = "Found at Brightmart:"
        defaultMessages["ProductShareDescription"] = "Found at Brightmart"

        // MARK:- Search
        defaultMessages["SearchInputPlaceholder"] = "Search for products"
        defaultMessages["SearchNoResultsFound"] = "No results found."
        // A double \n leaves an empty line between paragraphs wherever the text is shown as is.
        defaultMessages["NetworkUnavailable"] =
            "Oh no! \nIt looks like you are offline.\n\nTry to find a WiFi spot or \ncheck your connection."
        defaultMessages["FavouriteOfferListEmpty"] =
            "You have no saved offers.\nYou can save them from the offers page."
        defaultMessages["FavouriteProductListEmpty"] =
            "You have no saved products.\nYou can save items for later from any product page."
        defaultMessages["FavouriteSaveForLater"] = "SAVE FOR LATER"
        defaultMessages["FavouriteSavedForLater"] = "SAVED FOR LATER"

        defaultMessages["LogoutSuccessful"] = "You have been successfully logged out."
        defaultMessages["LogoutFailed"] = "Something went wrong while logging you out."

        // MARK:- Common
        defaultMessages["AddToBasket"] = "ADD TO BASKET"
        defaultMessages["AddingToBasket"] = "ADDING TO BASKET"
        defaultMessages["AddedToBasket"] = "ADDED TO BASKET"
        defaultMessages["ActionOK"] = "OK"
        defaultMessages["ActionCancel"] = "Cancel"
        defaultMessages["ActionYes"] = "Yes"
        defaultMessages["ActionNo"] = "No"
        defaultMessages["ActionExit"] = "Exit"
        defaultMessages["ActionNotNow"] = "Not Now"
        defaultMessages["ActionNoThanks"] = "No Thanks"
        defaultMessages["ActionContinue"] = "Continue"
        defaultMessages["ActionSettings"] = "GO TO SETTINGS"
        defaultMessages["ActionStay"] = "Stay"
        defaultMessages["ActionUpdate"] = "Update"
        defaultMessages["ActionRetry"] = "Retry"
        defaultMessages["ActionShare"] = "Share"
        defaultMessages["ActionSave"] = "Save"
        defaultMessages["ActionSaved"] = "Saved"
        defaultMessages["ActionTryAgain"] = "Try again"
        defaultMessages["AlertOpenInBrowserTitle"] = "Open link in browser?"
        defaultMessages["AlertOpenPermissionSettingsTitle"] = "Please allow access"
        defaultMessages["AlertOpenPermissionSettingsMessage"] = "On the next screen, open Permissions then enable"
        defaultMessages["YAY"] = "YAY"
        defaultMessages["OOPS"] = "!"
        defaultMessages["AlertOpenInSafariTitle"] = "Open link in Safari?"
        defaultMessages["AlertOpenInSafariMessage"] = ""
        defaultMessages["AlertOpenInSafariAction"] = "Continue"
        // One local text is stored under the five error keys below, so all five show the same
        // words unless the server map overrides some of them separately.
        val errorMessage =
            "It's not you, it's us.\n\nWe're sorry, we seem to be having some technical issues right now.\n\nPlease try again later."

        // MARK:- Errors
        defaultMessages["SomethingIsWrongMessage"] = errorMessage
        defaultMessages["PageNotAvailable"] = errorMessage
        defaultMessages["WebHost404ErrorMessage"] = errorMessage
        defaultMessages["WebHost4xxErrorMessage"] = errorMessage
        defaultMessages["WebHost5xxErrorMessage"] = errorMessage

        // MARK:- Price Check
        defaultMessages["PriceCheckLetsStart"] = "LET'S GET YOUR\nSCANNER SET UP"
        defaultMessages["PriceCheckAlmostReady"] = "ALMOST\nREADY..."
        defaultMessages["PriceCheckWhichStore"] = "WHICH STORE\nARE YOU IN?"
        defaultMessages["PriceCheckSorry"] = "SORRY."
        defaultMessages["PriceCheckReadyToScan"] = "READY TO SCAN"
        defaultMessages["PriceCheckSuccess"] = "SUCCESS"
        defaultMessages["PriceCheckItemNotFound"] = "ITEM NOT FOUND"
        defaultMessages["PriceCheckSearching"] = "RETRIEVING PRICE"
        defaultMessages["PriceCheckNoCameraMessage"] = "The price checker only works with the presence of camera."
        defaultMessages["PriceCheckCameraPermissionMessage"] = "The Brightmart price checker needs to use your camera."
        defaultMessages["PriceCheckLocationPermissionMessage"] =
            "To give you an accurate price we need to know your nearest store."
        defaultMessages["PriceCheckLocationPermissionDeniedMessage"] =
            "The price checker can’t show prices without knowing which store you are in. To do this, you need to allow the app access to your location.\n\nYou can do this via your settings."
        defaultMessages["PriceCheckLocationRejectedAlertTitle"] =
            "Sorry, the price checker needs your location to provide prices."
        defaultMessages["PriceCheckLocationRejectedAlertMessage"] = "We only use your location while you’re using the app."
        defaultMessages["PriceCheckLocatingStoreMessage"] = "We are finding your nearest store now."
        defaultMessages["PriceCheckLocationUnavailableMessage"] =
            "We are unable to detect your nearest store. Please try again later."
        defaultMessages["PriceCheckActionEnableCamera"] = "ALLOW ACCESS TO\nMY CAMERA"
        defaultMessages["PriceCheckActionEnableLocation"] = "USE MY LOCATION\nTO FIND STORE"
        defaultMessages["PriceCheckActionScanAgain"] = "SCAN AGAIN"
        defaultMessages["PriceCheckActionViewInOnline"] = "MORE INFO"
        defaultMessages["PriceCheckInStoreOnly"] = "AVAILABLE IN-STORE ONLY"
        // The trailing space separates this prefix from whatever text follows it.
        defaultMessages["PriceCheckYourCurrentStoreIs"] = "Price at Brightmart "
        defaultMessages["PriceCheckTipsTitle"] = "PRICE CHECK TIPS"
        defaultMessages["PriceCheckTipsMessage"] =
            "Frame the barcode in the view finder.\n\nHold the camera still to ensure the camera can auto-focus.\n\nAvoid shadows and glare.\n\nNeed help? Ask a Brightmart team member for assistance."

        // Ends with a space, so text appended after it stays separated from the last word.
        defaultMessages["PriceCheckItemNotFoundMessage"] =
            "The barcode you scanned is not currently available at Brightmart "
        defaultMessages["PriceCheckServerFailureMessage"] = "Sorry, there's something wrong with price check."

        // MARK:- Flybuys
        defaultMessages["FlybuysOnboardingDescription"] =
            "Store your flybuys card for quick access when checking out on-line and in-store.\n\nScan your card via your phone's camera."
        defaultMessages["FlybuysScannerDescription"] =
            "Store your flybuys card for quick access when checking out on-line and in-store.\n\nScan your flybuys card via your phone camera or manually enter your member number."
        defaultMessages["ScanFlybuysCard"] = "SCAN FLYBUYS CARD"
        defaultMessages["RemoveFlybuysCard"] = "REMOVE THIS CARD"
        defaultMessages["FlybuysCardNumberTitle"] = "flybuys Number"
        defaultMessages["FlybuysCardNumberInstructions"] = "(Tap to copy for online checkout)"
        defaultMessages["FlybuysBarcodeTitle"] = "My flybuys"
        defaultMessages["FlybuysBarcodeInstructions"] = "(Scan at in-store checkout)"
        defaultMessages["FlybuysNoCameraMessage"] = "The flybuys card scanner only works with the presence of camera."
        defaultMessages["FlybuysCameraPermissionMessage"] = "The flybuys card scanner needs to use your camera."
        defaultMessages["FlybuysActionEnableCamera"] = "ALLOW ACCESS TO\nMY CAMERA"
        defaultMessages["FlybuysInvalidCardMessage"] =
            "Sorry, but that doesn't seem to be a valid flybuys card"
        defaultMessages["FlybuysManualInvalidCardMessage"] = "Please enter a valid flybuys membership number"

        // MARK:- Basket
        defaultMessages["BasketTitle"] = "Basket"
        defaultMessages["BasketCheckoutTitle"] = "Checkout"
        defaultMessages["BasketCheckoutExitPrompt"] = "Are you sure you want to exit the checkout?"
        defaultMessages["BasketCheckoutUnavailable"] = "Sorry. Unable to load checkout."
        defaultMessages["BasketIsEmptyMessage"] = "The basket is empty."

        // MARK:- Inspiration collection
        defaultMessages["InspirationShopAction"] = "SHOP THE LOOK"
        defaultMessages["InspirationProductGroupLabel"] = "FIND OUT MORE"

        // MARK:- Catalogues
        defaultMessages["CataloguesLoadError"] = "Unable to retrieve catalogues."
        defaultMessages["CataloguesListEmpty"] = "There are no catalogues currently available."
        defaultMessages["CatalogueLoadError"] = "Unable to retrieve catalogue."
        // Both date prefixes end with a space, leaving room for the date that follows.
        defaultMessages["CatalogueStartDatePrefix"] = "Starts "
        defaultMessages["CatalogueEndDatePrefix"] = "Ends "
        defaultMessages["CatalogueShopTheCatalogue"] = "Shop the Catalogue"
        defaultMessages["CatalogueNotificationMessageTitle"] = "Like our catalogues?"
        defaultMessages["CatalogueNotificationMessageSubtitle"] = "Get an alert when new catalogues are available."
        defaultMessages["CatalogueNotificationTurnOn"] = "TURN ON CATALOGUE ALERTS"
        // Filed under the catalogue group but a separate key from Logout further down; the two can
        // hold different texts.
        defaultMessages["AccountSignoutLinkText"] = "Logout"

        // MARK:- Instagram
        defaultMessages["InstagramFindOutMore"] = "FIND OUT MORE"

        // MARK:- Mini product
        defaultMessages["MiniProductInStockOnline"] = "In stock online"
        defaultMessages["MiniProductOutOfStockOnline"] = "Out of stock online"
        defaultMessages["MiniProductErrorMessage"] =
            "Your internet connection is down or the item isn't currently available."
        defaultMessages["MiniProductPermissionSettingPage"] =
            "Sorry, we can't change permissions for you. Please grant permission by going to Settings > Security > Permission manager > Brightmart"

        // MARK:- Catalogue Tile
        defaultMessages["CatalogueNoProductAvailable"] = "The products in this page are not available right now."

        // MARK:- Required App Version
        defaultMessages["RequiredAppVersionUpgraded"] = "Upgrade"

        // MARK:- Offer Detail Voucher Redemption InStore
        defaultMessages["OfferDetailVoucherRedemptionInStoreInvalid"] = "Sorry! We could not recognize this code"

        // MARK:- Error Messages
        defaultMessages["SplashScreenErrorDialogMessage"] = "Application could not start."

        // MARK:- Price Check States
        defaultMessages["PriceCheckScanDetectingStore"] = "DETECTING STORE"

        // MARK: Push Notifications
        defaultMessages["NotificationSettingsNavigationBarTitle"] = "Push Notifications"
        defaultMessages["NotificationSettingsPromptTitle"] =
            "Notifications are not currently enabled. If you would like to receive notifications, please enable them."
        defaultMessages["NotificationSettingsPromptAction"] = "ENABLE PUSH NOTIFICATIONS"
        defaultMessages["NotificationSettingsThankYouMessage"] =
            "Thanks, we can now send you notifications. You can change your settings at any time."
        defaultMessages["NotificationSettingsSwitchText"] = "Notifications"

        defaultMessages["NotificationOptionsHeader"] =
            "Please select the notifications you would like to receive."
        defaultMessages["NotificationCategoryProductRangeLaunch"] = "Product range updates"
        defaultMessages["NotificationCategorySaleOffers"] = "Sales and offers"
        defaultMessages["NotificationCategoryNewAppFeatures"] = "New app features"
        defaultMessages["NotificationCategoryInStoreAssistance"] = "In-store assistance"
        defaultMessages["NotificationCategoryUpdateOnMyOrder"] = "Updates on my order"
        defaultMessages["NotificationCategoryTargetShopPlus"] = "Brightmart Shop+"

        // MARK:- Search
        defaultMessages["Search"] = "Search…"
        defaultMessages["SearchResults"] = "Search Results"

        defaultMessages["Scan"] = "Scan"

        // MARK:- Home
        defaultMessages["HomeFindAStore"] = "Find Store"
        defaultMessages["HomeNearestStore"] = "Your nearest store"
        defaultMessages["HomeAllStores"] = "Find\nStore"

        // MARK:- My Account
        defaultMessages["MyAccountPersonalDetails"] = "Personal Details"
        defaultMessages["MyAccountMyOrders"] = "Order History"
        defaultMessages["MyAccountOrderDetails"] = "Order Details"
        defaultMessages["MyAccountPaymentMethods"] = "Payment Methods"
        defaultMessages["MyAccountAddressBook"] = "Address Book"
        defaultMessages["MyAccountRewards"] = "Brightmart Shop+"
        defaultMessages["MyAccountNotificationSettings"] = "Push Notifications"
        defaultMessages["ReturnsText"] = "Returns"
        defaultMessages["MyAccountFlybuys"] = "flybuys"
        defaultMessages["MyAccountSignInMessage"] =
            "Login or create an account to update your details and see your orders."
        defaultMessages["MyAccountSignInCreateAccount"] = "Login or Create Account"
        defaultMessages["TalkToUs"] = "Contact us"
        defaultMessages["Logout"] = "Logout"
        defaultMessages["Feedback"] = "Give feedback about this app"
        defaultMessages["RateThisApp"] = "Rate this app"
        defaultMessages["Acknowledgements"] = "Acknowledgements"
        defaultMessages["ShareThisApp"] = "Share this app"

        // MARK:- Social media
        defaultMessages["Pinterest"] = "Pinterest"
        defaultMessages["Instagram"] = "Instagram"
        defaultMessages["Facebook"] = "Facebook"

        // Contact Us
        defaultMessages["FAQ"] = "FAQ"
        defaultMessages["Phone"] = "Phone"
        defaultMessages["Alert"] = "Alert"
        defaultMessages["LiveChat"] = "Messenger"
        defaultMessages["Email"] = "Email"
        defaultMessages["SupportOpeningHoursTitle"] = "Customer Support opening hours:"

        defaultMessages["LogoutConfirmationMessage"] = "Are you sure you want to log out?"
        defaultMessages["LogoutConfirmationYesButton"] = "Yes, log out"
        defaultMessages["LogoutConfirmationNoButton"] = "Cancel"

        defaultMessages["LoginFailed"] = "Something went wrong while logging you in."

        defaultMessages["Login"] = "Login"
        defaultMessages["Location"] = "Location"
        defaultMessages["Camera"] = "Camera"

        defaultMessages["WishlistEmptyTitle"] = "Your wishlist is empty."
        defaultMessages["WishlistEmptyMessage"] = "You can save items you like by clicking the heart."

        defaultMessages["WishlistEmptyMessageAnonymous"] = "Please login to save your wishlist."

        defaultMessages["ProductScannerChooseAVariantMessage"] =
            "Please make a selection above to see stock availability"

        defaultMessages["NotValidFlybuysMessage"] = "Not a valid flybuys number, Please try again."

        defaultMessages["ShopPlusOnboardingGreetings"] = "Welcome to the program! We want to say thanks for being a loyal shopper, so from now on, every alternate purchase will unlock a new reward for you!"

        defaultMessages["ShopPlusOnboardingStampStep"] = "Earn a stamp for every purchase you make online"
        defaultMessages["ShopPlusOnboardingRewardStep"] = "Every alternate stamp will unlock a different reward"

        defaultMessages["ShopPlusEarningsStampsTitle"] = "My Stamps"
        defaultMessages["ShopPlusEarningsStampsSubtitle"] = "Every alternate shop unlocks a reward"

        defaultMessages["ShopPlusEarningsRewardsTitle"] = "My Rewards"
        defaultMessages["ShopPlusEarningsRewardsSubtitle"] = "Rewards will be automatically applied at checkout"
        defaultMessages["ShopPlusEarningsNoRewardsText"] = "Continue shopping online to earn stamps and unlock more rewards"

        defaultMessages["MyAccountRewardsFAQs"] = "Brightmart Shop+ FAQs"
        defaultMessages["HomeMyRewards"] = "My Rewards"

        defaultMessages["ShopPlusHomeScreenWelcomeText"] = "Welcome! You will start seeing your stamps here, once you’ve shopped with us."

        defaultMessages["ProductScannerOnboardingDescription"] = "Scan barcode to find more about"
        defaultMessages["CategoriesNavigationBarTitle"] = "Categories"

        // The last default added; new keys can go anywhere in the initializer, because the table
        // is fully built before any lookup can run.
        defaultMessages["MessageCenterNoDateMessage"] = "Find out more"
    }

    /**
     * The suppression covers the cast of the parsed raw Map: Moshi's adapter for Map::class.java
     * yields an untyped map, and the cast does not check that keys and values are strings.
     */
    @Suppress("UNCHECKED_CAST")
    private fun loadRemoteMessages(): Map<String, String>? {
        // The server is asked once per process; what it sends is stored for the parse below.
        if (!fetchStarted) {
            // The flag is set before the request and nothing resets it, so a failed or empty
            // response is not retried until the process restarts.
            fetchStarted = true
            // The request is enqueued and this call returns at once, so the parse below still
            // reads whatever the preferences held before; the new texts appear only on lookups
            // after the callback has run.
            fetchRemoteMessages()
        }
        // Parsing runs only while the cache is empty, so repeated lookups reuse one map until the
        // fetch callback clears it.
        if (remoteMessages == null) {
            // Lenient mode lets the reader accept JSON that strict parsing would reject. Any
            // exception thrown while resolving Moshi or parsing leaves this method and is caught
            // by getMessage, which then falls back to the default table.
            val reader = ShopUtils.getKoin()._scopeRegistry.rootScope.get<Moshi>(Moshi::class, null, null)
                .adapter(Map::class.java)!!.lenient()
            remoteMessages = reader.fromJson(getAppPreferences().getAppMessages()) as Map<String, String>?
        }
        return remoteMessages
    }

    // Remote messages take precedence; the bundled defaults are used when a key is missing or loading fails.
    @JvmStatic
    fun getMessage(messageKey: String): String {
        // Worked example for the key ActionOK: if the parsed server map holds it with another
        // value, that value is returned; if the map is null or lacks the key, the default OK is
        // returned; if loading throws, the catch returns OK as well.
        return try {
            // Callers must pass a key that is in the default table or the server map: when it is
            // in neither, the !! throws inside the try, the catch repeats the default lookup and
            // throws again outside the try, so the exception reaches the caller.
            loadRemoteMessages()?.get(messageKey) ?: defaultMessages[messageKey]!!
        } catch (e: Exception) {
            // Only the default table is consulted here, so this call shows the built-in text even
            // if server texts exist for the key.
            defaultMessages[messageKey]!!
        }
    }

    /**
     * Stores the texts from the server where loadRemoteMessages reads them, and drops the parsed
     * map so the next getMessage uses them.
     */
    private fun fetchRemoteMessages() {
        // Resolves TargetService from Koin on each call; this method runs at most once per process
        // because loadRemoteMessages guards it with fetchStarted.
        ShopUtils.getKoin().get<TargetService>().getAppMessages()
            .enqueue(object : Callback<Map<String, String>> {
                override fun onResponse(call: Call<Map<String, String>>, response: Response<Map<String, String>>) {
                    // A response without a body, which Retrofit gives for unsuccessful HTTP
                    // statuses, leaves the stored JSON and the cache untouched.
                    val messages = response.body() ?: return
                    // The map is serialized back to JSON so that loadRemoteMessages can parse it
                    // with the same Map adapter.
                    val writer = ShopUtils.getKoin().get<Moshi>().adapter(Map::class.java)
                    getAppPreferences().setAppMessages(writer.toJson(messages))
                    // Clearing the cache must follow setAppMessages; done earlier, a lookup in
                    // between could parse and cache the old JSON again.
                    remoteMessages = null
                }

                override fun onFailure(call: Call<Map<String, String>>, t: Throwable) {
                    // The failure is only logged; since fetchStarted stays true, lookups keep
                    // using the previously stored texts or the defaults for the rest of the
                    // process.
                    Timber.e(t)
                }
            })
    }

    /**
     * The first call resolves AppPreferences from the root scope captured in the initializer;
     * later calls return the same instance held by the Lazy.
     */
    private fun getAppPreferences(): AppPreferences {
        return appPreferencesLazy.value
    }
}
