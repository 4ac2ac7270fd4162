/*
 * Fetches a configuration and a list of lottery URLs from LotteryApi on an io thread and, on a
 * usable response, stores the configuration in LotteryUtils.lhcConfig, in MemoryCache and as JSON
 * in SpUtils, saves each URL under its own key, and posts the shared LotteryUrlsEvent on EventBus.
 * getUrl answers lookups from that same event's list. A single instance is reached through
 * getInstance.
 */
package com.ixnetro.lot.util;

import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.MemoryCache;
import com.ixnetro.base.utils.NetworkUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.event.LotteryUrlsEvent;
import com.ixnetro.lot.model.BaseResp2;
import com.ixnetro.lot.model.LotteryUrlModel;
import com.ixnetro.lot.okhttp.LotteryApi;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class LhcConfigLoader {

    /**
     * The one event object is reused for every load and read by getUrl, so lookups return "" until
     * the first successful response.
     */
    private LotteryUrlsEvent urlsEvent= new LotteryUrlsEvent();
    private static class InstanceHolder {
        /**
         * The holder class is initialised only on the first getInstance call, which creates the
         * instance lazily and once.
         */
        static LhcConfigLoader INSTANCE = new LhcConfigLoader();
    }

    private LhcConfigLoader() {
    }

    public static LhcConfigLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void loadConfig() {
        LotteryApi.getInstance().getSixMarkAttributes()
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResp2) o);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // no network: stop this request
                        if(!NetworkUtils.isNetworkConnected( DomainConfig.getInstance().getApplication())){
                            // Cancelling here means neither onNext nor onError is expected
                            // afterwards, so no retry is scheduled from this path.
                            dispose();
                        }
                    }

                    public void handleResponse(BaseResp2 data) {
                        // Only rows is checked, so data.data is stored even when it is null.
                        if (data != null && data.rows != null) {
                            urlsEvent.urls = data.rows;
                            LotteryUtils.lhcConfig = data.data;

                            MemoryCache.getInstance().put("key_lhc_config", data.data);
                            SpUtils.putString("key_lhc_config", JsonUtils.toJson(data.data));
                            for (LotteryUrlModel lotteryUrl : urlsEvent.urls) {
                                // Example: lotteryId 7 is stored under "LotteryId7".
                                SpUtils.putString("LotteryId" + lotteryUrl.lotteryId, lotteryUrl.URL);
                            }
                            EventBus.getDefault().post(urlsEvent);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // Blocks the thread that delivered the error for five seconds; each
                            // error then starts a fresh request.
                            Thread.sleep(5000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        loadConfig();
                    }
                });
    }

    public String getUrl(int id) {
        if (null == urlsEvent|| urlsEvent.urls==null|| urlsEvent.urls.size()==0) {
            return "";
        }
        for (LotteryUrlModel lotteryUrl : urlsEvent.urls) {
            // With duplicate ids the first entry in the list wins.
            if (lotteryUrl.lotteryId == id) {
                return lotteryUrl.URL;
            }
        }
        return "";
    }
}
