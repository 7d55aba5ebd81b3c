/*
 * Event object carrying one address list entry in a public field that, unlike the delete event,
 * stays reassignable.
 */
package com.dortero.csmall.event;

import com.dortero.csmall.mall_api.model.CsMallAddressListInfo;

public class CsMallAddressManageEvent {

    public CsMallAddressListInfo.ResultBean.ListBean managedAddress;

    public CsMallAddressManageEvent(CsMallAddressListInfo.ResultBean.ListBean managedAddress) {
        this.managedAddress = managedAddress;
    }
}
