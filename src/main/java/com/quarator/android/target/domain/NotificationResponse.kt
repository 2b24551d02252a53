/*
 * A notification as received: the same fields as Notification, without read and deleted.
 */
package com.quarator.android.target.domain

data class NotificationResponse(
    val id: String,
    val name: String,
    val startTime: String? = null,
    val endTime: String? = null,
    val imageUrl: String? = null,
    val linkUrl: String? = null
)
