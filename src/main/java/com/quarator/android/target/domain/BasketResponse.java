/*
 * Carries a basket's id and its total unit quantity, filled through setters and read through
 * getters; getBasket in TargetService returns it.
 */
package com.quarator.android.target.domain;

public class BasketResponse {
    private String basketId;
    private int totalUnitQty;

    public String getBasketId() {
        return basketId;
    }

    public int getTotalUnitQty() {
        return totalUnitQty;
    }

    public void setBasketId(String basketId) {
        this.basketId = basketId;
    }

    public void setTotalUnitQty(int totalUnitQty) {
        this.totalUnitQty = totalUnitQty;
    }
}
