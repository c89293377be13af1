package com.gensee.common;

import java.io.Serializable;

/**
 * The kind of site a room lives on; its value is the URL path segment of the site's API.
 */
public enum ServiceType implements Serializable {
    /**
     * These strings must not change: they are the API path segments, and the example matches
     * "training" by text.
     */
    WEBCAST("webcast"), TRAINING("training");

    private final String value;

    ServiceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
