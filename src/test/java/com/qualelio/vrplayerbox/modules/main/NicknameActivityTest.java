/*
 * Checks nickname editing after a phone login. Local rules reject an unchanged name or one
 * containing a space. A valid name reaches LoginUserInfo, local storage, the user server and the
 * live account, and is still there after a fresh login.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.Context;

import com.qualelio.vrplayerbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.UserApi;

import static com.qualelio.vrplayerbox.modules.main.UserTestSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NicknameActivityTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void newNicknameReachesServerLocalUserAndLiveAccount() throws Exception {
        login(PHONE, PASSWORD);
        // Waits until the live module has stored its open_id, because the live nickname check
        // further down needs that account.
        waitUntil(() -> "10001".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("brivarix_live", Context.MODE_PRIVATE).getString("open_id", null)));
        NicknameActivity a = start(NicknameActivity.class);
        type(a, R.id.nickname_et, "看片达人");
        click(a, R.id.save_tv);
        // Both rejections toast at once without any server call, so no waiting is needed.
        assertEquals("昵称不能和之前一样", toast());
        type(a, R.id.nickname_et, "新 名字");
        click(a, R.id.save_tv);
        assertEquals("昵称中不允许出现空格", toast());

        type(a, R.id.nickname_et, "新名字");
        click(a, R.id.save_tv);
        waitUntil(a::isFinishing);
        assertEquals("更改昵称成功", toast());
        assertEquals("新名字", LoginUserInfo.getInstance().getName());
        assertEquals("新名字", stored("nickname"));
        waitUntil(() -> "新名字".equals(UserApi.liveNickname("10001")));

        // Clearing the local user and logging in again shows that the server, not just the local
        // copy, kept the new name.
        LoginUserInfo.getInstance().reset();
        login(PHONE, PASSWORD);
        assertEquals("新名字", LoginUserInfo.getInstance().getName());
    }
}
