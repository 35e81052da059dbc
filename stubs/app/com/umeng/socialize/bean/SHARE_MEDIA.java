// Plain stand-in for the third-party sign-in SDK, which no registry serves: the platforms the login screen offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, QQ
}
