/*
 * Badges a product can show; NONE stands for no badge or an unknown one.
 */
package com.quarator.android.target.domain

enum class BadgeType {
    COMING_SOON, DEAL, IN_STORE_ONLY, ONLINE_ONLY, NONE
}
