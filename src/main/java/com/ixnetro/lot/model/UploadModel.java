/*
 * An upload result holding one ImageBean, exposed only through a getter.
 */
package com.ixnetro.lot.model;

import com.ixnetro.lot.entity.ImageBean;

public class UploadModel {
    private ImageBean data;

    public ImageBean getData() {
        return data;
    }
}
