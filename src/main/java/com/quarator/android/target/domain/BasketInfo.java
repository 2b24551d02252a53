/*
 * Holds only getters over private fields. Each entry pairs a quantity with a product's codes and
 * base name. Missing fields stay null, and quantity stays 0.0. Quantity is a double, so a count of
 * two arrives as 2.0.
 */
package com.quarator.android.target.domain;

import java.util.List;

/**
 * The basket state the checkout web page hands over as JSON.
 */
public class BasketInfo {

    private List<Entry> entries;

    public List<Entry> getEntries() {
        return entries;
    }

    public static class Entry {
        private double quantity;
        private Product product;

        public double getQuantity() {
            return quantity;
        }

        public Product getProduct() {
            return product;
        }
    }

    public static class Product {
        private String baseProductCode;
        private String code;
        private String baseName;

        public String getBaseProductCode() {
            return baseProductCode;
        }

        public String getCode() {
            return code;
        }

        public String getBaseName() {
            return baseName;
        }
    }
}
