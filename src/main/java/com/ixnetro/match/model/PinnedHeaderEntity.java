package com.ixnetro.match.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of a list with pinned section headers: item type 1 is a header (no data), any other type
 * a row of the section named by headerName.
 */
public class PinnedHeaderEntity<T> implements MultiItemEntity {
    private final T data;
    private final int itemType;
    private final String headerName;

    public PinnedHeaderEntity(T data, int itemType, String headerName) {
        this.data = data;
        this.itemType = itemType;
        this.headerName = headerName;
    }

    public T getData() {
        return data;
    }

    public String getPinnedHeaderName() {
        return headerName;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
