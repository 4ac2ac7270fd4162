/*
 * Process-wide singleton holding the platform, message, message-websocket and file base URLs. Each
 * getter resolves lazily: the in-memory domain, else the value persisted through SpUtils under its
 * key, else the default set by init(). applyModel writes each non-empty field to memory and
 * storage. init() must run before the getters fall back, since the defaults start empty.
 */
package com.ixnetro.base.utils;

import android.app.Application;
import android.text.TextUtils;

import com.ixnetro.base.model.BaseUrlModel;

/**
 * Holds the service base URLs. Values from applyModel() are persisted and take precedence over the
 * defaults passed to init().
 */
public class DomainConfig {

    private Application application;
    /**
     * volatile so writes from one thread are seen by others. Each field is read and written on its
     * own, with no lock across fields.
     */
    private volatile String defaultPlatformUrl = "";
    private volatile String defaultMessageUrl = "";
    private volatile String defaultMessageWsUrl = "";
    private volatile String defaultFileUrl = "";
    private volatile String platformDomain = "";
    private volatile String messageDomain = "";
    private volatile String messageWsDomain = "";
    private volatile String fileDomain = "";

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        static DomainConfig instance = new DomainConfig();
    }

    public static DomainConfig getInstance() {
        return SingletonHolder.instance;
    }

    private DomainConfig() {
    }

    /**
     * Sets only the fallbacks. Domains already stored by applyModel() still win.
     */
    public void init(Application application, BaseUrlModel model) {
        // Does not clear the resolved domains, so a value already read or applied stays in effect.
        // The model must not be null here.
        this.application = application;
        defaultPlatformUrl = model.getOfficial();
        defaultMessageUrl = model.getMessage();
        defaultMessageWsUrl = model.getMessageWs();
        defaultFileUrl = model.getFile();
    }

    public Application getApplication() {
        return application;
    }

    public void applyModel(BaseUrlModel model) {
        // A null model is ignored. For a model with only a file URL set, just the file domain and
        // its stored key change.
        if (model != null) {
            if (!TextUtils.isEmpty(model.getOfficial())) {
                platformDomain = model.getOfficial();
                SpUtils.putString("key_platform_domain", platformDomain);
            }
            if (!TextUtils.isEmpty(model.getMessage())) {
                messageDomain = model.getMessage();
                SpUtils.putString("key_message_domain", messageDomain);
            }
            if (!TextUtils.isEmpty(model.getMessageWs())) {
                messageWsDomain = model.getMessageWs();
                SpUtils.putString("key_message_ws_domain", messageWsDomain);
            }
            if (!TextUtils.isEmpty(model.getFile())) {
                fileDomain = model.getFile();
                SpUtils.putString("key_file_domain", fileDomain);
            }
        }
    }

    public String getPlatformDomain() {
        // Once a non-empty value is resolved it is cached until applyModel replaces it. If the
        // stored value and the default are both empty, storage is read again on every call.
        if (TextUtils.isEmpty(platformDomain)) {
            platformDomain = SpUtils.getString("key_platform_domain", defaultPlatformUrl);
        }
        return platformDomain;
    }

    public String getMessageDomain() {
        if (TextUtils.isEmpty(messageDomain)) {
            messageDomain = SpUtils.getString("key_message_domain", defaultMessageUrl);
        }
        return messageDomain;
    }

    public String getMessageWsDomain() {
        if (TextUtils.isEmpty(messageWsDomain)) {
            messageWsDomain = SpUtils.getString("key_message_ws_domain", defaultMessageWsUrl);
        }
        return messageWsDomain;
    }

    public String getFileDomain() {
        if (TextUtils.isEmpty(fileDomain)) {
            fileDomain = SpUtils.getString("key_file_domain", defaultFileUrl);
        }
        return fileDomain;
    }
}
