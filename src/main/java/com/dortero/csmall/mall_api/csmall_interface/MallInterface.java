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
    void getCode(String phone,NrNetMallSubscriber<CsMallCodeInfo> netSubscriber);
    void getToken(String loginStr,NrNetMallSubscriber<CsMallTokenInfo> netSubscriber);
    void getCsMallBannerInfo(NrNetMallSubscriber<CsMallBannerInfo> netSubscriber);
    void getGoodsClass(NrNetMallSubscriber<CsGoodsClassInfo> netSubscriber);
    void getGoodsListByClass(int classifyId,int page,String keyWords,NrNetMallSubscriber<CsGoodsListInfo> netSubscriber);
    void getGoodsDetailInfo(String goodsDetailId,NrNetMallSubscriber<CsMallGoodsDetailInfo> netSubscriber);
    void getMallAddCart(String goodsId,int addCount,NrNetMallSubscriber<CsMallAddCartInfo> netSubscriber);
    void getMyShoppingCartList(int status,int page,NrNetMallSubscriber<CsMallShoppingCartListInfo> netSubscriber);
    void updateShoppingCartGoodsInfoBySelect(int type,String goods,NrNetMallSubscriber<CsMallModifyShoppingCartInfo> netSubscriber);
    void changeMallShoppingCart(int type,String goodsId,int count,int goodsCartId,NrNetMallSubscriber<CsMallModifyShoppingCartInfo> netSubscriber);
    void getMallAddressDefault(NrNetMallSubscriber<CsMallDefaultAddressInfo> netSubscriber);
    void updateMallAddress(int type,String id,String name,String phone,String province,String city,String area,int isDefault,String address,NrNetMallSubscriber<CsMallAddressManageInfo> netSubscriber);
    void getMallAddressList(int type,int page,NrNetMallSubscriber<CsMallAddressListInfo> netSubscriber);
    void updateShoppingCartGoodsInfoByDelete(String goods,NrNetMallSubscriber<CsMallModifyShoppingCartInfo> netSubscriber);
    void updateShoppingCartGoodsInfoByChangeAmount(String goods, int amount,NrNetMallSubscriber<CsMallModifyShoppingCartInfo> netSubscriber);
    void getMallConfirmOrder(String goodss,int type,int typeId,NrNetMallSubscriber<CsMallConfirmOrderInfo> netSubscriber);
    void createMallOrder(int addressId,int payType,String goodsJson,int autoBuy,String hostpitalInfoStr,NrNetMallSubscriber<CsMallCreateOrderInfo> netSubscriber);
    void getMallOrderList(int type ,int page,int pagesize,NrNetMallSubscriber<CsOrderListInfo> netSubscriber);
    void getMallOrderDatail(String orderId,NrNetMallSubscriber<CsMallOrderDetailInfo> netSubscriber);//订单详情
    void getPayPreInfo(String orderId,String payType,NrNetMallSubscriber<CsMallPrePayInfo> netSubscriber);
    void getMyCsMallInfo(NrNetMallSubscriber<CsMallInfo> netSubscriber);
    void updateOrderInfo(String orderId,int type,NrNetMallSubscriber<CsMallUpdateOrderInfo> netSubscriber);
}
