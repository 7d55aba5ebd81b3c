/*
 * Process-wide holder for the mall user's cart item count and mall info, reached through
 * getInstance. cleanToken clears CsMallConstant.sessionUserId, not a field of this class.
 */
package com.dortero.csmall.util;

import com.dortero.csmall.mall_api.model.CsMallInfo;
import com.dortero.csmall.mall_api.util.CsMallConstant;

public class CsMallUserInfoHandler {
    private CsMallUserInfoHandler() {
    }

    public static CsMallUserInfoHandler getInstance() {
        return CsMallUserInfoHandlerHolder.INSTANCE;
    }

    /**
     * This class is loaded on the first getInstance call, so the single instance is created lazily
     * and only once, during class initialization.
     */
    static class CsMallUserInfoHandlerHolder {
        private static CsMallUserInfoHandler INSTANCE = new CsMallUserInfoHandler();
    }

    private int shoppingCartCount = -1;

    private CsMallInfo csMallInfo;

    public int getShoppingCartCount() {
        return shoppingCartCount;
    }

    public void setShoppingCartCount(int shoppingCartCount) {
        this.shoppingCartCount = shoppingCartCount;
    }

    /**
     * Text that fails to parse, including null, sets 0 rather than -1; e.g. "3" gives 3 and "abc"
     * gives 0.
     */
    public void setShoppingCartCount(String shoppingCartCountStr) {
        try {
            shoppingCartCount = Integer.parseInt(shoppingCartCountStr);
        } catch (Exception e) {
            shoppingCartCount = 0;
        }
    }

    public CsMallInfo getCsMallInfo() {
        return csMallInfo;
    }

    public void setCsMallUserInfo(CsMallInfo csMallInfo) {
        this.csMallInfo = csMallInfo;
    }

    public void cleanToken() {
        CsMallConstant.sessionUserId = null;
    }
}
