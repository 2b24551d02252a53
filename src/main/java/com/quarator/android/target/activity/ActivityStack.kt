/*
 * Keeps an in-memory list with one entry per start, in start order. Each entry gets its activity
 * once a matching screen is created. finishActivity and clearTo remove entries from the end and
 * finish any screen still held. Entries hold weak references, so the list does not keep a screen
 * from being collected.
 */
package com.quarator.android.target.activity

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The activities started through MainActivity.launch, by class name, in the order they were
 * started, so that link handlers can close them. A screen that can be closed this way reports
 * itself when it is created and destroyed.
 */
object ActivityStack {

    private class Entry(val className: String, var activity: WeakReference<Activity>? = null)

    private val entries = ArrayList<Entry>()

    fun push(className: String) {
        entries.add(Entry(className))
    }

    fun onCreated(activity: Activity) {
        // Picks the newest entry of that class not yet bound to a screen; a screen with no such
        // entry is not tracked.
        entries.lastOrNull { it.className == activity.javaClass.name && it.activity == null }
            ?.activity = WeakReference(activity)
    }

    fun onDestroyed(activity: Activity) {
        entries.removeAll { it.activity?.get() === activity }
    }

    /** Closes the latest started activity of that class. */
    fun finishActivity(className: String) {
        val entry = entries.lastOrNull { it.className == className } ?: return
        entries.remove(entry)
        entry.activity?.get()?.finish()
    }

    /** Closes the latest started activity of that class and every activity started after it. */
    fun clearTo(className: String) {
        val index = entries.indexOfLast { it.className == className }
        if (index < 0) return
        while (entries.size > index) {
            entries.removeAt(entries.size - 1).activity?.get()?.finish()
        }
    }
}
