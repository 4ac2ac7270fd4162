/*
 * Wraps the Retrofit ApiService endpoints behind one lazily built instance, mapping each app
 * action to exactly one service call. Account, order, bet, deposit, withdrawal, lottery, share and
 * red-packet requests go through getApi. Chat-room, dialogue, friend and member-moderation
 * requests mostly go through getMessageApi and read the chat access token from ChatSocketManager
 * at the moment of the call. Methods that take a LoadingDialog plus an observer or handler
 * subscribe immediately and return nothing; the rest hand back an unsubscribed Flowable, or in one
 * case a Call. LotteryApi holds no fields of its own, so its methods can be called in any order,
 * but the chat calls send whatever token ChatSocketManager holds at that time.
 */
package com.ixnetro.lot.okhttp;

import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.entity.PersonMessageEntity;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.model.AccountDetailModel;
import com.ixnetro.lot.model.BankCardModel;
import com.ixnetro.lot.model.BaseResp2;
import com.ixnetro.lot.model.BetAmountModel;
import com.ixnetro.lot.model.BetOrderModel;
import com.ixnetro.lot.model.ChatOnlineInfoModel;
import com.ixnetro.lot.model.ChatRoomModel;
import com.ixnetro.lot.model.CommonPlayWayModel;
import com.ixnetro.lot.model.CustomerServiceModel;
import com.ixnetro.lot.model.DialogueModel;
import com.ixnetro.lot.model.LongDragonModel;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.model.LotterySeriesMediaModel;
import com.ixnetro.lot.model.NoticesAndWinModel;
import com.ixnetro.lot.model.OrderDetailModel;
import com.ixnetro.lot.model.PayWayModel;
import com.ixnetro.lot.model.PayWayModel2;
import com.ixnetro.lot.model.PersonProfileModel;
import com.ixnetro.lot.model.PlatformNoticeModel;
import com.ixnetro.lot.model.PlayWayMoreModel;
import com.ixnetro.lot.model.PrivateDataModel;
import com.ixnetro.lot.model.ProficientModel;
import com.ixnetro.lot.model.ProfitLossModel;
import com.ixnetro.lot.model.RechargeBankModel;
import com.ixnetro.lot.model.RechargeInfoModel;
import com.ixnetro.lot.model.RecordDetailModel;
import com.ixnetro.lot.model.RecordRechargeModel;
import com.ixnetro.lot.model.RecordWithdrawModel;
import com.ixnetro.lot.model.RedPacketDetailModel;
import com.ixnetro.lot.model.RedPacketResultModel;
import com.ixnetro.lot.model.RegOption;
import com.ixnetro.lot.model.ServiceConfig;
import com.ixnetro.lot.model.SessionModel;
import com.ixnetro.lot.model.SquareItemModel;
import com.ixnetro.lot.okhttp.protocol.LoginReq;
import com.ixnetro.lot.okhttp.protocol.LotteryIdReq;
import com.ixnetro.lot.okhttp.protocol.LotteryIdsReq;
import com.ixnetro.lot.okhttp.protocol.OrderIdReq;
import com.ixnetro.lot.okhttp.protocol.OrderRecordsReq;
import com.ixnetro.lot.okhttp.protocol.RegisterReq;
import com.ixnetro.lot.util.ChatSocketManager;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import io.reactivex.Flowable;

/**
 * This is a singleton facade over ApiService with two delivery styles. Methods returning Flowable
 * leave subscription and threading to the caller. The load and submit methods subscribe the given
 * observer themselves, after composing RxSchedulers.ioMain() and the dialog's lifecycle.
 */
public class LotteryApi {
    /**
     * Private so that code outside this class can only reach the instance built by InstanceHolder;
     * there is nothing to initialise because the class keeps no state.
     */
    private LotteryApi() {
    }

    /**
     * Returns the same object on every call. The JVM initialises InstanceHolder on first use, so
     * the instance is created lazily, and class initialisation ensures it is built only once even
     * if several threads call this together.
     */
    public static LotteryApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * Assigned once while the holder class is initialised; nothing in this class reassigns it
         * afterwards.
         */
        static LotteryApi INSTANCE = new LotteryApi();
    }

    /**
     * Every public method calls this afresh instead of keeping the service in a field, which is
     * why LotteryApi itself carries no state between calls.
     */
    private ApiService getApi() {
        return ApiClient.getInstance().create(ApiService.class);
    }

    /**
     * The chat and room calls go through createForMessageHost and add the chat access token
     * themselves. Moving one of them to getApi changes which ApiClient service handles it.
     */
    private ApiService getMessageApi() {
        return ApiClient.getInstance().createForMessageHost(ApiService.class);
    }

    /**
     * Subscribes inside the call and returns void, so results and errors reach the caller only
     * through the observer. loadingDialog is dereferenced unconditionally after ioMain is
     * composed, so passing null throws a NullPointerException before any subscription is made.
     */
    public void loadRegOptions(LoadingDialog loadingDialog, BaseObserver<List<RegOption>> observer) {
        getApi().getRegOptions()
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    /**
     * Returns the raw response without storing anything; keeping the session data it carries is
     * left to whoever subscribes.
     */
    public Flowable<BaseResp<SessionModel>> getSession() {
        return getApi().distributeSessionId();
    }

    public Flowable<BaseResp<UserModel>> register(String sessionToken,String accountId,String accountPass, String
            invitationCode
            , String   name, String phone, String  subid, String subDomain,String guestId) {
        // The nine Strings go into RegisterReq in parameter order; because they all share one
        // type, swapping two arguments still compiles and sends the wrong field.
        RegisterReq req = new RegisterReq(sessionToken,accountId,accountPass,invitationCode,name,phone,subid,subDomain,guestId);
        return getApi().register(req);
    }

    public Flowable<BaseResp<UserModel>> login(String username, String password) {
        // Credentials are wrapped in a LoginReq object rather than passed as separate service
        // arguments; nothing is checked for null or emptiness here.
        return getApi().login(new LoginReq(username, password));
    }

    /**
     * 获取当前账号信息
     */
    public Flowable<BaseResp<UserModel>> getCurrentUser() {
        // Calls the checkStatus endpoint, while getUserProfile below calls checkSessionStatus;
        // both yield a UserModel response, so picking one over the other changes only which
        // endpoint is hit.
        return getApi().checkStatus();
    }

    public void logout() {
        // Fire-and-forget: the session id is read from AccountProvider when logout is called, the
        // response is ignored, and a failure is only printed, so callers cannot tell whether the
        // server accepted the logout.
        getApi().logout(AccountProvider.getInstance().getSessionId()).compose(RxSchedulers.ioMain()).subscribe(resp -> { }, Throwable::printStackTrace);
    }

    public void loadOrderRecords(LoadingDialog loadingDialog, int type, int pageNo, Integer dateRange,
                                 BaseObserver<List<BetOrderModel>> observer) {
        // type and pageNo are primitives and always sent, while dateRange is an Integer that may
        // be null and is passed to OrderRecordsReq as is.
        getApi().getOrderRecords(new OrderRecordsReq(type, pageNo, dateRange))
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public Flowable<BaseResp<List<LotteryModel>>> getLotteries() {
        return getApi().initLottery();
    }

    public Flowable<BaseResp<List<LotteryModel>>> getHotLotteries() {
        return getApi().getHotLottery();
    }

    public Flowable<BaseResp<List<LotteryModel>>> getLotteriesByIds(String lotteryIds) {
        // lotteryIds is handed whole to LotteryIdsReq; this method does no splitting, trimming or
        // validation of the string.
        LotteryIdsReq req = new LotteryIdsReq(lotteryIds);
        return getApi().getLotteriesByIds(req);
    }

    public Flowable<BaseResp<LotteryModel>> getLotteryById(String lotteryId) {
        // Same pattern as getLotteriesByIds but for one id, and the response holds a single
        // LotteryModel instead of a list.
        LotteryIdReq req = new LotteryIdReq(lotteryId);
        return getApi().getLotteryById(req);
    }

    public void loadOrderDetail(LoadingDialog loadingDialog, long orderId,
                                BaseObserver<RecordDetailModel> observer) {
        // The phase slot of OrderIdReq is left null here, whereas loadOrderDetailList passes the
        // caller's phase through the same request type.
        OrderIdReq req = new OrderIdReq(orderId, null);
        getApi().getOrderDetail(req)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void loadOrderDetailList(LoadingDialog loadingDialog, long orderId, Integer phase,
                                    BaseObserver<List<OrderDetailModel>> observer) {
        // phase is an Integer, so a caller may pass null and the request then matches the one
        // loadOrderDetail builds, only sent to getOrderDetailList.
        OrderIdReq req = new OrderIdReq(orderId, phase);
        getApi().getOrderDetailList(req)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void cancelOrder(LoadingDialog loadingDialog, String orderId, int subId,
                            BaseObserver<Object> observer) {
        Map<String, Object> map = new HashMap<>();
        // The map keys are the field names sent to the server. subId is sent as given,
        // and orderId is sent as the caller's string.
        map.put("orderId", orderId);
        map.put("subId", subId);
        getApi().repealBet(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    /**
     * Unlike the other Flowable methods this yields BaseResp2 rather than BaseResp<T>, so a
     * subscriber written for BaseResp cannot be reused for it.
     */
    public Flowable<BaseResp2> getSixMarkAttributes() {
        return getApi().getSixMarkAttribute();
    }

    public Flowable<BaseResp<ServiceConfig>> getServiceConfig() {
        return getApi().getServiceConfig();
    }

    /**
     * 获取公告和中奖信息
     */
    public Flowable<BaseResp<NoticesAndWinModel>> getNoticesAndWins() {
        // Calls the initHomepage endpoint; the notice and win data arrive together in one
        // NoticesAndWinModel.
        return getApi().initHomepage();
    }

    public void loadBankCard(LoadingDialog loadingDialog, BaseObserver<BankCardModel> observer) {
        // Takes no arguments beyond the dialog and observer; the account the card belongs to is
        // not sent from here.
        getApi().getBankInfo()
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void bindBankCard(LoadingDialog loadingDialog, Map<String, Object> map, BaseObserver<Object> observer) {
        // The map is forwarded exactly as the caller built it; its keys and values are not checked
        // here, so they must match the field names the service expects. The other map-taking
        // methods below follow the same rule.
        getApi().completeBankInfo(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void loadBetAmount(LoadingDialog loadingDialog, BaseObserver<BetAmountModel> observer) {
        // Loads the bet amount with no request parameters and delivers a single BetAmountModel.
        getApi().getBetNum()
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void submitWithdrawal(LoadingDialog loadingDialog, Map<String, Object> map, BaseObserver<Object> observer) {
        // Same subscribe pattern as bindBankCard; the observer is typed Object, so any success
        // body is accepted without a specific model.
        getApi().submitWithdrawal(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void loadPayWays(LoadingDialog loadingDialog, Map<String, Object> map,
                            BaseObserver<List<PayWayModel>> observer) {
        // Uses the getDepositList endpoint and PayWayModel items; loadPayWays2 below hits
        // getDepositList2 and yields PayWayModel2, so the two are not interchangeable.
        getApi().getDepositList(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void loadPayWays2(LoadingDialog loadingDialog, Map<String, Object> map,
                             BaseObserver<List<PayWayModel2>> observer) {
        getApi().getDepositList2(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public Flowable<BaseResp<JsonElement>> getDiscounts() {
        return getApi().getDiscountList();
    }

    /**
     * 获取幸运号列表
     */
    public Flowable<BaseResp<List<LotteryLuckyNumModel>>> getLuckyNumbers() {
        return getApi().getLuckyNumbers();
    }

    public void depositThird(LoadingDialog loadingDialog, Map<String, Object> map, BaseObserver<String> observer) {
        // The observer receives a plain String result rather than a model object.
        getApi().depositThird(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void loadRechargeInfo(LoadingDialog loadingDialog, Map<String, Object> map,
                                 BaseObserver<RechargeInfoModel> observer) {
        // Although named for recharge info, this calls createPreOrder, so each invocation sends a
        // create request with the caller's map.
        getApi().createPreOrder(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void loadRechargeBanks(LoadingDialog loadingDialog, Map<String, Object> map,
                                  BaseObserver<RechargeBankModel> observer) {
        // Calls depositCommon and delivers one RechargeBankModel, not a list.
        getApi().depositCommon(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void submitBet(LoadingDialog loadingDialog, int periods, List<Map<String, Object>> list,
                          BaseObserver<Object> observer) {
        // periods is sent as given and is never checked against list.size(). Each map in the list
        // is sent as built by the caller.
        getApi().placeBet(periods, list)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void loadRechargeRecords(LoadingDialog loadingDialog, Map<String, Object> map,
                                    BaseObserver<List<RecordRechargeModel>> observer) {
        // Recharge and withdrawal records use separate endpoints and separate item models; each
        // page's filters come only from the caller's map.
        getApi().getRechargeLog(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void loadWithdrawRecords(LoadingDialog loadingDialog, Map<String, Object> map,
                                    BaseObserver<List<RecordWithdrawModel>> observer) {
        getApi().getWithdrawalLog(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void loadAccountDetails(LoadingDialog loadingDialog, Map<String, Object> map,
                                   BaseObserver<List<AccountDetailModel>> observer) {
        // Calls getChangeLog and delivers AccountDetailModel items for the account detail list.
        getApi().getChangeLog(map)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public Flowable<BaseResp<UserModel>> getUserProfile() {
        // Same UserModel response type as getCurrentUser but through checkSessionStatus.
        return getApi().checkSessionStatus();
    }

    public Flowable<BaseResp<List<SquareItemModel>>> getSquareItems() {
        // Calls getAppShowList and returns a list of SquareItemModel items.
        return getApi().getAppShowList();
    }

    public Flowable<BaseResp<JsonElement>> resetPassword(Map<String, String> map) {
        // Both password methods take String-to-String maps and return an untyped JsonElement body,
        // so reading fields from the reply is left to the subscriber.
        return getApi().resetPassword(map);
    }

    public Flowable<BaseResp<JsonElement>> setPayPassword(Map<String, String> map) {
        return getApi().setPayPassword(map);
    }

    public Flowable<BaseResp<List<LotteryLuckyNumModel>>> getLuckyNumbersByType(Map<String, Integer> map) {
        // The map holds Integer values, unlike the Object maps used by the load methods.
        return getApi().getLuckyNumbersByType(map);
    }

    public void loadPersonMessages(LoadingDialog loadingDialog, Map<String, Object> map,
                                   BaseObserver<List<PersonMessageEntity>> observer) {
        // Here the dialog lifecycle is composed before ioMain, the reverse of the load methods
        // above; transformers apply in composition order, so the two groups do not wrap the stream
        // identically. The methods that follow this one down to loadProfitLoss use the same order.
        getApi().getPersonalMessages(map)
                .compose(loadingDialog.bindLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(observer);
    }

    public void loadAvatars(LoadingDialog loadingDialog, BaseObserver<List<String>> observer) {
        // Loads the avatar list as plain Strings and subscribes the observer straight away.
        getApi().getAvatars()
                .compose(loadingDialog.bindLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(observer);
    }

    public void updateProfile(LoadingDialog loadingDialog, Map<String, Object> map,
                              BaseObserver<Object> observer) {
        // The observer is typed Object, so whatever the success body contains is not converted to
        // a specific model.
        getApi().updateProfile(map)
                .compose(loadingDialog.bindLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(observer);
    }

    public void loadProfitLoss(LoadingDialog loadingDialog, Map<String, Object> map,
                               BaseObserver<ProfitLossModel> observer) {
        getApi().getProfitLoss(map)
                .compose(loadingDialog.bindLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(observer);
    }

    public Flowable<BaseResp<List<CommonPlayWayModel>>> getPlayWays(Map<String, Integer> map) {
        // Calls getLotteryGroups; the Integer map is the only request input.
        return getApi().getLotteryGroups(map);
    }

    public Flowable<BaseResp<PlayWayMoreModel>> getPlayWayMore(Map<String, Integer> map) {
        return getApi().getPlayWayMore(map);
    }

    public Flowable<BaseResp<LotterySeriesMediaModel>> getDragonTypes(Map<String, String> map) {
        // Both dragon methods take String-to-String maps and pass them through unchanged to
        // getDragonType and getDragonList.
        return getApi().getDragonType(map);
    }

    public Flowable<BaseResp<List<LongDragonModel>>> getLongDragons(Map<String, String> map) {
        return getApi().getDragonList(map);
    }

    public Flowable<BaseResp<String>> getNewAccessToken(String accessToken, String openid) {
        // These token calls go through getApi and take openid explicitly, so unlike the chat calls
        // they do not read ChatSocketManager's token.
        return getApi().getNewAccessToken(accessToken, openid);
    }

    public Flowable<BaseResp<String>> getAccessToken(String openid) {
        return getApi().getAccessToken(openid);
    }

    public Flowable<BaseResp<String>> updatePushSwitch(String openid, int pushSwitch) {
        // pushSwitch is sent as given; no check limits it to particular values.
        return getApi().updateMemberPush(openid, pushSwitch);
    }

    public Flowable<BaseResp<String>> updateRoomPushSwitch(int switchStatus, String  roomId) {
        // Every call through getMessageApi takes ChatSocketManager's accessToken at call time, not
        // when this object is built. A call made before that field holds the signed-in user sends
        // whatever value it holds then.
        return getMessageApi().setAppPushSwitch(ChatSocketManager.getInstance().accessToken, switchStatus, roomId);
    }

    public Flowable<BaseResp<Object>> updateNickname(String nickname, String openid) {
        // Goes through getApi with an explicit openid, not through the message service.
        return getApi().updateNickname(nickname, openid);
    }

    public Flowable<BaseResp<List<Object>>> getChatRecords(String roomId, long offset) {
        // The page size is fixed at 20 here, and callers cannot change it. offset is passed
        // through as given, with no check on its range.
        return getMessageApi().getRoomRecords(ChatSocketManager.getInstance().accessToken, roomId, offset, 20);
    }

    public Flowable<BaseResp<List<DialogueModel>>> getDialogues(int offset, int count) {
        // offset and count are passed through unchecked. Zero or negative values reach the
        // server as they are.
        return getMessageApi().getDialogueList(ChatSocketManager.getInstance().accessToken, offset, count);
    }

    public Flowable<BaseResp<CustomerServiceModel>> getCustomerService() {
        // Takes no argument besides the token read from ChatSocketManager at call time.
        return getMessageApi().selectCustomerService(ChatSocketManager.getInstance().accessToken);
    }

    public Flowable<BaseResp<ChatRoomModel>> getChatRoom(String scene) {
        // scene is forwarded unchanged to initCustomerService together with the current chat
        // token.
        return getMessageApi().initCustomerService(ChatSocketManager.getInstance().accessToken, scene);
    }

    public Flowable<BaseResp<List<ChatAccountModel>>> getChatAccounts(String roomId) {
        // Returns the account identities for one room, with roomId passed unchecked.
        return getMessageApi().getRoomIdentity(ChatSocketManager.getInstance().accessToken, roomId);
    }

    public void loadChatAccounts(LoadingDialog loadingDialog, BaseObserver<List<ChatAccountModel>> observer) {
        // Same endpoint style as getChatAccounts but through getManagerList with no room argument,
        // subscribed immediately with the dialog-then-ioMain order.
        getMessageApi().getManagerList(ChatSocketManager.getInstance().accessToken)
                .compose(loadingDialog.bindLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(observer);
    }

    /**
     * 获取聊天室
     */
    public Flowable<BaseResp<List<ServerInitMessage>>> getServerInitMessages() {
        // loadServerInitMessages below hits the same getRoomList endpoint; this one returns the
        // stream, that one subscribes an observer with the dialog bound.
        return getMessageApi().getRoomList(ChatSocketManager.getInstance().accessToken);
    }

    public void loadServerInitMessages(LoadingDialog loadingDialog, BaseObserver<List<ServerInitMessage>> observer) {
        getMessageApi().getRoomList(ChatSocketManager.getInstance().accessToken)
                .compose(loadingDialog.bindLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(observer);
    }

    public Flowable<BaseResp<List<DialogueModel>>> getPrivateDialogues(String chatId, int offset, int count) {
        // chatId, offset and count are passed through unchecked after the current chat token.
        return getMessageApi().getPrivateDialogues(ChatSocketManager.getInstance().accessToken, chatId, offset, count);
    }

    public void deleteChat(LoadingDialog loadingDialog, String chatId, ResponseHandler<JsonElement> handler) {
        // Subscribes a ResponseHandler rather than a BaseObserver, and composes ioMain before the
        // dialog binding as the earlier load methods do; the two handler methods below are built
        // the same way.
        getMessageApi().deleteHistory(ChatSocketManager.getInstance().accessToken, chatId)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(handler);
    }

    public void loadPrivateData(LoadingDialog loadingDialog, String senderOpenid, ResponseHandler<List<PrivateDataModel>> handler) {
        // senderOpenid selects whose unread records are fetched; it is passed as given.
        getMessageApi().getUnreadRecords(ChatSocketManager.getInstance().accessToken, senderOpenid)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(handler);
    }

    public void updateRemark(LoadingDialog loadingDialog, String friendOpenid, String remark, ResponseHandler<JsonElement> handler) {
        // remark is sent as given, so an empty or null remark reaches the service unchanged.
        getMessageApi().remarkFriend(ChatSocketManager.getInstance().accessToken, friendOpenid, remark)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(handler);
    }

    public Flowable<BaseResp<Object>> shareProfit(String roomId, String openid,String type , long begin, long end) {
        // Unlike the chat calls on getMessageApi, this goes through getApi and takes openid as an
        // explicit argument, not from ChatSocketManager.
        return getApi().getTodayScore(roomId, openid, type,begin, end);
    }

    public Flowable<BaseResp<Object>> shareOrder(String roomId, String openid, String orderId, int subId, int type) {
        // subId and type are primitive ints, so callers cannot leave them out. Zero is sent as
        // zero.
        return getApi().shareOrder(roomId, openid, orderId, subId, type);
    }

    public Flowable<BaseResp<Object>> sendRedPacket(String roomId, String openid, int total, int number,
                                                   String message, String theme, String type) {
        // total and number are plain ints passed unchecked, so zero or negative values reach the
        // server; theme and type are free-form Strings.
        return getApi().sendRedPacket(roomId, openid, total, number, message, theme,type);
    }

    public Flowable<BaseResp<RedPacketDetailModel>> getRedPacketDetail(String packetId) {
        // Looks a packet up by id alone, with no room or openid.
        return getApi().getRedPacketDetail(packetId);
    }

    public Flowable<BaseResp<RedPacketResultModel>> receiveRedPacket(String roomId, String redPacketId, String openid) {
        // Sends room, packet and openid together, unlike openRedPacket, which sends only the
        // packet id.
        return getApi().receiveRedPacket(roomId, redPacketId, openid);
    }

    public Flowable<BaseResp<List<Role>>> getRoles(String group, String action, String roomId, int offset, int count) {
        // The current chat access token from ChatSocketManager goes in as the third argument,
        // between action and roomId. The neighbouring parameters are also Strings, so a shifted
        // argument would still compile.
        return getMessageApi().getRoleList(group, action, ChatSocketManager.getInstance().accessToken, roomId, offset, count);
    }

    public Flowable<BaseResp<RedPacketResultModel>> openRedPacket(String packetId) {
        // Despite its name, this calls queryRedPacketStatus with the packet id only, and shares
        // RedPacketResultModel with receiveRedPacket.
        return getApi().queryRedPacketStatus(packetId);
    }

    public Flowable<BaseResp<List<ProficientModel>>> getProficientList(Map<String, Integer> map) {
        // Calls the getWinFee endpoint and yields ProficientModel items.
        return getApi().getWinFee(map);
    }

    public void loadAccountTypeConfig(LoadingDialog loadingDialog,BaseObserver<List<Map<Integer, String>>> observer) {
        // The observer receives a list of Integer-to-String maps rather than a model class, with
        // the dialog-then-ioMain composition order.
        getApi().getAccountTypeConfig()
                .compose(loadingDialog.bindLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(observer);
    }

    public Flowable<BaseResp<PlatformNoticeModel>> getPlatformNotice() {
        // Takes no arguments and returns one PlatformNoticeModel.
        return getApi().getPlatformNotice();
    }

    public Flowable<BaseResp<PersonProfileModel>> getPersonProfile(String roomId, String openid) {
        // The access token is added before roomId and openid, and both of those are caller-supplied
        // Strings.
        return getMessageApi().getRelationDetail(ChatSocketManager.getInstance().accessToken, roomId, openid);
    }

    public Call<BaseResp<PersonProfileModel>> getPersonProfileCall(String  openid) {
        // This returns a retrofit2 Call instead of a Flowable, so no scheduler or dialog lifecycle
        // is applied. The caller must execute or enqueue it, and a Retrofit Call can run only
        // once.
        return getMessageApi().getPersonProfileCall(ChatSocketManager.getInstance().accessToken, openid);
    }

    public Flowable<BaseResp<Object>> followUser(String openid) {
        // followUser and deleteFriend each send the current chat token plus one openid and return
        // an untyped body.
        return getMessageApi().followUser(ChatSocketManager.getInstance().accessToken, openid);
    }

    public Flowable<BaseResp<Object>> deleteFriend(String friendOpenid) {
        return getMessageApi().deleteFriend(ChatSocketManager.getInstance().accessToken, friendOpenid);
    }

    public Flowable<BaseResp<ChatOnlineInfoModel>> getOnlineInfo(String appId, String roomId, int offset, int count) {
        // offset and count are passed through unchecked, along with the chat access token added
        // here.
        return getMessageApi().getOnlineInfo(ChatSocketManager.getInstance().accessToken, appId, roomId, offset, count);
    }

    public Flowable<BaseResp<Object>> muteMember(String roomId, String openid) {
        // The four moderation calls share one shape: chat token, roomId, openid. muteMember and
        // unmuteMember use shutUp and releaseShutUp; kickMember and releaseKickedMember below use
        // stopRoom and releaseStop.
        return getMessageApi().shutUp(ChatSocketManager.getInstance().accessToken, roomId, openid);
    }

    public Flowable<BaseResp<Object>> unmuteMember(String roomId, String openid) {
        return getMessageApi().releaseShutUp(ChatSocketManager.getInstance().accessToken, roomId, openid);
    }

    public Flowable<BaseResp<Object>> kickMember(String roomId, String openid) {
        // Calls stopRoom for the given member; undoing it needs releaseKickedMember, not
        // unmuteMember.
        return getMessageApi().stopRoom(ChatSocketManager.getInstance().accessToken, roomId, openid);
    }

    public Flowable<BaseResp<Object>> releaseKickedMember(String roomId, String openid) {
        return getMessageApi().releaseStop(ChatSocketManager.getInstance().accessToken, roomId, openid);
    }
}
