/*
 * A response type with no fields, so it holds no data from the body.
 */
package com.quarator.android.target.domain

class FlybuysResponse
