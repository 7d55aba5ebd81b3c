package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

/**
 * 订单状态更新返回（只用到公共部分）
 */
public class CsMallUpdateOrderInfo extends BaseMallModel {
}
