/*
 * Class constructed from one URL string, with no body or declared members.
 */
package com.quarator.android.target.models

class UrlHolder(url: String)
