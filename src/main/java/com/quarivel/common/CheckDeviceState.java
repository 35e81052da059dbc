/*
 * Runs as a background thread that keeps the online state of the currently logged-in device, held
 * in StaticDatas.deviceData, up to date and broadcasts "cn.update.devicestate" whenever that state
 * flips. run posts the device-state URL, every 60 s while online and every 7 s while offline, and
 * every reply goes to the one shared responseHandler. When a WAN reply carries code "-1" and a
 * stored login type exists, the handler logs in again through IntefaceManager. A message with what
 * 3 on handler then re-posts the login URL with re-login turned off. A failed request in LAN mode
 * falls back to WAN and drops the device from the LAN list.
 */
package com.quarivel.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 设备是否在线检测，并负责第三方帐号和用户账号过期后的自动登录
 */
public class CheckDeviceState extends Thread {

    private Context context;
    /**
     * Loop flag for run; cleared by kill.
     */
    private boolean ThreadRun = true;
    /**
     * Set true before each poll in run and false once a re-login finishes, so the reply to that
     * follow-up login cannot start yet another re-login.
     */
    private boolean isReLogin = true;
    private AsyncHttpClient client;
    /**
     * Counts re-login attempts in a row; after five, a "-1" reply is treated as a normal reply,
     * which resets the count to 0.
     */
    private int reLoginCount = 0;
    
    public CheckDeviceState(Context context) {
        this.context = context;
    }

    /**
     * The interrupt wakes the thread from its sleep of up to 60 s, so the loop ends at once
     * instead of after the next poll.
     */
    public void kill() {
        ThreadRun = false;
        try {
            this.interrupt();
        } catch (Exception e) {
            
        }
    }

    /**
     * Receives the result of the logins started in onSuccess; what 3 leads to one more check using
     * the login URL.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                isReLogin = false;
                checkingDevice();
            }
        }
    };
    
    /**
     * Does nothing when no device is logged in; the reply is handled by the same responseHandler
     * as the periodic poll.
     */
    public void checkingDevice() {
        if (StaticDatas.deviceData != null
                && StaticDatas.deviceData.isLogin()) {
            String url = GetURL.getLoginURL(
                    StaticDatas.deviceData.getLoginId(),
                    StaticDatas.deviceData.getPasswork());
            client = Tooles.getHttpClient();
            client.post(url, responseHandler);
        }
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            String response = "";
            try {
                // If the encoding is unsupported, response stays empty and is parsed as such.
                response = new String(arg2, Config.ENCODER);
            } catch (UnsupportedEncodingException e) {
            }
            
            System.out.println("-------------response=" + response);
            boolean isLan = StaticDatas.WanORLan.equals("LAN");
            String code = AnalyticalTooles.analyticalCode(response);
            System.out.println("-------------code=" + code);
            // Example: on WAN with loginType 2, reLoginCount 0 and code "-1", the count becomes 1
            // and a third-party login is sent. Any failed condition, such as LAN mode or a null
            // code, takes the normal branch instead.
            if (isReLogin && reLoginCount < 5 && !isLan && code != null && code.equals("-1")
                    && StaticDatas.loginType > 0 && StaticDatas.loginValues != null) {
                System.out.println("-------------loginType=" + StaticDatas.loginType);
                reLoginCount ++;
                // 尝试重新登录
                if (StaticDatas.loginType == 2) { // 第三方登陆
                    IntefaceManager.sendThirdPartyLogin(
                            StaticDatas.loginValues, handler, context);
                } else { // 用户账户登录
                    IntefaceManager.sendUserLogin(StaticDatas.loginValues,
                            handler, context);
                }
            } else {
                reLoginCount = 0;
                if (StaticDatas.deviceData == null)
                    return;
                // Decides online or offline from the reply text and the HTTP status code.
                boolean online = AnalyticalTooles.analyticalLoginData(response,
                        false, isLan, false, arg0);
                // An offline device that is still flagged UDP gets the LAN-online message instead
                // of a failure text.
                if (!online && StaticDatas.deviceData.isUDP()) {
                    StaticDatas.deviceData.setFailMessage("局域网在线");
                }
                // Compared before setOnline so the broadcast goes out only on an actual change.
                if (StaticDatas.deviceData.isOnline() != online) {
                    Intent intent = new Intent();
                    intent.setAction("cn.update.devicestate");
                    context.sendBroadcast(intent);
                }
                StaticDatas.deviceData.setOnline(online);
            }
        }

        // Only LAN mode is handled. It switches to WAN and re-posts the login URL through this
        // same handler, then removes the upper-cased login id from the LAN list so discovery has
        // to log in to it again.
        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                Throwable arg3) {
            // 当局域网在线时
            if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
                // 尝试使用外网方式登录
                StaticDatas.WanORLan = "WAN";
                if(client != null && StaticDatas.deviceData != null){
                	String url = GetURL.getLoginURL(StaticDatas.deviceData.getLoginId(), StaticDatas.deviceData.getPasswork());
                	client.post(url, responseHandler);
                }
                // 并将该设备从局域网设备列表中移除
                String lgid = StaticDatas.deviceData.getLoginId();
                if(lgid != null && lgid.length() > 0){
                    StaticDatas.deviceDatas.remove(lgid.toUpperCase());
                }
            }
        }
    };

	@Override
	public void run() {
		while (ThreadRun && !Thread.interrupted()) {
			try {
			    // With no logged-in device the thread just idles in 1 s steps.
			    if(StaticDatas.deviceData != null && StaticDatas.deviceData.isLogin()){
			    	// With no network no request is sent; the device is marked offline and
			    	// listeners are told only if it was online before.
			    	if(Tooles.checkNetState(context) == 0){ // 当手机没有网络的时候不用再检测
			    		StaticDatas.deviceData.setFailMessage("连接失败，无网络");
			    		if(StaticDatas.deviceData.isOnline()){
                            Intent intent = new Intent();
                            intent.setAction("cn.update.devicestate");
                            context.sendBroadcast(intent);
                        }
			    		StaticDatas.deviceData.setOnline(false);
			    	}else {
			    		// Re-enables one re-login cycle for this poll.
			    		isReLogin = true;
				        String url = GetURL.getDeviceStateURL(
				                StaticDatas.deviceData.getLoginId(),
				                StaticDatas.deviceData.getPasswork());
				        client = Tooles.getHttpClient();
				        client.post(url, responseHandler);
			    	}
	                // The post is asynchronous, so this check sees the state before the reply
	                // arrives: 60 s when it was online, 7 s when it was offline.
	                long millis = 60 * 1000L;
	                if(!StaticDatas.deviceData.isOnline()){
	                	millis = 7000;
	                }
	                Thread.sleep(millis);
	                System.gc();
				} else Thread.sleep(1000);
			} catch (Exception e) {
				// A failed round waits too, so the loop does not spin
				try {
					if (ThreadRun) Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}
			}
		}
	}
}
