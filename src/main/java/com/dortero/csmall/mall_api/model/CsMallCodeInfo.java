package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

/**
 * 获取验证码返回（只用到公共部分）
 */
public class CsMallCodeInfo extends BaseMallModel {
}
