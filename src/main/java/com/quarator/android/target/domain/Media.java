package com.quarator.android.target.domain;

import java.io.Serializable;

/**
 * Serializable, with no setters for either field.
 */
public class Media implements Serializable {

    private String standard;
    private String thumbnail;

    public String getStandard() {
        return standard;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
