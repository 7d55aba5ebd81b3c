/*
 * Wraps each call to the mall backend as a one-shot request: a sorted parameter map is filled, a
 * "tk" value is computed from the session user id and that map, and the matching CsMallService
 * call is subscribed to the caller's subscriber. Every method reads the shared static
 * CsMallConstant.sessionUserId at call time, so the session id must be set before any call. The
 * Retrofit service is created again on each call from the NrRetrofitFactory singleton. Each public
 * call returns the subscriber it was given, which the caller can unsubscribe to drop the result.
 * The cart wrappers near the end all route through changeShoppingCartInfo.
 */
package com.dortero.csmall.mall_api.api;

import android.text.TextUtils;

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
import com.dortero.csmall.mall_api.retrofit_service.CsMallService;
import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.dortero.csmall.mall_api.util.CsMallParamsUtils;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.netrequest.NrRetrofitFactory;
import com.dortero.csmall.netrequest.NrRxHelper;

import java.util.TreeMap;

import rx.Subscription;

/**
 * Holds no fields, so one instance or many behave the same; all request state lives in the local
 * map of each call and in the static session id.
 */
public class CsMallApi {
    /**
     * 如果在客户端无需向后端发请求获取token，则用getCode
     * 如果在客户端需要获取token，则用getToken
     *
     * @param openId
     * @param subscriber
     * @return
     */
    @Deprecated
    public Subscription getCode(String openId, NrNetMallSubscriber<CsMallCodeInfo> subscriber){
        // TreeMap keeps keys sorted by natural String order, so the map handed to getRequestTk has
        // the same key order for the same parameters whatever order they were put in.
        TreeMap<String,String> mMap = new TreeMap<>();
        mMap.put("openid",openId);
        // The openid is put without a null or empty check, unlike getToken, so it is always part
        // of the map passed to getRequestTk.
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        // Unlike most calls below, the session id is not passed as a separate service argument
        // here; it only feeds the tk.
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getCode(mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        // The subscriber is returned rather than the value of subscribe(), so callers keep a
        // handle to the same object that receives the result.
        return subscriber;
    }
    /**
     * Used when the client must fetch a token itself; openId may be null or empty.
     */
    public Subscription getToken(String openId, NrNetMallSubscriber<CsMallTokenInfo> subscriber){
        TreeMap<String,String> mMap = new TreeMap<>();
        // A null or empty openId leaves the map empty, so the tk is then computed over no
        // parameters and only "tk" is sent.
        if (openId != null && !openId.isEmpty())
            mMap.put("openid",openId);
        // "tk" is put after every other key, so the map passed to getRequestTk holds all request
        // parameters but not the tk itself.
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getToken(mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }
    /**
     * Sends only the tk, with the session id as a separate service argument.
     */
    public Subscription getGoodsClass(NrNetMallSubscriber<CsGoodsClassInfo> subscriber){
        TreeMap<String,String> mMap = new TreeMap<>();
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        // Same pattern as the rest of the class: the session id goes both into the tk and as the
        // first service argument.
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getMallGoodsKinds(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }
    /**
     * Page and count are turned into strings by concatenation, so page 2 and count 20 become "2"
     * and "20".
     */
    public Subscription getGoodsList(int page, int count, String categroyId, NrNetMallSubscriber<CsGoodsListInfo> subscriber){
        TreeMap mMap = new TreeMap();
        mMap.put("limit", ""+count);
        mMap.put("page",""+page);
        // categroyId is put as given, without the string concatenation used for the numbers.
        mMap.put("cat_id",categroyId);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getMallGoodsList(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }
    /**
     *
     * @param pager
     * @param limit
     * @param classify :缺省默认为查询全部订单
     * @param subscriber
     * @return
     */
    public Subscription getOrderList(int pager, int limit, int classify, NrNetMallSubscriber<CsOrderListInfo> subscriber){
        TreeMap mMap = new TreeMap();
        mMap.put("limit", ""+limit);
        mMap.put("page",""+pager);
        // classify is always sent as order_type; this method applies no default of its own, so
        // "all orders" depends on the value the caller passes.
        mMap.put("order_type",""+classify);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getOrderList(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }
    /**
     * goodId is concatenated into a string, so a null id is sent as the text "null" and still
     * included in the tk.
     */
    public Subscription getGoodsDetailInfo(String goodId, NrNetMallSubscriber<CsMallGoodsDetailInfo> subscriber){
        TreeMap mMap = new TreeMap();
        mMap.put("goods_id", ""+goodId);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getGoodsDetail(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * 获取确认订单的信息
     * @param goodsId :商品sku id
     * @param number
     * @param source ：1-普通购物车，2-秒杀商品
     * @param subscriber
     * @return
     */
    public Subscription getConfirmOrderInfo(String goodsId, int number, int source, NrNetMallSubscriber<CsMallConfirmOrderInfo> subscriber){
        // source 1 and 2 are passed through unchanged; the code does not check the range.
        TreeMap mMap = new TreeMap();
        mMap.put("goods_sku_id", ""+goodsId);
        mMap.put("goods_num",""+number);
        mMap.put("source",""+source);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getConfirmOrder(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }
    /**
     * 获取订单详情的信息
     * @param orderId：订单
     * @param subscriber
     * @return
     */
    public Subscription getOrderDetailInfo(String orderId, NrNetMallSubscriber<CsMallOrderDetailInfo> subscriber){
        // The order id is sent under the key "order_no".
        TreeMap mMap = new TreeMap();
        mMap.put("order_no", ""+orderId);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getOrderDetail(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * 详情页购物车
     *
     * @param goodsId    :商品sku id
     * @param number
     * @param subscriber
     * @return
     */
    public Subscription getAddCartInfo(String goodsId, int number, NrNetMallSubscriber<CsMallAddCartInfo> subscriber){
        // Unlike getConfirmOrderInfo, the quantity key here is "num", not "goods_num".
        TreeMap mMap = new TreeMap();
        mMap.put("goods_sku_id", ""+goodsId);
        mMap.put("num",""+number);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getAddCart(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * 获取商城收货地址列表
     * @param pager
     * @param limit
     * @param subscriber
     * @return
     */
    public Subscription getAddressListInfo(int pager, int limit, NrNetMallSubscriber<CsMallAddressListInfo> subscriber){
        // Page and limit go into the same keys as the order and cart lists.
        TreeMap mMap = new TreeMap();
        mMap.put("limit", ""+limit);
        mMap.put("page",""+pager);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getAddressList(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * 如果获取成功则还需要判断返回值中address_id，如果这个字段为空，则意味着这个默认地址无效；若有值，则显示默认地址并可以进行后续订单操作
     * @return
     */
    public Subscription getAddressDefaultInfo(NrNetMallSubscriber<CsMallDefaultAddressInfo> subscriber){
        // Only the tk is sent; whether the address is usable is decided by the caller from
        // address_id in the result.
        TreeMap<String,String> mMap = new TreeMap<>();
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getAddressDefault(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * 地址编辑页面
     * @param addr_type
     * @param consignee
     * @param mobile
     * @param province
     * @param city
     * @param district
     * @param address
     * @param is_default
     * @param address_id
     * @param subscriber
     * @return
     */
    public Subscription updateMallAddressInfo(int addr_type, String consignee, String mobile, String province, String city,
                                              String district, String address, int is_default, String address_id,
                                              NrNetMallSubscriber<CsMallAddressManageInfo> subscriber){
        // Every argument is concatenated into a string, so null text fields are sent as "null" and
        // is_default goes out as its integer text.
        TreeMap mMap = new TreeMap();
        mMap.put("addr_type",""+addr_type);
        mMap.put("consignee",""+consignee);
        mMap.put("mobile",""+mobile);
        mMap.put("province",""+province);
        mMap.put("city",""+city);
        mMap.put("district",""+district);
        mMap.put("address",""+address);
        mMap.put("is_default",""+is_default);
        mMap.put("address_id",""+address_id);// id=0：为添加一个新地址, id!=0：为修改地址
        // Computed after all nine address fields, so every one of them is covered by the tk.
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .updateMallAddress(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * 改变购物车
     * @param action :1-更改选中状态，2-删除，3-更改商品数量
     * @param goods_sku_id
     * @param goods_num
     * @param selected： 0-未选中，1-选中
     * @param subscriber
     * @return
     */
    public Subscription changeShoppingCartInfo(int action, String goods_sku_id, int goods_num, int selected,
                                               NrNetMallSubscriber<CsMallModifyShoppingCartInfo> subscriber){
        // Which keys are sent depends on action; is_selected, goods_sku_id and num are each only
        // added for the actions that use them.
        TreeMap mMap = new TreeMap();
        mMap.put("action",""+action);
        // Action 1 sends is_selected; goods_sku_id is added only when it is neither null nor
        // empty, so with no id the request carries just action, is_selected and tk, the all/none
        // selection case.
        if(action == 1){
            mMap.put("is_selected", "" + selected);
            if (!TextUtils.isEmpty(goods_sku_id))
                mMap.put("goods_sku_id", goods_sku_id);
        } else if((action == 2) || (action == 3)){
            // Actions 2 and 3 always send goods_sku_id as given, and the selected argument is
            // ignored, which is why the delete and quantity wrappers pass -1.
            mMap.put("goods_sku_id", goods_sku_id);
            if(action == 3){//独有字段：增加/减少 商品数量
                mMap.put("num",""+goods_num);
            }

        }
        // Example for action 3, sku "A1", quantity 2: the map holds action=3, goods_sku_id=A1,
        // num=2 before the tk is added; any action other than 1, 2 or 3 sends only action and tk.
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .changeShoppingCart(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * 我的购物车
     * @param pager
     * @param limit
     * @param subscriber
     * @return
     */
    public Subscription getMyShoppingCartListInfo(int pager, int limit,
                                                  NrNetMallSubscriber<CsMallShoppingCartListInfo> subscriber){
        // Same paging keys as getAddressListInfo, sent to the cart list endpoint.
        TreeMap mMap = new TreeMap();
        mMap.put("limit", ""+limit);
        mMap.put("page",""+pager);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getShoppingCartList(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * 创建商城订单
     * @param source ： 1-普通购物车，2-秒品商品
     * @param order_amount： 订单金额
     * @param goods_sku_id
     * @param number: 商品数量
     * @param address_id : 地址id
     * @param subscriber
     * @return
     */
    public Subscription createMallOrder(int source, int order_amount, String goods_sku_id, int number, String address_id,
                                        NrNetMallSubscriber<CsMallCreateOrderInfo> subscriber){
        // order_amount is an int and is sent as its decimal text, so 1999 becomes "1999".
        TreeMap mMap = new TreeMap();
        mMap.put("source", ""+source);
        mMap.put("order_amount", ""+order_amount);
        // Only source 1 sends goods_sku_id and goods_num; with source 2 the map holds just
        // address_id, order_amount, source and then tk, and the sku and number arguments are
        // ignored.
        if (source == 1){//source=1：普通购物车
            mMap.put("goods_sku_id",""+goods_sku_id);
            mMap.put("goods_num",""+number);
        }
        // address_id is sent for every source, as "null" text if the caller passes null.
        mMap.put("address_id",""+address_id);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .createMallOrder(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * 更新购物车商品的选择状态
     * @param isSelected :0-未选中，1-选中
     * @param goodsSkuID :默认情况下可以为null，意味着操作全选/全不选操作
     * @param subscriber
     */
    public void updateShoppingCartGoodsInfoBySelected(int isSelected, String goodsSkuID, NrNetMallSubscriber<CsMallModifyShoppingCartInfo> subscriber) {
        // goods_num 0 is a placeholder, since action 1 never sends num; the Subscription from
        // changeShoppingCartInfo is dropped, so the caller unsubscribes through its own
        // subscriber.
        changeShoppingCartInfo(1, goodsSkuID, 0 , isSelected, subscriber);
    }
    /**
     * 删除购物车中的某些商品信息
     * @param goodsSkuID
     * @param subscriber
     */
    public void updateShoppingCartGoodsInfoByDeleted(String goodsSkuID, NrNetMallSubscriber<CsMallModifyShoppingCartInfo> subscriber) {
        // Action 2 sends only goods_sku_id, so both the quantity 0 and the selected -1 are unused.
        changeShoppingCartInfo(2, goodsSkuID, 0 , -1, subscriber);
    }

    /**
     * 改变购物车中某商品的数量
     * @param goodsSkuId
     * @param number
     * @param subscriber
     */
    public void updateShoppingCartGoodsInfoByChangeAmountAction(String goodsSkuId, int number,
                              NrNetMallSubscriber<CsMallModifyShoppingCartInfo> subscriber) {
        // Action 3 sends number as "num"; the selected -1 is unused for this action.
        changeShoppingCartInfo(3, goodsSkuId, number, -1, subscriber);
    }

    /**
     * 商城首页上部分的信息，可用作红点的显示判定
     * @param subscriber
     * @return
     */
    public Subscription getMyCsMallInfo(NrNetMallSubscriber<CsMallInfo> subscriber){
        // Sends only the tk, like the banner and default address calls.
        TreeMap<String,String> mMap = new TreeMap<>();
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getCsMallInfo(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }
    /**
     * 预支付
     * @param order_no
     * @param pay_code
     * @param subscriber
     * @return
     */
    public Subscription getPayPreInfo(String order_no, String pay_code, NrNetMallSubscriber<CsMallPrePayInfo> subscriber){
        // order_no and pay_code are put as given, without string concatenation, and both are
        // covered by the tk.
        TreeMap<String,String> mMap = new TreeMap<>();
        mMap.put("order_no", order_no);
        mMap.put("pay_code", pay_code);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getPayPreInfo(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * 还未选择申请售后的时候：
     * 待付款状态->取消订单
     *
     * 待发货状态->无
     *
     * 已发货状态->确认收货
     *
     * 已完成状态->无（点击可申请售后。。。。。。）
     *
     * 订单取消状态->无（点击可查看售后）
     *
     * 若选择了申请售后的，缺省默认为在已发货状态（其实完成状态的时候也可以申请售后。。。。）
     *
     * @param order_no
     * @param action
     * @param subscriber
     * @return
     */
    public Subscription updateOrderReceiveInfo(String order_no, int action, NrNetMallSubscriber<CsMallUpdateOrderInfo> subscriber){
        // order_no is put as given while action is turned into text; the meaning of each action
        // value is left to the backend.
        TreeMap mMap = new TreeMap();
        mMap.put("order_no", order_no);
        mMap.put("action", ""+action);
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .updateOrder(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }
    /**
     * Sends only the tk and returns the subscriber, following the same pattern as getMyCsMallInfo.
     */
    public Subscription getCsMallBannerInfo(NrNetMallSubscriber<CsMallBannerInfo> subscriber){
        TreeMap<String,String> mMap = new TreeMap<>();
        mMap.put("tk",CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId,mMap));
        NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class)
                .getCsMallBannerInfo(CsMallConstant.sessionUserId,mMap)
                .compose(NrRxHelper.singleModeThread())
                .subscribe(subscriber);
        return subscriber;
    }
}
