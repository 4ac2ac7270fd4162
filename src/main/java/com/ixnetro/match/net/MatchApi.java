package com.ixnetro.match.net;

import com.ixnetro.base.model.BaseResp;
import com.ixnetro.match.model.MatchBetModel;
import com.ixnetro.match.model.MatchInstantScoreList;
import com.ixnetro.match.model.MatchOrderModel;
import com.ixnetro.match.model.MatchResultList;
import com.ixnetro.match.model.MatchSelModel;
import com.ixnetro.match.model.TicketDetailModel;
import com.ixnetro.match.net.protocol.BetReq;
import com.ixnetro.match.net.protocol.OrderReq;
import com.ixnetro.match.net.protocol.TicketReq;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import api.call.ApiCall;

/**
 * Every endpoint is a POST and wraps its payload in BaseResp.
 */
public interface MatchApi {

    /**
     * No request body; the whole match list comes from the server.
     */
    @POST("front/football/match.do")
    ApiCall<BaseResp<List<MatchSelModel>>> getMatches();

    /**
     * 投注
     */
    @POST("front/bet/football.do")
    ApiCall<BaseResp<String>> placeBet(@Body BetReq betReq);

    /**
     * 订单详情
     */
    @POST("front/football/order_detail.do")
    ApiCall<BaseResp<MatchOrderModel>> getOrderDetail(@Body OrderReq orderReq);

    /**
     * 出票明细
     */
    @POST("front/football/out_order.do")
    ApiCall<BaseResp<List<TicketDetailModel>>> getTicketDetails(@Body TicketReq orderReq);


    /**
     * The body is the bare list of issue strings rather than a request object.
     */
    @POST("front/football/list.do")
    ApiCall<BaseResp<List<MatchBetModel>>> getMatchBets(@Body List<String> issueList);

    /**
     * 即时比分
     */
    @POST("front/football/instant_score.do")
    ApiCall<BaseResp<List<MatchInstantScoreList>>> getInstantScores();

    /**
     * 比赛结果
     */
    @POST("front/football/match_results.do")
    ApiCall<BaseResp<List<MatchResultList>>> getMatchResults();
}
