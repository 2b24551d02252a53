package com.quarator.android.target.event

/**
 * Posted on the bus after the answers to a permission request were stored.
 */
class PermissionsChangedEvent
