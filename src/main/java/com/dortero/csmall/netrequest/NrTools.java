/*
 * Overwrite the shared base URLs in NrConstant; only Retrofit clients built afterwards use them.
 */
package com.dortero.csmall.netrequest;

public class NrTools {

    public static void setBaseLoanUrl(String url){
        NrConstant.BASE_LOAN_URL = url;
    }

    public static void setBaseMallUrl(String url){
        NrConstant.BASE_MALL_URL = url;
    }
}
