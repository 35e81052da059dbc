package com.quarivel.interfaces;

/** 侧滑菜单开关回调 */
public interface Callback {
	/** @param message "open" 或 "close" */
	void getOpenClose(String message);
}
