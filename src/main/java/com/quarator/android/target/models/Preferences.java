/*
 * Declares an empty final class that implements Serializable, with no fields.
 */
package com.quarator.android.target.models;

import java.io.Serializable;

public final class Preferences implements Serializable{
}
