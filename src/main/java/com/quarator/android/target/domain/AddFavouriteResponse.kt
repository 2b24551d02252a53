/*
 * A type with no fields, so a response of this type holds no data.
 */
package com.quarator.android.target.domain

class AddFavouriteResponse
