/*
 * Describes a chat image: a small and a big URL with their sizes, plus a path to a local copy.
 */
package com.ixnetro.lot.entity;

public class ImageBean {
    private String smallUrl;
    private String bigUrl;
    /**
     * Sizes are boxed Integers, so an unset size is null rather than 0, and unboxing a null one
     * into an int throws.
     */
    private Integer smallWidth;
    private Integer smallHeight;
    /**
     * The big size has setters only; no getter in this class returns it.
     */
    private Integer bigWidth;
    private Integer bigHeight;
    private String localPath;

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public Integer getSmallWidth() {
        return smallWidth;
    }

    public void setSmallWidth(Integer smallWidth) {
        this.smallWidth = smallWidth;
    }

    public Integer getSmallHeight() {
        return smallHeight;
    }

    public void setSmallHeight(Integer smallHeight) {
        this.smallHeight = smallHeight;
    }

    public void setBigWidth(Integer bigWidth) {
        this.bigWidth = bigWidth;
    }

    public void setBigHeight(Integer bigHeight) {
        this.bigHeight = bigHeight;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
