package com.ixnetro.base.model;

/**
 * The app version a market channel currently serves.
 */
public class VersionModel {

    private String market;

    private String version;

    public String getMarket() {
        return market;
    }

    public String getVersion() {
        return version;
    }
}
