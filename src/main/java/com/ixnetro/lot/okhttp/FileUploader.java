/*
 * Uploads images and other files as multipart POST requests on one shared OkHttp client and
 * reports each outcome. The two image uploads send the chat message over the socket once the
 * server returns image data, and post a VisibilityEvent on EventBus. The second also writes the
 * stored private-chat record before the upload and again with the final state. uploadFile hands
 * the raw response to an UploadCallback on the main thread. A single instance is reached through
 * getInstance.
 */
package com.ixnetro.lot.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.lot.entity.ImageBean;
import com.ixnetro.lot.event.VisibilityEvent;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.model.PrivateClientDataModel;
import com.ixnetro.lot.model.UploadModel;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatMessageFactory;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.ImageUtils;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.PrivateChatHelper;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileUploader {

    private String TAG = "UploadFileUtil";
    /**
     * Taken from ApiClient, so uploads share that client's configuration and dispatcher.
     */
    private OkHttpClient client;
    /**
     * Bound to the main looper; only RequestCallback uses it, to deliver UploadCallback results on
     * the UI thread.
     */
    private Handler mainHandler;

    private FileUploader() {
        client = ApiClient.getInstance().getHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        static FileUploader instance = new FileUploader();
    }

    public static FileUploader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Uploads an image and, on success, sends a chat image message over the socket. Every path
     * posts a VisibilityEvent, which is true only after the
     * send.
     */
    public void uploadImage(File file) {
        // The same endpoint, file domain plus "/upload/image", serves both image uploads.
        String requestUrl = DomainConfig.getInstance().getFileDomain().concat("/upload/image");
        // The part is labelled image/png whatever the file's real format, and the file name
        // becomes the form-data filename.
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), imageBody)
                .build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .build();
        // enqueue returns at once; both callbacks run on OkHttp dispatcher threads, so the
        // EventBus posts below come from a background thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogFacade.logInfo("onFailure=" + e.toString());
                EventBus.getDefault().post(new VisibilityEvent(false));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // The body is never read on this path, so closing the response releases
                        // its connection.
                        response.close();
                        EventBus.getDefault().post(new VisibilityEvent(false));
                    } else {
                        // string() reads and closes the body, so it can be read only once; a null
                        // model or null data counts as failure.
                        UploadModel uploadFile = JsonUtils.fromJson(response.body().string(), UploadModel.class);
                        if (uploadFile != null && uploadFile.getData() != null) {
                            // Room id and role are read from ChatManager when the response
                            // arrives, not when the upload started.
                            String messageJson = JsonUtils.toJson(ChatMessageFactory.buildImageMessage(uploadFile.getData(),
                                    ChatManager.getInstance().currentRoomId, ChatManager.getInstance().currentRole));
                            boolean sent = ChatSocketManager.getInstance().getSocketClient().send(messageJson);
                            EventBus.getDefault().post(new VisibilityEvent(sent));
                        } else {
                            EventBus.getDefault().post(new VisibilityEvent(false));
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions here, including a null body or socket client, are logged
                    // and reported with VisibilityEvent(false).
                    LogFacade.logDebug(ex.toString());
                    EventBus.getDefault().post(new VisibilityEvent(false));
                }
            }
        });
    }

    /**
     * userid is used as an image path: it supplies the big dimensions, big URL and local path,
     * while file supplies the small ones. The record built with the value 3 is stored before the
     * request, and every outcome later rewrites it as 0 or 2 through updateMessageState.
     */
    public void uploadImageWithMessage(File file, String userid, String room_id, String messageId) {
        Map<String, Integer> userImageMap = ImageUtils.getImageSize(userid);
        Map<String, Integer> fileImageMap = ImageUtils.getImageSize(file.getAbsolutePath());
        ImageBean imageBean = new ImageBean();
        imageBean.setBigHeight(userImageMap.get("height"));
        imageBean.setBigWidth(userImageMap.get("width"));
        imageBean.setBigUrl(userid);
        imageBean.setSmallHeight(fileImageMap.get("height"));
        imageBean.setSmallWidth(fileImageMap.get("width"));
        imageBean.setSmallUrl(file.getAbsolutePath());
        imageBean.setLocalPath(userid);
        PrivateClientDataModel privateClientDataModel = PrivateChatHelper.getInstance().buildImageMessage(messageId, room_id, imageBean, 3);
        DatabaseRepository.getInstance().updateMessage(privateClientDataModel);
        String requestUrl = DomainConfig.getInstance().getFileDomain().concat("/upload/image");
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), imageBody)
                .build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .build();
        // The callbacks capture privateClientDataModel and imageBean, so each outcome path updates
        // that same record object.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogFacade.logInfo("onFailure=" + e.toString());
                updateMessageState(privateClientDataModel, false, imageBean);
                EventBus.getDefault().post(new VisibilityEvent(false));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Success is judged only by the parsed model carrying data. An empty or
                    // unparsable body, or a null body that throws, ends in the failure branches.
                    UploadModel uploadFile = JsonUtils.fromJson(response.body().string(), UploadModel.class);
                    if (uploadFile != null && uploadFile.getData() != null) {
                        // The record is first saved with the server image and state 0. On a
                        // disconnected socket the else branch then overwrites it with the local
                        // imageBean and state 2.
                        updateMessageState(privateClientDataModel, true, uploadFile.getData());
                        // Without a connected socket nothing is sent, so the record is stored as
                        // failed and VisibilityEvent(false) is posted.
                        if (ChatSocketManager.getInstance().getSocketClient().isConnected()) {
                            // The send happens only inside onSuccess, after the repository reports
                            // the update; onError logs and sends nothing.
                            DatabaseRepository.getInstance().updateImageMessage(privateClientDataModel, true, new DatabaseRepository.Callback2<PrivateClientDataModel>() {
                                @Override
                                public void onSuccess(PrivateClientDataModel entity) {
                                    // Set on the shared model right before serialization, so the
                                    // socket message carries this fixed placeholder instead of the
                                    // small URL that updateMessageState wrote.
                                    privateClientDataModel.data.content="[图片消息]";
                                    ChatSocketManager.getInstance().getSocketClient().send(JsonUtils.toJson(privateClientDataModel));
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    LogFacade.logInfo("onFailure=" + throwable);
                                }
                            });

                            // Posted at once without waiting for the repository callback, so true
                            // means upload succeeded and the socket was connected, not that the
                            // message went out.
                            EventBus.getDefault().post(new VisibilityEvent(true));
                        } else {
                            updateMessageState(privateClientDataModel, false, imageBean);
                            EventBus.getDefault().post(new VisibilityEvent(false));
                        }
                    } else {
                        updateMessageState(privateClientDataModel, false, imageBean);
                        EventBus.getDefault().post(new VisibilityEvent(false));
                    }
                } catch (Exception ex) {
                    LogFacade.logDebug(ex.toString());
                    // Failure falls back to the local imageBean, so the record keeps its on-device
                    // paths and dimensions.
                    updateMessageState(privateClientDataModel, false, imageBean);
                    EventBus.getDefault().post(new VisibilityEvent(false));
                }
            }
        });
    }


    /**
     * Copies imageBean into the attachment and its small URL into content, then persists. For
     * example, a successful upload stores the server's small URL with msgState 0, and a failure
     * stores the local file path with msgState 2.
     */
    private void updateMessageState(PrivateClientDataModel privateClientDataModel, boolean isSuccess, ImageBean imageBean) {
        privateClientDataModel.data.attachment.setImage(imageBean);
        privateClientDataModel.data.content = imageBean.getSmallUrl();
        privateClientDataModel.msgState = isSuccess ? 0 : 2;
        DatabaseRepository.getInstance().updateMessage(privateClientDataModel);
    }


    /**
     * length is sent as a plain form field before the file part. No setType call is made, so
     * OkHttp's default multipart/mixed type applies to the whole body.
     */
    public void uploadFile(String url, String length, File file, String desc, UploadCallback callback) {
        RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("length", length)
                .addFormDataPart("file", file.getName(), imageBody)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // The request object is kept so both callback methods can hand it back to the caller.
        client.newCall(request).enqueue(new RequestCallback(request, callback));
    }


    /**
     * An inner class, so it can reach the outer mainHandler.
     */
    class RequestCallback implements Callback {

        private Request request;
        private UploadCallback callback;

        public RequestCallback(Request request, UploadCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }
            CrashReport.postCatchedException(e);
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            ResponseBody body = response.body();
            if (body != null) {
                final String responseString;
                try {
                    responseString = body.string();
                } catch (IOException e) {
                    // A failed read is routed through onFailure, so the caller gets onFailure and
                    // the error is also crash-reported.
                    onFailure(call, e);
                    return;
                }
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(request, responseString);
                        }
                    });
                }
            }
        }
    }

    /**
     * Both methods are invoked on the main thread through mainHandler.
     */
    public interface UploadCallback {


        void onSuccess(Request request, String response);

        void onFailure(Request request, IOException e);
    }
}
