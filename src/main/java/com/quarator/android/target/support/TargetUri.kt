package com.quarator.android.target.support

import android.net.Uri

/**
 * Checks if the given [Uri] refers to the retailer's own site
 */
fun Uri.isTargetUri(): Boolean =
        this.host?.let { host ->
            host.equals("retailer.example", ignoreCase = true) ||
                    host.endsWith(".retailer.example", ignoreCase = true)
        } ?: false
