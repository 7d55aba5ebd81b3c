/*
 * Declares the client-side contract for the mall's network calls. It covers the authentication
 * code and token, banners, goods categories, lists and details, the shopping cart and delivery
 * addresses. It also covers order confirmation, creation, listing, detail, payment preparation and
 * status updates, and the user's mall profile. Every method returns void and takes a
 * NrNetMallSubscriber typed with the model class of its response, so results reach the caller
 * through that subscriber rather than a return value. List methods take pageNum and pageSize
 * together.
 */
package com.dortero.csmall.mall_api.csmall_interface;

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
import com.dortero.csmall.netrequest.NrNetMallSubscriber;

public interface MallInterface {
    //获取验证码
    void getCode(String openId,NrNetMallSubscriber<CsMallCodeInfo> netSubscriber);
    /**
     * Takes the same openId as getCode and yields a CsMallTokenInfo; in CsMallService the matching
     * getCode and getToken send no token header, while every other endpoint there does.
     */
    void getToken(String openId,NrNetMallSubscriber<CsMallTokenInfo> netSubscriber);
    void getCsMallBannerInfo(NrNetMallSubscriber<CsMallBannerInfo> netSubscriber);
    void getGoodsClass(NrNetMallSubscriber<CsGoodsClassInfo> netSubscriber);
    /**
     * classId selects the category whose goods are paged by pageNum and pageSize.
     */
    void getGoodsListByClass(int pageNum,int pageSize,String classId,NrNetMallSubscriber<CsGoodsListInfo> netSubscriber);
    void getGoodsDetailInfo(String goodsDetailId,NrNetMallSubscriber<CsMallGoodsDetailInfo> netSubscriber);
    void getMallAddCart(String goodsId,int addCount,NrNetMallSubscriber<CsMallAddCartInfo> netSubscriber);
    void getMyShoppingCartList(int pageNum,int pageSize,NrNetMallSubscriber<CsMallShoppingCartListInfo> netSubscriber);
    /**
     * The four cart-changing methods here all deliver CsMallModifyShoppingCartInfo, which is the
     * response type of the single cart modify endpoint in CsMallService.
     */
    void updateShoppingCartGoodsInfoBySelect(int isSelected,String goodsSkuId,NrNetMallSubscriber<CsMallModifyShoppingCartInfo> netSubscriber);
    void changeMallShoppingCart(int action,String goodsSkuId,int amount,int selected,NrNetMallSubscriber<CsMallModifyShoppingCartInfo> netSubscriber);
    void getMallAddressDefault(NrNetMallSubscriber<CsMallDefaultAddressInfo> netSubscriber);
    /**
     * All address fields travel in one call together with addrType, isDefault and addressId, and
     * the result type CsMallAddressManageInfo matches the single address opt endpoint in
     * CsMallService.
     */
    void updateMallAddress(int addrType,String consignee,String mobile,String province,String city,String district,String address,int isDefault,String addressId,NrNetMallSubscriber<CsMallAddressManageInfo> netSubscriber);
    void getMallAddressList(int pageNum,int pageSize,NrNetMallSubscriber<CsMallAddressListInfo> netSubscriber);
    void updateShoppingCartGoodsInfoByDelete(String goods,NrNetMallSubscriber<CsMallModifyShoppingCartInfo> netSubscriber);
    void updateShoppingCartGoodsInfoByChangeAmount(String goods, int amount,NrNetMallSubscriber<CsMallModifyShoppingCartInfo> netSubscriber);
    /**
     * Takes goodsSkuId, number and source, the same three values createMallOrder takes;
     * createMallOrder adds an int orderAmount and an addressId.
     */
    void getMallConfirmOrder(String goodsSkuId,int number,int source,NrNetMallSubscriber<CsMallConfirmOrderInfo> netSubscriber);
    void createMallOrder(int source,int orderAmount,String goodsSkuId,int number,String addressId,NrNetMallSubscriber<CsMallCreateOrderInfo> netSubscriber);
    void getMallOrderList(int pageNum ,int pageSize,int orderType,NrNetMallSubscriber<CsOrderListInfo> netSubscriber);
    void getMallOrderDatail(String orderId,NrNetMallSubscriber<CsMallOrderDetailInfo> netSubscriber);//订单详情
    void getPayPreInfo(String orderNo,String payCode,NrNetMallSubscriber<CsMallPrePayInfo> netSubscriber);
    void getMyCsMallInfo(NrNetMallSubscriber<CsMallInfo> netSubscriber);
    void updateOrderInfo(String orderNo,int action,NrNetMallSubscriber<CsMallUpdateOrderInfo> netSubscriber);
}
