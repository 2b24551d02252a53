/*
 * Provides one shared Room database for Suburb rows, prepackaged from an asset. getDatabase builds
 * it at most once per process by locking and then checking again, and `@Volatile` makes the stored
 * instance visible to other threads.
 */
package com.quarator.android.target.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.quarator.android.target.domain.Suburb

@Database(entities = [Suburb::class], version = 4)
abstract class TargetDb : RoomDatabase() {

    abstract fun suburbDao(): SuburbDao

    companion object {
        @Volatile
        private var instance: TargetDb? = null

        fun getDatabase(context: Context): TargetDb? {
            if (instance == null) {
                synchronized(TargetDb::class) {
                    instance = instance ?: Room.databaseBuilder(
                        context.applicationContext,
                        TargetDb::class.java, "targetDb"
                    )
                        .apply {
                            // The first open copies the asset file named targetDb. A version bump
                            // with no migration then drops and rebuilds the tables instead of
                            // failing.
                            createFromAsset("targetDb")
                            fallbackToDestructiveMigration()
                        }
                        .build()
                }
            }
            return instance
        }
    }
}
