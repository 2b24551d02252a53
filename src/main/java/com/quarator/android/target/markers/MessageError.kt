/*
 * Serializable marker carrying a message; as a plain class, it compares by identity.
 */
package com.quarator.android.target.markers

import java.io.Serializable

class MessageError(val message: String) : Serializable, Marker
