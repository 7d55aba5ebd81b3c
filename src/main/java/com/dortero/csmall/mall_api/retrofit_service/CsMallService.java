/*
 * Describes the mall HTTP API for Retrofit with RxJava 1. Every method is a form-urlencoded POST
 * whose body fields come from the Map passed through @FieldMap, and whose response is turned into
 * the model class emitted by the returned Observable. getCode and getToken send only form fields;
 * every other method also sends the session token in a header named token. Paths begin with a
 * slash, so Retrofit resolves them against the host of the base URL and drops any path the base
 * URL carries.
 */
package com.dortero.csmall.mall_api.retrofit_service;

import android.support.annotation.NonNull;

import com.dortero.csmall.mall_api.model.CsGoodsClassInfo;
import com.dortero.csmall.mall_api.model.CsGoodsListInfo;
import com.dortero.csmall.mall_api.model.CsMallAddCartInfo;
import com.dortero.csmall.mall_api.model.CsMallAddressListInfo;
import com.dortero.csmall.mall_api.model.CsMallAddressManageInfo;
import com.dortero.csmall.mall_api.model.CsMallBannerInfo;
import com.dortero.csmall.mall_api.model.CsMallCodeInfo;
import com.dortero.csmall.mall_api.model.CsMallConfirmOrderInfo;
import com.dortero.csmall.mall_api.model.CsMallCreateOrderInfo;
import com.dortero.csmall.mall_api.model.CsMallDefaultAddressInfo;
import com.dortero.csmall.mall_api.model.CsMallGoodsDetailInfo;
import com.dortero.csmall.mall_api.model.CsMallInfo;
import com.dortero.csmall.mall_api.model.CsMallModifyShoppingCartInfo;
import com.dortero.csmall.mall_api.model.CsMallOrderDetailInfo;
import com.dortero.csmall.mall_api.model.CsMallPrePayInfo;
import com.dortero.csmall.mall_api.model.CsMallShoppingCartListInfo;
import com.dortero.csmall.mall_api.model.CsMallTokenInfo;
import com.dortero.csmall.mall_api.model.CsMallUpdateOrderInfo;
import com.dortero.csmall.mall_api.model.CsOrderListInfo;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface CsMallService {
    //获取验证码
    @POST("/api/v2/auth/getcode")
    @FormUrlEncoded
    Observable<CsMallCodeInfo> getCode(@FieldMap @NonNull Map<String,String> csMallCodeCallPram);

    /**
     * Same shape as getCode: form fields only, no token header.
     */
    @POST("/api/v2/auth/mytoken")
    @FormUrlEncoded
    Observable<CsMallTokenInfo> getToken(@FieldMap @NonNull Map<String,String> csMallTokenParam);

    /**
     * From here on each method takes the token as its first argument; the field map is still
     * required even when the caller has nothing of its own to send, since it may not be null.
     */
    @POST("/api/v2/mall/banner_list")
    @FormUrlEncoded
    Observable<CsMallBannerInfo> getCsMallBannerInfo(@Header("token") String token,
            @FieldMap @NonNull Map<String,String> csMallBannerInfoParam);

    /**
     * The Java name getMallGoodsKinds differs from getGoodsClass in MallInterface, though both
     * carry CsGoodsClassInfo; method names across the two interfaces do not line up one to one.
     */
    @POST("/api/v2/goods/category")
    @FormUrlEncoded
    Observable<CsGoodsClassInfo> getMallGoodsKinds(@Header("token") String token,
                                                   @FieldMap @NonNull Map<String,String> getMallGoodsKindsParam);
    @POST("/api/v2/mall/goods/list")
    @FormUrlEncoded
    Observable<CsGoodsListInfo> getMallGoodsList(@Header("token") String token,
                                                 @FieldMap @NonNull Map<String,String> getMallGoodsListParam);
    @POST("/api/v2/mall/goods/detail")
    @FormUrlEncoded
    Observable<CsMallGoodsDetailInfo> getGoodsDetail(@Header("token") String token,
                                                     @FieldMap @NonNull Map<String,String> getGoodsDetailParam);

    @POST("/api/v2/mall/cart/add")
    @FormUrlEncoded
    Observable<CsMallAddCartInfo> getAddCart(@Header("token") String token,
                                             @FieldMap @NonNull Map<String,String> getAddCartParam);

    /**
     * Cart list, address list and order list each return one page per call; page values must
     * travel as strings inside the field map, since every map here is Map<String,String>.
     */
    @POST("/api/v2/mall/cart/list")
    @FormUrlEncoded
    Observable<CsMallShoppingCartListInfo> getShoppingCartList(@Header("token") String token,
                                                      @FieldMap @NonNull Map<String,String> getShoppingCardListParam);

    /**
     * The only endpoint here returning CsMallModifyShoppingCartInfo, so every cart change the
     * client makes reaches the server through this one path.
     */
    @POST("/api/v2/mall/cart/modify")
    @FormUrlEncoded
    Observable<CsMallModifyShoppingCartInfo> changeShoppingCart(@Header("token") String token,
                                                                @FieldMap @NonNull Map<String,String> getChangeMallShoppingCartParam);
    @POST("/api/v2/mall/addr/default")
    @FormUrlEncoded
    Observable<CsMallDefaultAddressInfo> getAddressDefault(@Header("token") String token,
                                                                @FieldMap @NonNull Map<String,String> getAddressDefaultParam);
    @POST("/api/v2/mall/addr/list")
    @FormUrlEncoded
    Observable<CsMallAddressListInfo> getAddressList(@Header("token") String token,
                                                           @FieldMap @NonNull Map<String,String> getAddressListParam);
    /**
     * Single endpoint for address changes; the kind of change can only be carried in the form
     * fields, not the path.
     */
    @POST("/api/v2/mall/addr/opt")
    @FormUrlEncoded
    Observable<CsMallAddressManageInfo> updateMallAddress(@Header("token") String token,
                                                           @FieldMap @NonNull Map<String,String> getAddressModifyParam);
    @POST("/api/v2/mall/order/confirm_mall_order")
    @FormUrlEncoded
    Observable<CsMallConfirmOrderInfo> getConfirmOrder(@Header("token") String token,
                                                       @FieldMap @NonNull Map<String,String> getConfirmOrderParam);
    @POST("/api/v2/mall/order/create_order")
    @FormUrlEncoded
    Observable<CsMallCreateOrderInfo> createMallOrder(@Header("token") String token,
                                                      @FieldMap @NonNull Map<String,String> createOrderParam);

    @POST("/api/v2/mall/order/order_detail")
    @FormUrlEncoded
    Observable<CsMallOrderDetailInfo> getOrderDetail(@Header("token") String token,
                                                     @FieldMap @NonNull Map<String,String> getOrderDetailParam);

    @POST("/api/v2/mall/order/order_list")
    @FormUrlEncoded
    Observable<CsOrderListInfo> getOrderList(@Header("token") String token,
                                                       @FieldMap @NonNull Map<String,String> getOrderListParam);

    /**
     * Returns CsMallPrePayInfo, the model MallInterface.getPayPreInfo delivers from an order
     * number and a pay code.
     */
    @POST("/api/v2/mall/order/pay_order")
    @FormUrlEncoded
    Observable<CsMallPrePayInfo> getPayPreInfo(@Header("token") String token,
                                               @FieldMap @NonNull Map<String,String> getPayPreParam);
    @POST("/api/v2/mall/order/update_order_info")
    @FormUrlEncoded
    Observable<CsMallUpdateOrderInfo> updateOrder(@Header("token") String token,
                                                  @FieldMap @NonNull Map<String,String> updateOrderParam);

    @POST("/api/v2/mall/user_profile")
    @FormUrlEncoded
    Observable<CsMallInfo> getCsMallInfo(@Header("token") String token,
                                                @FieldMap @NonNull Map<String,String> getMallInfoParam);
}
