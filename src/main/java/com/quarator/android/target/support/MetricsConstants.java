package com.quarator.android.target.support;

public final class MetricsConstants{
	private static final int HEIGHT = 70;
    private static final int SPAN_COUNT = 4;
    /**
     * Resolves to 104.
     */
    private static final int WIDTH = 110 - 6;
	private static final String METRICS_CATEGORY = "metricsCategory";

    /**
     * Private constructor: every value is read through INSTANCE.
     */
    private MetricsConstants() {
    }

    public static int getWidth() {
        return WIDTH;
    }

    public final int getSpanCount() {
        return SPAN_COUNT;
    }

    public final int getHeight() {
        return HEIGHT;
    }
	
	public final String getMetricsCategory() {
		return METRICS_CATEGORY;
	}
	public static final MetricsConstants INSTANCE = new MetricsConstants();
	// Static forms of the values, for callers that read them without INSTANCE
	public static final int height = HEIGHT;
	public static final int spanCount = SPAN_COUNT;
	public static final String metricsCategory = METRICS_CATEGORY;
}
