/*
 * Logs in through WeChat and QQ by filling UMShareAPI.IDENTITIES with the profile map for each
 * platform, then pressing the buttons on LoginActivity. It first checks that without the agreement
 * box ticked, a toast appears and no user is set. signIn ticks the box, presses the button,
 * expects MainActivity next and returns the resulting userId. A second WeChat login must therefore
 * give the same id, and QQ a different one.
 */
package com.quarivel.activity;

import static com.quarivel.activity.Jobs.click;
import static com.quarivel.activity.Jobs.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;

import com.quarivel.common.StaticDatas;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** WeChat and QQ login through the sign-in stand-in: each identity becomes its own account and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginJobTest {

	private static String signIn(String button) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
		click(login, button);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		return StaticDatas.userId;
	}

	@Test
	public void wechatAndQqIdentitiesLogIn() {
		Jobs.fresh();
		Map<String, String> wechat = new HashMap<>();
		wechat.put("openid", "wx-open-1");
		wechat.put("unionid", "wx-union-1");
		wechat.put("nickname", "微信用户");
		Map<String, String> qq = new HashMap<>();
		qq.put("openid", "qq-open-1");
		qq.put("screen_name", "QQ用户");
		UMShareAPI.IDENTITIES.put(SHARE_MEDIA.WEIXIN, wechat);
		UMShareAPI.IDENTITIES.put(SHARE_MEDIA.QQ, qq);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "微信");
		assertEquals("请阅读并勾选协议", ShadowToast.getTextOfLatestToast());
		assertNull(StaticDatas.userId);

		String wechatUser = signIn("微信");
		assertEquals(2, StaticDatas.loginType);
		assertEquals(wechatUser, signIn("微信"));
		assertNotEquals(wechatUser, signIn("QQ"));
		// IDENTITIES is static, so it is emptied here to keep these profiles out of other tests.
		UMShareAPI.IDENTITIES.clear();
	}
}
