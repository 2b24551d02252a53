/*
 * Looks up suburbs in the local database by postcode or by name, choosing the query from the shape
 * of the trimmed input.
 */
package com.quarator.android.target.data.repo

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quarator.android.target.data.database.SuburbDao
import com.quarator.android.target.data.database.TargetDb
import com.quarator.android.target.domain.Suburb
import com.quarator.android.target.support.Patterns

class SuburbRepository(private val application: Application) {

    private var suburbs: LiveData<List<Suburb>> = MutableLiveData()

    /**
     * The !! throws during construction if getDatabase returns null.
     */
    private var suburbDao: SuburbDao = TargetDb.getDatabase(application)!!.suburbDao()

    private fun loadByName(name: String) {
        suburbs = suburbDao.findSuburbsByName(name)
    }

    private fun loadByPostcode(postcode: String) {
        suburbs = suburbDao.findSuburbsByPostcode(postcode)
    }

    fun getSuburbs(query: String): LiveData<List<Suburb>> {
        val trimmedString = query.trim()
        // For example, " 30 " is trimmed to "30" and passed to the DAO as "30%".
        val pattern = trimmedString + "%"
        // Only the trimmed text, without the added %, is tested against POSTCODE.
        if (Patterns.matches(trimmedString, Patterns.POSTCODE))
            loadByPostcode(pattern)
        else
            loadByName(pattern)
        // Each call replaces the suburbs field with a new DAO LiveData, so observers of an earlier
        // result do not see later queries.
        return suburbs
    }
}
