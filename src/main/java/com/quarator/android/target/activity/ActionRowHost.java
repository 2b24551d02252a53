/*
 * Lets a host show an action row with a name, a message and a click handler.
 */
package com.quarator.android.target.activity;

import android.view.View;

public interface ActionRowHost {
    void setActionRow(String name, String message, View.OnClickListener listener);
}
