/*
 * Exposes the location-permission screen's title, benefits text and agree and disagree button
 * labels. Each property reads Firebase Remote Config on every access, so each read returns the
 * currently active value and nothing is cached.
 */
package com.quarator.android.target.activity.productscanner

import androidx.lifecycle.ViewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quarator.android.target.app.FeatureFlag

class LocationScreenTexts:ViewModel(){
    /**
     * Each "||" in the remote value becomes a line break, so "Faster||Closer" displays as two
     * lines.
     */
    val locationBenefitsText:String
        get() = FirebaseRemoteConfig.getInstance().getString(
                FeatureFlag.WELCOME_SCREEN_LOCATION_BENEFITS.key
            )
            .replace("||", "\n")

    val locationAgreeButtonText:String
        get() =FirebaseRemoteConfig.getInstance().getString(
                FeatureFlag.WELCOME_SCREEN_LOCATION_AGREE_BUTTON_TEXT.key
            )

    val locationDisagreeButtonText:String
        get() =FirebaseRemoteConfig.getInstance().getString(
                FeatureFlag.WELCOME_SCREEN_LOCATION_DISAGREE_BUTTON_TEXT.key
            )

    val locationTitle:String
        get() =FirebaseRemoteConfig.getInstance().getString(
                FeatureFlag.WELCOME_SCREEN_LOCATION_TITLE.key
            )

}
