/*
 * Room database holding the favourites table of Favourite rows, version 1, reached through
 * favouriteDao.
 */
package com.quarator.android.target.data.repo

import androidx.room.Database
import androidx.room.RoomDatabase
import com.quarator.android.target.domain.Favourite

@Database(entities = [Favourite::class], version = 1)
abstract class FavouritesDatabase : RoomDatabase() {
    abstract fun favouriteDao(): FavouriteDao
}
