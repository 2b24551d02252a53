/*
 * Holds fixed layout and request-code constants as private statics, exposed through a static
 * getter for the camera code, instance getters reached through the single INSTANCE, and public
 * static copies of three of the values.
 */
package com.quarator.android.target.support;

public final class MetricsConstants{
	private static final int STAMP_CELL_SIZE = 70;
    private static final int STAMP_SPACING = 4;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 110 - 6;
	private static final String METRICS_CATEGORY = "metricsCategory";

    private MetricsConstants() {
    }

    public static int getCameraPermissionRequestCode() {
        return CAMERA_PERMISSION_REQUEST_CODE;
    }

    public final int getStampSpacing() {
        return STAMP_SPACING;
    }

    public final int getStampCellSize() {
        return STAMP_CELL_SIZE;
    }
	
	public final String getMetricsCategory() {
		return METRICS_CATEGORY;
	}
	/**
	 * This is the only instance, since the constructor is private, so the instance getters must be
	 * called on it.
	 */
	public static final MetricsConstants INSTANCE = new MetricsConstants();
	// Static forms of the values, for callers that read them without INSTANCE
	public static final int stampCellSize = STAMP_CELL_SIZE;
	public static final int stampSpacing = STAMP_SPACING;
	public static final String metricsCategory = METRICS_CATEGORY;
}
