/*
 * Declares an empty final class that implements Serializable and has no fields.
 */
package com.quarator.android.target.models;

import java.io.Serializable;

public final class EmptySerializable implements Serializable {
}
