/*
 * Declares the Retrofit endpoints the app calls for login and sessions, homepage and lottery data,
 * betting and bet records, chat rooms, red packets and contacts, deposits, withdrawals and account
 * logs, and the personal center. Each method names one server path, and the converter parses the
 * reply into BaseResp, whose data field takes the declared type; getSixMarkAttribute is the one
 * exception and is parsed as BaseResp2. Chat, room, relation and record paths carry the chat
 * access token as a path segment, while many other calls identify the member with an openid query
 * or form field. Every method returns a Flowable except getPersonProfileCall, which returns a
 * plain Retrofit Call.
 */
package com.ixnetro.lot.okhttp;

import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.model.UserModel;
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
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.reactivex.Flowable;

public interface ApiService {
    /**
     * The LoginReq is written by the Retrofit converter as the request body, and the member in
     * data is parsed as UserModel. This path has no leading slash, and neither do the paths of
     * logout, checkStatus, register and distributeSessionId. A base URL change that adds or
     * removes a path segment therefore moves these five calls and leaves every absolute path in
     * this interface where it was.
     */
    @POST("passport/login.do")
    Flowable<BaseResp<UserModel>> login(@Body LoginReq loginReq);

    /**
     * The response data is typed as Object, so callers can only rely on the code and message, not
     * on a parsed payload. The session id is taken when the call is made: the caller clears the
     * account before the request runs.
     */
    @POST("passport/logout.do")
    Flowable<BaseResp<Object>> logout(@Header("sessionid") String sessionId);

    /**
     * This and checkSessionStatus hit the same file name, but this one is relative to the base URL's
     * path.
     */
    @POST("passport/check_status.do")
    Flowable<BaseResp<UserModel>> checkStatus();

    /**
     * Worked case: with a base URL whose path is /api/, checkStatus requests
     * /api/passport/check_status.do while this method requests /passport/check_status.do. Only
     * when the base URL has no path of its own do the two reach the same address. Both parse data
     * as UserModel, so a caller can swap one for the other only if the server answers the same way
     * at both addresses.
     */
    @POST("/passport/check_status.do")
    Flowable<BaseResp<UserModel>> checkSessionStatus();

    /**
     * Sends RegisterReq as the request body and, like login, parses data as UserModel. It resolves
     * under the base URL's path, while getRegOptions uses an absolute path and ignores that path.
     */
    @POST("passport/register.do")
    Flowable<BaseResp<UserModel>> register(@Body RegisterReq req);

    /**
     * Takes no arguments and sends an empty POST body. The server receives only the request and
     * its headers, and the result is the SessionModel in data. The path is relative, like the
     * other passport calls.
     */
    @POST("passport/distribute_sessionid.do")
    Flowable<BaseResp<SessionModel>> distributeSessionId();

    // 首页初始化
    @POST("/front/homepage/init.do")
    Flowable<BaseResp<NoticesAndWinModel>> initHomepage();

    //彩种初始化
    @POST("/front/lottery/init.do")
    Flowable<BaseResp<List<LotteryModel>>> initLottery();

    //热门彩种
    @POST("/front/lottery/hot.do")
    Flowable<BaseResp<List<LotteryModel>>> getHotLottery();

    /**
     * 下注模块api
     **/
    //开奖信息
    @POST("/front/lottery/draw_info.do")
    Flowable<BaseResp<LotteryModel>> getLotteryById(@Body LotteryIdReq lotteryIdReq);

    //多个彩种开奖信息
    @POST("/front/lottery/draw_infos.do")
    Flowable<BaseResp<List<LotteryModel>>> getLotteriesByIds(@Body LotteryIdsReq lotteryIdsReq);

    //投注
    @POST("/front/bet/betting.do")
    Flowable<BaseResp<Object>> placeBet(@Query ("after") int after, @Body List<Map<String, Object>> body);

    //获取注单记录
    @POST("/front/bet/log_list.do")
    Flowable<BaseResp<List<BetOrderModel>>> getOrderRecords(@Body OrderRecordsReq orderRecordsReq);

    //获取注单详细内容
    @POST("/front/bet/log_detail.do")
    Flowable<BaseResp<RecordDetailModel>> getOrderDetail(@Body OrderIdReq orderDetailReq);

    //获取注单明细列表
    @POST("/front/bet/log_detail_list.do")
    Flowable<BaseResp<List<OrderDetailModel>>> getOrderDetailList(@Body OrderIdReq orderDetailReq);

    //获取注册选项
    @POST("/agent/generalize/register_options.do")
    Flowable<BaseResp<List<RegOption>>> getRegOptions();

    //撤销注单
    @POST("/front/bet/repeal.do")
    Flowable<BaseResp<Object>> repealBet(@Body Map<String, Object> body);

    /**
     * 聊天接口模块
     **/
    //聊天室获取access_token
    @GET("/chat_room/access_token.do")
    Flowable<BaseResp<String>> getAccessToken(@Query("openid") String openid);

    //聊天室获取new_access_token
    @GET("/chat_room/getnewaccess.do")
    Flowable<BaseResp<String>> getNewAccessToken(@Query("accessToken") String accessToken, @Query("openid") String openid);

    //全局推送设置
    @GET("/chat_room/update_member_push.do")
    Flowable<BaseResp<String>> updateMemberPush(@Query("openid") String openid, @Query("pushSwitch") int pushSwitch);

    //会话列表
    @GET("/record/history/dialogue_list/{accessToken}")
    Flowable<BaseResp<List<DialogueModel>>> getDialogueList(@Path("accessToken") String accessToken, @Query("offset") int offset, @Query("count") int count);

    //设置app离线推送开关
    @GET("/room/appPushSwitch/{accessToken}")
    Flowable<BaseResp<String>> setAppPushSwitch(@Path("accessToken") String accessToken, @Query("switchStatus") int status, @Query("roomId") String roomId);

    //修改昵称
    @GET("/chat_room/update_nickname.do")
    Flowable<BaseResp<Object>> updateNickname(@Query("nickname") String nickname, @Query("openid") String openid);

    /**
     * The accessToken argument fills the {accessToken} segment. chatId, offset and count go out as
     * query parameters, and a list of DialogueModel is parsed from the data field.
     */
    @GET("/record/history/private_dialogues/{accessToken}")
    Flowable<BaseResp<List<DialogueModel>>> getPrivateDialogues(@Path("accessToken") String accessToken, @Query("chatId") String chatId, @Query("offset") int offset, @Query("count") int count);

    //发红包
    @FormUrlEncoded
    @POST("/chat_room/red_packet.do")
    Flowable<BaseResp<Object>> sendRedPacket(@Field("roomId") String roomId, @Field("openid") String openid,
            @Field("total") int total, @Field("number") int number,
            @Field("message") String message, @Field("theme") String theme, @Field("type") String type);

    //聊天室历史消息
    @GET("/room/records/{accessToken}")
    Flowable<BaseResp<List<Object>>> getRoomRecords(@Path("accessToken") String accessToken, @Query("roomId") String roomId, @Query("offset") long offset, @Query("count") int count);

    /**
     * Same path as getPersonProfileCall, but this variant also sends roomId and returns a Flowable.
     * Any change to the path or its parameters has to be made in both places.
     */
    @GET("/relation/detail/{accessToken}")
    Flowable<BaseResp<PersonProfileModel>> getRelationDetail(@Path("accessToken") String accessToken, @Query("roomId") String roomId, @Query("openid") String openid);

    //分享注单
    @FormUrlEncoded
    @POST("/chat_room/share_order.do")
    Flowable<BaseResp<Object>> shareOrder(@Field("roomId") String roomId, @Field("openid") String openid,
            @Field("orderId") String orderId, @Field("subId") int subId, @Field("type") int type);

    //今日打码量
    @POST("/chat_room/today_score.do")
    Flowable<BaseResp<Object>> getTodayScore(@Query("roomId") String roomId, @Query("openid") String openid, @Query("type") String type,
            @Query("begin") long begin, @Query("end") long end);

    //房主、管理员、普通人列表
    @GET("/{group}/{action}/{accessToken}")
    Flowable<BaseResp<List<Role>>> getRoleList(@Path("group") String group, @Path("action") String action, @Path("accessToken") String accessToken,
            @Query("roomId") String roomId, @Query("offset") int offset, @Query("count") int count);

    //关注
    @GET("/relation/follow/{accessToken}")
    Flowable<BaseResp<Object>> followUser(@Path("accessToken") String accessToken, @Query("openid") String openid);

    //解除禁言
    @GET("/room/release_shutup/{accessToken}")
    Flowable<BaseResp<Object>> releaseShutUp(@Path("accessToken") String accessToken, @Query("roomId") String roomId, @Query("openid") String openid);

    //获取在线人员
    @GET("/room/online/{accessToken}")
    Flowable<BaseResp<ChatOnlineInfoModel>> getOnlineInfo(@Path("accessToken") String accessToken, @Query("appid") String appid,
            @Query("roomId") String roomId, @Query("offset") int offset, @Query("count") int count);

    //禁言
    @GET("/room/shutup/{accessToken}")
    Flowable<BaseResp<Object>> shutUp(@Path("accessToken") String accessToken, @Query("roomId") String roomId, @Query("openid") String openid);

    //查询红包
    @FormUrlEncoded
    @POST("/chat_room/query_red_packet_received_status.do")
    Flowable<BaseResp<RedPacketResultModel>> queryRedPacketStatus(@Field("rid") String redPacketId);

    //抢红包
    @POST("/chat_room/receive_red_packet.do")
    Flowable<BaseResp<RedPacketResultModel>> receiveRedPacket(@Query("roomId") String roomId, @Query("rid") String redPacketId, @Query("openid") String openid);

    //获取红包详情
    @FormUrlEncoded
    @POST("/chat_room/get_red_packet_detail.do")
    Flowable<BaseResp<RedPacketDetailModel>> getRedPacketDetail(@Field("rid") String redPacketId);

    //解除封群
    @GET("/room/release_stop/{accessToken}")
    Flowable<BaseResp<Object>> releaseStop(@Path("accessToken") String accessToken, @Query("roomId") String roomId, @Query("openid") String openid);

    //获取客服信息
    @GET("/customer_service/select/{accessToken}")
    Flowable<BaseResp<CustomerServiceModel>> selectCustomerService(@Path("accessToken") String accessToken);

    //完善银行信息
    @POST("/account/manage/complete_bankinfo.do")
    Flowable<BaseResp<Object>> completeBankInfo(@Body Map<String, Object> body);

    /**
     * Returns a Retrofit Call, so the caller chooses execute() for a blocking request or enqueue()
     * for one that ends in a callback. execute() must not run on the Android main thread. A Call
     * instance runs only once, and a repeat request needs clone(). The request carries only the
     * token segment and openid, with no roomId.
     */
    @GET("/relation/detail/{accessToken}")
    Call<BaseResp<PersonProfileModel>> getPersonProfileCall(@Path("accessToken") String accessToken, @Query("openid") String openid);

    //聊天封群
    @GET("/room/stop/{accessToken}")
    Flowable<BaseResp<Object>> stopRoom(@Path("accessToken") String accessToken, @Query("roomId") String roomId, @Query("openid") String openid);

    //聊天室列表
    @GET("/room/list/{accessToken}")
    Flowable<BaseResp<List<ServerInitMessage>>> getRoomList(@Path("accessToken") String accessToken);

    //聊天室身份列表
    @GET("/room/identity/{accessToken}")
    Flowable<BaseResp<List<ChatAccountModel>>> getRoomIdentity(@Path("accessToken") String accessToken, @Query("roomId") String roomId);

    //发起提现
    @POST("/capital/manage/withdrawal.do")
    Flowable<BaseResp<Object>> submitWithdrawal(@Body Map<String, Object> body);

    //重置密码
    @POST("/account/manage/reset_password.do")
    Flowable<BaseResp<JsonElement>> resetPassword(@Body Map<String, String> body);

    //删除好友
    @GET("/relation/delete/{accessToken}")
    Flowable<BaseResp<Object>> deleteFriend(@Path("accessToken") String accessToken, @Query("friendOpenid") String friendOpenid);

    //好友备注
    @POST("/relation/remarkFriend/{accessToken}")
    Flowable<BaseResp<JsonElement>> remarkFriend(@Path("accessToken") String accessToken, @Query("friendOpenid") String friendOpenid,
            @Query("markName") String markName);

    //获取专属客服
    @GET("/relation/manager/{accessToken}")
    Flowable<BaseResp<List<ChatAccountModel>>> getManagerList(@Path("accessToken") String accessToken);

    //设置支付密码
    @POST("/account/manage/set_paypassword.do")
    Flowable<BaseResp<JsonElement>> setPayPassword(@Body Map<String, String> body);

    //获取银行卡信息
    @POST("/account/manage/get_bankinfo.do")
    Flowable<BaseResp<BankCardModel>> getBankInfo();

    /**
     * Shares /front/recharge/get_deposit_list.do with getDepositList. For the same map the server
     * receives an identical request, and the two methods differ only in parsing data as a list of
     * PayWayModel2 instead of PayWayModel. getLuckyNumbers and getLuckyNumbersByType pair up the
     * same way on /front/lottery/luck_number.do, where the second method also sends a body of
     * integers.
     */
    @POST("/front/recharge/get_deposit_list.do")
    Flowable<BaseResp<List<PayWayModel2>>> getDepositList2(@Body Map<String, Object> body);

    //获取充值列表
    @POST("/front/recharge/get_deposit_list.do")
    Flowable<BaseResp<List<PayWayModel>>> getDepositList(@Body Map<String, Object> body);

    //获取账户类型配置
    @GET("/front/homepage/get_account_type_config.do")
    Flowable<BaseResp<List<Map<Integer, String>>>> getAccountTypeConfig();

    //获取充值bank列表
    @POST("/front/recharge/deposit_common.do")
    Flowable<BaseResp<RechargeBankModel>> depositCommon(@Body Map<String, Object> body);

    //创建充值预订单
    @POST("/front/recharge/preOrder.do")
    Flowable<BaseResp<RechargeInfoModel>> createPreOrder(@Body Map<String, Object> body);

    //第三方充值
    @POST("/front/recharge/deposit_third.do")
    Flowable<BaseResp<String>> depositThird(@Body Map<String, Object> body);

    //帐变记录
    @POST("/capital/manage/change_log.do")
    Flowable<BaseResp<List<AccountDetailModel>>> getChangeLog(@Body Map<String, Object> body);

    //充值记录
    @POST("/capital/manage/recharge_log_list.do")
    Flowable<BaseResp<List<RecordRechargeModel>>> getRechargeLog(@Body Map<String, Object> body);

    //提款记录
    @POST("/capital/manage/withdrawal_log_list.do")
    Flowable<BaseResp<List<RecordWithdrawModel>>> getWithdrawalLog(@Body Map<String, Object> body);

    //获取打码量
    @POST("/capital/manage/get_bet_num.do")
    Flowable<BaseResp<BetAmountModel>> getBetNum();

    //获取幸运号码
    @POST("/front/lottery/luck_number.do")
    Flowable<BaseResp<List<LotteryLuckyNumModel>>> getLuckyNumbers();

    //活动优惠
    @POST("/front/discountoff/list.do")
    Flowable<BaseResp<JsonElement>> getDiscountList();

    //客服初始化
    @GET("/customer_service/init/{accessToken}")
    Flowable<BaseResp<ChatRoomModel>> initCustomerService(@Path("accessToken") String accessToken, @Query("scene") String scene);

    //私聊删除聊天记录
    @POST("/record/history/delete/{accessToken}")
    Flowable<BaseResp<JsonElement>> deleteHistory(@Path("accessToken") String accessToken, @Query("chatId") String chatId);

    //获取app配置
    @POST("/front/get_config.do")
    Flowable<BaseResp<ServiceConfig>> getServiceConfig();

    //私聊未读消息
    @POST("/record/history/service_unread_record/{accessToken}")
    Flowable<BaseResp<List<PrivateDataModel>>> getUnreadRecords(@Path("accessToken") String accessToken, @Query("senderOpenid") String senderOpenid);

    //个人消息
    @POST("/message_service/personal_message.do")
    Flowable<BaseResp<List<PersonMessageEntity>>> getPersonalMessages(@Body Map<String, Object> body);

    //六合彩属性
    @POST("/front/lottery/sixmark_attribute.do")
    Flowable<BaseResp2> getSixMarkAttribute();

    //彩种分组
    @POST("/front/lottery/lottery_group.do")
    Flowable<BaseResp<List<CommonPlayWayModel>>> getLotteryGroups(@Body Map<String, Integer> body);

    //达人榜
    @POST("/chat_room/win_fee.do")
    Flowable<BaseResp<List<ProficientModel>>> getWinFee(@Body Map<String, Integer> body);

    //更多玩法
    @POST("/front/lottery/lottery_play_way.do")
    Flowable<BaseResp<PlayWayMoreModel>> getPlayWayMore(@Body Map<String, Integer> body);

    //长龙类型
    @POST("/front/dragon/type.do")
    Flowable<BaseResp<LotterySeriesMediaModel>> getDragonType(@Body Map<String, String> body);

    //长龙列表
    @POST("/front/dragon/list.do")
    Flowable<BaseResp<List<LongDragonModel>>> getDragonList(@Body Map<String, String> body);

    //获取幸运号码
    @POST("/front/lottery/luck_number.do")
    Flowable<BaseResp<List<LotteryLuckyNumModel>>> getLuckyNumbersByType(@Body Map<String, Integer> body);

    //头像
    @POST("/front/personal_center/get_avatar.do")
    Flowable<BaseResp<List<String>>> getAvatars();

    //广场列表
    @POST("/front/appshow/get_list.do")
    Flowable<BaseResp<List<SquareItemModel>>> getAppShowList();

    //更新个人信息
    @POST("/front/personal_center/update.do")
    Flowable<BaseResp<Object>> updateProfile(@Body Map<String, Object> body);

    //个人盈亏
    @POST("/front/personal_center/get_profit.do")
    Flowable<BaseResp<ProfitLossModel>> getProfitLoss(@Body Map<String, Object> body);

    //公告
    @POST("/front/news/notice.do")
    Flowable<BaseResp<PlatformNoticeModel>> getPlatformNotice();
}
