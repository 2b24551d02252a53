/*
 * Declares two LiveData lookups of suburbs, one by name and one by postcode.
 */
package com.quarator.android.target.data.database;

import androidx.lifecycle.LiveData;

import com.quarator.android.target.domain.Suburb;

import java.util.List;

public interface SuburbDao {

    LiveData<List<Suburb>> findSuburbsByName(String name);

    LiveData<List<Suburb>> findSuburbsByPostcode(String postcode);
}
