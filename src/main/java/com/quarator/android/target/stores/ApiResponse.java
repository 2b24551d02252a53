/*
 * Declares an abstract Retrofit Callback base class that is generic in the response model type.
 */
package com.quarator.android.target.stores;

import retrofit2.Callback;

public abstract class ApiResponse<ResponseModel> implements Callback<ResponseModel> {
}
