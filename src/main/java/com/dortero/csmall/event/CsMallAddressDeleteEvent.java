/*
 * Event object carrying one address list entry in a final public field, fixed at construction so
 * receivers cannot replace it.
 */
package com.dortero.csmall.event;

import com.dortero.csmall.mall_api.model.CsMallAddressListInfo;

public class CsMallAddressDeleteEvent {

    public final CsMallAddressListInfo.ResultBean.ListBean deletedAddress;

    public CsMallAddressDeleteEvent(CsMallAddressListInfo.ResultBean.ListBean deletedAddress) {
        this.deletedAddress = deletedAddress;
    }
}
