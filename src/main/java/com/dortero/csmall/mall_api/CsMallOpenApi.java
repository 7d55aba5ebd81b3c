/*
 * Singleton facade over the mall's network API. The `init` overloads record the platform index and
 * openId in the static fields of `CsMallConstant`. They also point `NrTools` at a base URL chosen
 * from that index, then hand base request parameters to `CsMallParamsUtils`. Every interface
 * method creates a new `CsMallApi` and forwards its arguments and the caller's subscriber to it.
 * The one exception is `getToken`, which first copies the returned access token into
 * `CsMallConstant.sessionUserId`.
 */
package com.dortero.csmall.mall_api;

import android.content.Context;

import com.dortero.csmall.mall_api.api.CsMallApi;
import com.dortero.csmall.mall_api.csmall_interface.MallInterface;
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
import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.dortero.csmall.mall_api.util.CsMallParamsUtils;
import com.dortero.csmall.netrequest.BaseMallModel;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.netrequest.NrTools;

import java.util.TreeMap;

/**
 * Keeps no instance fields, so all session data lives in the static fields of `CsMallConstant` and
 * is shared by every caller of this singleton.
 */
public class CsMallOpenApi implements MallInterface {

    /**
     * Private so that the only instance is the one built by `CsMallOpenApiHolder`.
     */
    private CsMallOpenApi() {
    }

    /**
     * Writes the same static field that `init` sets, so a later call replaces the openId given to
     * `init` without touching the platform index or the base URL.
     */
    public void setOpenId(String openId) {
        CsMallConstant.sessionToken = openId;
    }


    /**
     * Holder idiom: the holder class, and with it the instance, is initialised on the first call.
     * JVM class initialisation makes that creation happen once, even when threads race.
     */
    public static CsMallOpenApi getInstance() {
        return CsMallOpenApiHolder.instance;
    }


    /**
     * 按环境选择商城地址并设置基础参数
     */
    public void init(int platform, String openId, TreeMap<String, String> baseParams) {
        // Stored as given, even for a value that matches no case below.
        CsMallConstant.sessionIndex = platform;
        CsMallConstant.sessionToken = openId;
        // Only 1 to 4 select a base URL. For any other value, such as 0, this method sets no URL,
        // but the index and token are still stored and the base params still applied.
        switch (platform) {
            case 1:
                NrTools.setBaseMallUrl("http://203.0.113.10");
                break;
            case 2:
                NrTools.setBaseMallUrl("http://192.168.1.51:8082");
                break;
            case 3:
                NrTools.setBaseMallUrl("http://shop.mall.example");
                break;
            case 4:
                NrTools.setBaseMallUrl("http://api.mall.example/");
            default:
                break;
        }
        // Runs whatever the platform value was, after the URL choice.
        CsMallParamsUtils.setBaseParams(baseParams);
    }

    /**
     * 按环境选择商城地址并设置基础参数
     */
    public void init(int platform, String openId, String appKey, Context context) {
        // Same session and URL handling as the `TreeMap` overload; only the source of the base
        // params differs.
        CsMallConstant.sessionIndex = platform;
        CsMallConstant.sessionToken = openId;
        switch (platform) {
            case 1:
                NrTools.setBaseMallUrl("http://203.0.113.10");
                break;
            case 2:
                NrTools.setBaseMallUrl("http://192.168.1.51:8082");
                break;
            case 3:
                NrTools.setBaseMallUrl("http://shop.mall.example");
                break;
            case 4:
                NrTools.setBaseMallUrl("http://api.mall.example/");
            default:
                break;
        }
        // Base params are built from the Android context and app key rather than from a ready-made
        // map.
        CsMallParamsUtils.setBaseParams(context, appKey);
    }

    @Override
    public void getCode(String openId, NrNetMallSubscriber<CsMallCodeInfo> subscriber) {
        // A fresh `CsMallApi` per call; the subscriber receives the result directly, with no extra
        // handling.
        new CsMallApi().getCode(openId, subscriber);
    }

    @Override
    public void getToken(String openId, NrNetMallSubscriber<CsMallTokenInfo> subscriber) {
        // The caller's subscriber is wrapped so the token can be saved before the caller sees the
        // result.
        new CsMallApi().getToken(openId, new MiddleNetSubscriber<CsMallTokenInfo>() {
            @Override
            public void onSuccess(BaseMallModel base) {
                super.onSuccess(base);
                // Relies on `CsMallApi.getToken` delivering a `CsMallTokenInfo`; any other model
                // type would throw `ClassCastException` here.
                CsMallTokenInfo csMallTokenInfo = (CsMallTokenInfo) base;
                // Saved before the caller is notified, so the value is already in place when the
                // caller's `onSuccess` runs.
                CsMallConstant.sessionUserId = csMallTokenInfo.getResult().getAccess_token();
                subscriber.onSuccess(csMallTokenInfo);
            }

            @Override
            public void onFailed(int code, String cause) {
                // The code and cause pass through unchanged, and `sessionUserId` keeps whatever
                // value it had before.
                super.onFailed(code, cause);
                subscriber.onFailed(code, cause);
            }
        });
    }

    @Override
    public void getGoodsClass(NrNetMallSubscriber<CsGoodsClassInfo> subscriber) {
        new CsMallApi().getGoodsClass(subscriber);
    }

    @Override
    public void getGoodsListByClass(int pageNum, int pageSize, String classId, NrNetMallSubscriber<CsGoodsListInfo> subscriber) {
        // Paging values and the class id are forwarded without checks; the method name changes to
        // `getGoodsList` on the `CsMallApi` side.
        new CsMallApi().getGoodsList(pageNum, pageSize, classId, subscriber);
    }

    @Override
    public void getGoodsDetailInfo(String goodsId, NrNetMallSubscriber<CsMallGoodsDetailInfo> subscriber) {
        new CsMallApi().getGoodsDetailInfo(goodsId, subscriber);
    }

    @Override
    public void getMyShoppingCartList(int pageNum, int pageSize, NrNetMallSubscriber<CsMallShoppingCartListInfo> subscriber) {
        new CsMallApi().getMyShoppingCartListInfo(pageNum, pageSize, subscriber);
    }

    @Override
    public void getMallOrderList(int pageNum, int pageSize, int type, NrNetMallSubscriber<CsOrderListInfo> subscriber) {
        // `type` is passed through as an int filter; this layer gives its values no meaning.
        new CsMallApi().getOrderList(pageNum, pageSize, type, subscriber);
    }

    @Override
    public void getMallConfirmOrder(String goodsSkuId, int number, int source, NrNetMallSubscriber<CsMallConfirmOrderInfo> subscriber) {
        // `source` goes on to `CsMallApi` unchanged, as it does in `createMallOrder`.
        new CsMallApi().getConfirmOrderInfo(goodsSkuId, number, source, subscriber);
    }

    @Override
    public void getMallOrderDatail(String orderNo, NrNetMallSubscriber<CsMallOrderDetailInfo> subscriber) {
        new CsMallApi().getOrderDetailInfo(orderNo, subscriber);
    }

    @Override
    public void getMallAddCart(String goodsId, int amount, NrNetMallSubscriber<CsMallAddCartInfo> subscriber) {
        new CsMallApi().getAddCartInfo(goodsId, amount, subscriber);
    }

    @Override
    public void getMallAddressList(int pageNum, int pageSize, NrNetMallSubscriber<CsMallAddressListInfo> subscriber) {
        new CsMallApi().getAddressListInfo(pageNum, pageSize, subscriber);
    }

    @Override
    public void getMallAddressDefault(NrNetMallSubscriber<CsMallDefaultAddressInfo> subscriber) {
        new CsMallApi().getAddressDefaultInfo(subscriber);
    }

    @Override
    public void updateMallAddress(int addrType, String consignee, String mobile, String province, String city, String district, String address, int isDefault, String addressId, NrNetMallSubscriber<CsMallAddressManageInfo> subscriber) {
        // All nine address fields plus `addressId` go through in the same order they arrive in.
        new CsMallApi().updateMallAddressInfo(addrType, consignee, mobile, province, city, district, address, isDefault, addressId, subscriber);
    }

    @Override
    public void changeMallShoppingCart(int action, String goodsSkuId, int amount, int selected, NrNetMallSubscriber<CsMallModifyShoppingCartInfo> subscriber) {
        new CsMallApi().changeShoppingCartInfo(action, goodsSkuId, amount, selected, subscriber);
    }

    @Override
    public void createMallOrder(int source, int orderAmount, String goodsSkuId, int number, String addressId, NrNetMallSubscriber<CsMallCreateOrderInfo> subscriber) {
        // `orderAmount` stays an int all the way through this layer; nothing here converts or
        // checks it.
        new CsMallApi().createMallOrder(source, orderAmount, goodsSkuId, number, addressId, subscriber);
    }

    @Override
    public void updateShoppingCartGoodsInfoBySelect(int status, String ids, NrNetMallSubscriber<CsMallModifyShoppingCartInfo> subscriber) {
        // `ids` is one string handed on as-is; this layer does not split or check it.
        new CsMallApi().updateShoppingCartGoodsInfoBySelected(status, ids, subscriber);
    }

    @Override
    public void updateShoppingCartGoodsInfoByDelete(String ids, NrNetMallSubscriber<CsMallModifyShoppingCartInfo> subscriber) {
        new CsMallApi().updateShoppingCartGoodsInfoByDeleted(ids, subscriber);
    }

    @Override
    public void updateShoppingCartGoodsInfoByChangeAmount(String id, int amount, NrNetMallSubscriber<CsMallModifyShoppingCartInfo> subscriber) {
        // A single cart entry `id` with its new amount, forwarded without checks.
        new CsMallApi().updateShoppingCartGoodsInfoByChangeAmountAction(id, amount, subscriber);
    }

    @Override
    public void getMyCsMallInfo(NrNetMallSubscriber<CsMallInfo> subscriber) {
        new CsMallApi().getMyCsMallInfo(subscriber);
    }
    @Override
    public void getPayPreInfo(String orderNo, String payCode, NrNetMallSubscriber<CsMallPrePayInfo> subscriber) {
        // Order number and pay code are passed through unchanged to build the pre-pay request.
        new CsMallApi().getPayPreInfo(orderNo,payCode,subscriber);
    }

    @Override
    public void updateOrderInfo(String orderNo, int action, NrNetMallSubscriber<CsMallUpdateOrderInfo> subscriber) {
        // The `action` value goes to `updateOrderReceiveInfo` unchanged.
        new CsMallApi().updateOrderReceiveInfo(orderNo,action,subscriber);
    }

    @Override
    public void getCsMallBannerInfo(NrNetMallSubscriber<CsMallBannerInfo> subscriber) {
        new CsMallApi().getCsMallBannerInfo(subscriber);
    }

    /**
     * Extends the raw `NrNetMallSubscriber` with empty callbacks, so the `super` calls in
     * `getToken` do nothing and all behaviour comes from the anonymous subclass. Being a
     * non-static inner class, each instance holds a reference to the enclosing singleton.
     */
    class MiddleNetSubscriber<T> extends NrNetMallSubscriber {
        @Override
        public void onFailed(int code, String cause) {

        }

        @Override
        public void onSuccess(BaseMallModel base) {

        }
    }

    /**
     * Loaded only when `getInstance` first touches it, which is what delays creating the instance.
     */
    private static class CsMallOpenApiHolder {
        static final CsMallOpenApi instance = new CsMallOpenApi();
    }
}
