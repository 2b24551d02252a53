// Stand-in for the reviews SDK's log level: VERBOSE logs each request URL.
package com.bazaarvoice.bvandroidsdk;

public enum BVLogLevel {
    VERBOSE
}
