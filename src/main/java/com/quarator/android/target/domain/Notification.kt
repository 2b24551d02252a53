/*
 * A stored notification keyed by id. read and deleted start false and cannot be reassigned, so
 * changing either of them means making a copy.
 */
package com.quarator.android.target.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notification")
data class Notification(
    @PrimaryKey val id: String,
    var name: String,
    var startTime: String?,
    var endTime: String?,
    var imageUrl: String?,
    var linkUrl: String?,
    val read: Boolean = false,
    val deleted: Boolean = false
)
