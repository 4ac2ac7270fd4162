package com.example.administrator.cookman.model.interfaces;

import rx.Observable;

public interface ICookRespository {
    /**
     * Emits a CategorySubscriberResultInfo.
     */
    Observable getCategoryQuery();

    /**
     * Emits a SearchCookMenuSubscriberResultInfo with the recipes of a category; page starts at 1.
     */
    Observable searchCookMenuByID(String cid, int page, int size);

    /**
     * Emits a SearchCookMenuSubscriberResultInfo with the recipes whose name holds the keyword.
     */
    Observable searchCookMenuByName(String name, int page, int size);
}
