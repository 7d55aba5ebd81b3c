package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

/**
 * 地址增删改返回（只用到公共部分）
 */
public class CsMallAddressManageInfo extends BaseMallModel {
}
