/*
 * Holds one product row as parsed, with null for anything absent, and fits it to the product-list
 * row type. getType always returns PRODUCT. Only selectedImageUrlPosition can change after
 * parsing.
 */
package com.quarator.android.target.domain;

import java.util.List;

/**
 * One product of the product list (JSON "productDataList"). Callers read it both through getters
 * and as Kotlin properties, so it is a plain Java class.
 */
public class PLPProduct implements PLPListItem {

    private String code;
    private String baseProductCode;
    private String name;
    private String brand;
    private String url;
    private String formattedPrice;
    private String formattedWasPrice;
    private Double averageRating;
    private String primaryImageUrl;
    private List<String> imageUrls;
    private String badge;
    /**
     * Marked transient, so a serializer that honours the modifier neither reads nor writes it; it
     * starts at 0.
     */
    private transient int selectedImageUrlPosition;

    public String getCode() {
        return code;
    }

    public String getBaseProductCode() {
        return baseProductCode;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getUrl() {
        return url;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getFormattedWasPrice() {
        return formattedWasPrice;
    }

    public Double getAverageRating() {
        return averageRating;
    }

    public String getPrimaryImageUrl() {
        return primaryImageUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public int getSelectedImageUrlPosition() {
        return selectedImageUrlPosition;
    }

    public void setSelectedImageUrlPosition(int selectedImageUrlPosition) {
        this.selectedImageUrlPosition = selectedImageUrlPosition;
    }

    /**
     * The badge named in the JSON, e.g. "DEAL"; an absent or unknown name gives NONE.
     */
    public BadgeType badge() {
        for (BadgeType type : BadgeType.values()) {
            // Compares the exact enum name, so case matters: "deal" gives NONE, and a null badge
            // matches nothing.
            if (type.name().equals(badge)) return type;
        }
        return BadgeType.NONE;
    }

    @Override
    public String getId() {
        // The product code doubles as the list id, so the id is null when the code is absent.
        return code;
    }

    @Override
    public ItemType getType() {
        return ItemType.PRODUCT;
    }
}
