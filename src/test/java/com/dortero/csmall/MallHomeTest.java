package com.dortero.csmall;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.dortero.csmall.ui.CsStagingMallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dortero.csmall.MallTestSupport.*;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MallHomeTest {

    @Test
    public void theOpenIdIsExchangedForATokenAndTheHomeLoads() throws Exception {
        openMall("home-user");
        final CsStagingMallActivity home = start(CsStagingMallActivity.class, new Intent());
        waitUntil(() -> !TextUtils.isEmpty(CsMallConstant.sessionUserId) && texts(home.getWindow().getDecorView()).contains("VR一体机 Pro"));
        System.out.println(texts(home.getWindow().getDecorView()));
        RecyclerView grid = home.findViewById(R.id.acsm_recyclerview);
        System.out.println("items " + grid.getAdapter().getItemCount());
    }
}
