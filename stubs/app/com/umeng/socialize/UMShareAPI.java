// Plain stand-in for the WeChat/QQ sign-in SDK, which no registry serves and whose service can't be had here.
// It signs in with the identity a run sets, per platform, in IDENTITIES (or system properties
// "umeng.weixin.<key>" / "umeng.qq.<key>"), with the keys the login screen reads (WeChat: openid, unionid,
// nickname, headimgurl; QQ: openid, screen_name, profile_image_url). No identity set: the sign-in is cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	public static final int ACTION_AUTHORIZE = 0;
	public static final int ACTION_GET_PROFILE = 2;
	private static final String[] KEYS = {"openid", "unionid", "nickname", "headimgurl", "screen_name", "profile_image_url"};

	public static final Map<SHARE_MEDIA, Map<String, String>> IDENTITIES = new EnumMap<>(SHARE_MEDIA.class);

	private static UMShareAPI instance;
	private final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_GET_PROFILE, listener);
	}

	/** Nothing is pending on another app here, so there is no result to finish. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		listener.onStart(platform);
		final Map<String, String> identity = identity(platform);
		main.post(new Runnable() {
			public void run() {
				if (identity == null) {
					listener.onCancel(platform, action);
				} else {
					listener.onComplete(platform, action, identity);
				}
			}
		});
	}

	private static Map<String, String> identity(SHARE_MEDIA platform) {
		Map<String, String> set = IDENTITIES.get(platform);
		if (set != null && set.get("openid") != null) {
			return new HashMap<>(set);
		}
		Map<String, String> props = new HashMap<>();
		String prefix = "umeng." + platform.name().toLowerCase() + ".";
		for (String key : KEYS) {
			String value = System.getProperty(prefix + key);
			if (value != null) props.put(key, value);
		}
		return props.containsKey("openid") ? props : null;
	}
}
