/*
 * A sub-category name and URL suffix that can be put into a Bundle or Intent as a Parcelable.
 */
package com.quarator.android.target.domain

import android.os.Parcel
import android.os.Parcelable

data class SubCategoryDetail(val name: String, val urlSuffix: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(urlSuffix)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubCategoryDetail> {
            // Reads in the order writeToParcel wrote, name then suffix; a null string read from
            // the parcel throws a NullPointerException.
            override fun createFromParcel(source: Parcel) = SubCategoryDetail(source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<SubCategoryDetail>(size)
        }
    }
}
