// Stand-in for the reviews SDK's secondary rating of a review (such as Quality or Value).
package com.bazaarvoice.bvandroidsdk;

public final class SecondaryRating {
    private final String id;
    private final Integer value;
    private final String valueLabel;

    SecondaryRating(String id, Integer value, String valueLabel) {
        this.id = id;
        this.value = value;
        this.valueLabel = valueLabel;
    }

    public String getId() {
        return id;
    }

    public Integer getValue() {
        return value;
    }

    public String getValueLabel() {
        return valueLabel;
    }
}
