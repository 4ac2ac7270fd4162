/*
 * Declares the football match backend calls for Retrofit. Each method POSTs to a relative path and
 * returns a Flowable of BaseResp wrapping the payload, so a request is sent only when the Flowable
 * is subscribed.
 */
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

import io.reactivex.Flowable;

public interface MatchApi {

    /**
     * Sends no request body.
     */
    @POST("front/football/match.do")
    Flowable<BaseResp<List<MatchSelModel>>> getMatches();

    /**
     * 投注
     */
    @POST("front/bet/football.do")
    Flowable<BaseResp<String>> placeBet(@Body BetReq betReq);

    /**
     * 订单详情
     */
    @POST("front/football/order_detail.do")
    Flowable<BaseResp<MatchOrderModel>> getOrderDetail(@Body OrderReq orderReq);

    /**
     * 出票明细
     */
    @POST("front/football/out_order.do")
    Flowable<BaseResp<List<TicketDetailModel>>> getTicketDetails(@Body TicketReq orderReq);


    /**
     * The issue strings are sent as the whole JSON request body, serialized by the configured
     * converter.
     */
    @POST("front/football/list.do")
    Flowable<BaseResp<List<MatchBetModel>>> getMatchBets(@Body List<String> issueList);

    /**
     * 即时比分
     */
    @POST("front/football/instant_score.do")
    Flowable<BaseResp<List<MatchInstantScoreList>>> getInstantScores();

    /**
     * 比赛结果
     */
    @POST("front/football/match_results.do")
    Flowable<BaseResp<List<MatchResultList>>> getMatchResults();
}
