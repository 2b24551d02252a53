package com.quarator.android.target.stores;

import m.f_2;

/**
 * Generic over the response model type it carries.
 */
public class ApiResponse<ResponseModel> implements f_2<ResponseModel> {
}
