/*
 * Declares an empty final class with no fields or methods.
 */
package com.quarator.android.target.models;

public final class Cart {
}
