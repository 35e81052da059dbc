/*
 * Wraps the app's HTTP calls to a selected device, the cloud service and the community platform as
 * static methods. Each method builds parameters, posts them asynchronously with the loopj client
 * and reports back by posting integer message codes to the caller's Android Handler. Most device
 * commands read StaticDatas.WanORLan and StaticDatas.deviceData to choose between two forms. The
 * LAN form uses an upper-case CMD key and named fields. The WAN form uses a lower-case cmd key and
 * positional value1..valueN fields. Login, registration and SMS methods keep successful
 * AsyncHttpClient instances in StaticDatas (client, mobileClient, codeClient, accountClient) so
 * that later methods post through the same instance. Every method returns as soon as the request
 * is queued, so callers must wait for a handler message before reading any state a callback sets.
 */
package com.quarivel.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quarivel.model.AlarmData;
import com.quarivel.model.AlarmRecData;
import com.quarivel.model.AppVersionData;
import com.quarivel.model.ChannelData;
import com.quarivel.model.CombineScenData;
import com.quarivel.model.CombineScenDetailData;
import com.quarivel.model.DeviceData;
import com.quarivel.model.EleApplRecData;
import com.quarivel.model.ElectricityData;
import com.quarivel.model.LeakData;
import com.quarivel.model.MyChartData;
import com.quarivel.model.TimerRecData;
import com.quarivel.model.TimezoneData;
import com.quarivel.model.UptownAlarmData;
import com.quarivel.model.UserData;
import com.quarivel.model.UserPersonal;
import com.quarivel.model.WeatherData;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.DES;
import com.quarivel.toole.L;
import com.quarivel.toole.RSAUtils;
import com.quarivel.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 接口管理类
 *
 */

public class IntefaceManager {
    /**
     * 登陆接口
     *
     * @param loginID  登陆ID
     * @param password 密码
     */
    public static void sendLogin(String loginID, String password, final Handler handler, boolean isAdd) {
        // The URL from GetURL.getLoginURL carries the credentials, and the post has no body
        // parameters of its own.
        String postCMDURL = GetURL.getLoginURL(loginID, password);
        L.i("调用登陆接口===>" + postCMDURL);

        // The request goes through the client from Tooles.getHttpClient, as most device commands
        // here do; only the account, SMS and registration calls build their own clients.
        AsyncHttpClient client = Tooles.getHttpClient();

        // LAN mode needs both the LAN flag and a selected device. If deviceData is null, the WAN
        // path is taken even when the flag says LAN. The same test is repeated in every LAN/WAN
        // branch in this class.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            client.post(postCMDURL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String response = "";
                    try {
                        // Java requires every runtime to support UTF-8, so the catch below is not
                        // expected to run; if it did, response would stay an empty string. Every
                        // callback in this class decodes the body the same way.
                        response = new String(arg2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    L.i("-内网登陆-----=" + response);
                    // In this branch the third argument to analyticalLoginData is true, while the
                    // WAN branch passes false. The fourth argument is fixed at true here, whereas
                    // the other login methods take it from their caller.
                    if (AnalyticalTooles.analyticalLoginData(response, isAdd, true, true, arg0)) {
                        // Both login overloads and sendServiceLogin use the same codes: 3 when
                        // analyticalLoginData accepts the body, 2 when it does not, and 4 for any
                        // transport failure whatever the status code.
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    // A transport failure of any kind posts 4 and nothing else; the status code
                    // and error are dropped.
                    handler.sendEmptyMessage(4);
                }

            });
        } else {
            client.post(postCMDURL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String response = "";
                    try {
                        response = new String(arg2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    L.i("-外网-----response=" + response);
                    // The WAN branch passes false as the third argument, mirroring the LAN branch
                    // above.
                    if (AnalyticalTooles.analyticalLoginData(response, isAdd, false, true, arg0)) {
                        // The same body is parsed a second time as a UserPersonal, only to read
                        // its pwdWeak flag.
                        UserPersonal up = AnalyticalTooles.analyticalSmsCodeVerify(response);
                        // A null parse result, or one without the flag, falls through to a plain
                        // message 3.
                        if (up != null && up.pwdWeak) {
                            // A weak password still counts as a successful login: the message code
                            // stays 3 and only the bundle differs.
                            Message message = new Message();
                            message.what = 3;

                            Bundle bundle = new Bundle();
                            // Receivers reading pwdWeak with Bundle.getBoolean get false from the
                            // empty message 3 below, because a missing key returns false. Both
                            // cases can therefore share one branch in the receiver.
                            bundle.putBoolean("pwdWeak", true);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    handler.sendEmptyMessage(4);
                }

            });
        }
    }

    /**
     * 内网登陆接口
     *
     * @param device   设备信息
     * @param handler
     * @param isAdd
     * @param isLogin
     */
    public static void sendLogin(DeviceData device, final Handler handler, final boolean isAdd, final boolean isLogin) {
        // getLoginId must be non-null. The id is upper-cased and has every space removed, not only
        // leading and trailing ones: "ab 12 cd" becomes "AB12CD".
        String loginID = device.getLoginId().toUpperCase().replace(" ", "");
        // A null password is sent as empty; otherwise every space inside it is removed before
        // encoding.
        String password = device.getPasswork() == null ? "" : device.getPasswork().replace(" ", "");
        // Only a non-empty password is URL-encoded, so an empty one is appended to the query as
        // "pwd=" with nothing after it.
        if (password != null && password.length() > 0) {
            try {
                // Query-reserved characters are percent-encoded so the password cannot break the
                // query string: "a&b" becomes "a%26b".
                password = URLEncoder.encode(password, "UTF-8");
                // URLEncoder writes a space as '+'; this turns any such '+' into %20. A literal
                // '+' in the input was already encoded as %2B and is left alone.
                password = password.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
            }
        }
        // The device is addressed directly over plain http at its stored IP and port, with both
        // credentials in the query string of a POST that has no body.
        final String url = "http://" + device.getIp() + ":" + device.getPort() + "/login.htm?nam=" + loginID + "&pwd=" + password;
        // 日志中隐藏密码
        L.i("内网登陆--url：：" + url.replace("&pwd=" + password, "&pwd=***"));
        // A LAN login still goes through the client from Tooles.getHttpClient rather than one tied
        // to the device.
        AsyncHttpClient client = Tooles.getHttpClient();
        client.post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("--调用内网登陆接口----response=" + response);
                // isLogin is passed through from the caller. The third argument is true, as in the
                // LAN branch of the first overload.
                if (AnalyticalTooles.analyticalLoginData(response, isAdd, true, isLogin, arg0)) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // Failure posts 4 here too, so callers can share one handler between both login
                // overloads.
                handler.sendEmptyMessage(4);
            }

        });
    }


    /**
     * 外网登陆调用接口
     *
     * @param loginID  登陆ID
     * @param password 密码
     * @param handler
     * @param isAdd
     * @param isLogin
     */
    public static void sendServiceLogin(String loginID, String password, final Handler handler, boolean isAdd, boolean isLogin) {
        // A missing StaticDatas.userId is sent as an empty userId parameter instead of being left
        // out of the URL.
        String userId = "";
        if (StaticDatas.userId != null) {
            userId = StaticDatas.userId;
        }
        // Both loginID and password must be non-null, since replace is called on them; spaces
        // anywhere in either are removed.
        loginID = loginID.replace(" ", "");
        password = password.replace(" ", "");
        // Encoding follows the same rules as the LAN overload: reserved characters are
        // percent-encoded and a '+' produced for a space becomes %20.
        if (password != null && password.length() > 0) {
            try {
                password = URLEncoder.encode(password, "UTF-8");
                password = password.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
            }
        }
        // Everything goes into the query string of a body-less POST to StaticDatas.ServerIP. The
        // Content-Type pair there is an ordinary query parameter, not an HTTP header.
        String loginUrl = StaticDatas.ServerIP + "/appx/ebxlogin.as?mac=" + loginID + "&password=" + password + "&userId=" + userId + "&Content-Type=application/json";
        // This login uses the shared helper client, so StaticDatas.client is not replaced here.
        AsyncHttpClient client = Tooles.getHttpClient();
        client.post(loginUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("------response=" + response);
                // This is the WAN form of the login check: the third argument is false and isLogin
                // comes from the caller.
                if (AnalyticalTooles.analyticalLoginData(response, isAdd, false, isLogin, arg0)) {
                    // As in the WAN branch of the first overload, the body is parsed again only to
                    // read pwdWeak.
                    UserPersonal up = AnalyticalTooles.analyticalSmsCodeVerify(response);
                    if (up != null && up.pwdWeak) {
                        Message message = new Message();
                        // The code stays 3 when the password is weak, and only the pwdWeak bundle
                        // marks the difference.
                        message.what = 3;

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("pwdWeak", true);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                handler.sendEmptyMessage(4);
            }

        });
    }

    /**
     * 设置智能模块时间
     *
     * @param LAGID
     * @param LGPW
     * @param NewDateTime
     */
    public static void sendSynchronous(String LAGID, String LGPW, final String NewDateTime) {
        // The command always goes to the shared command URL with no LAN/WAN branch.
        String postCMDURL = GetURL.getPostCMDURL();
        // A fresh AsyncHttpClient is used instead of Tooles.getHttpClient.
        // BlackholeHttpResponseHandler below discards the response and any error, so the caller
        // never learns the outcome and no handler is involved.
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        // The credentials are sent under the keys LGID and LGPW, with the upper-case CMD key in
        // both network modes.
        params.put("LGID", LAGID);
        params.put("LGPW", LGPW);
        params.put("CMD", "SYSDATETIME");
        // NewDateTime is passed through as given; no formatting or validation happens here.
        params.put("newdatetime", NewDateTime);
        client.post(postCMDURL, params, new BlackholeHttpResponseHandler());

    }

    /**
     * 控制开关
     *
     * @param channelId 开关的通道id
     * @param order     true：开  false：关
     * @param handler
     */
    public static void sendOpenClose(final String channelId, boolean order, final Handler handler) {
        // order true sends "open" and false sends "close".
        String openclose = "open";
        if (!order) {
            openclose = "close";
        }
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        // Both forms send the same two values in a different layout. LAN names them channel and
        // openclose. WAN puts the action in value1 and the channel in value2, the reverse of the
        // LAN field order.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "OCSWITCH");
            params.put("channel", channelId);
            params.put("openclose", openclose);
        } else {
            params.put("cmd", "OCSWITCH");
            params.put("value1", openclose);
            params.put("value2", channelId);
        }

        // The body is only logged. The caller hears about completion through onFinish below, not
        // through onSuccess.
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // The response is written both to the app log and to standard output; neither
                // result changes what the handler receives.
                L.i("--调用发送开关打开或关闭命令接口----response=" + response);
                System.out.println("---------调用发送开关打开或关闭命令：" + response);

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            }


            // The library calls onFinish after onSuccess or onFailure. Message 1 with the
            // ChannelId bundle is therefore sent whether the command worked or not, and the caller
            // cannot tell the two apart. A null handler is allowed here.
            @Override
            public void onFinish() {
                if (handler != null) {
                    Message message = new Message();
                    message.what = 1;

                    Bundle bundle = new Bundle();
                    // The channel id is returned so one handler can track several switches toggled
                    // at the same time.
                    bundle.putString("ChannelId", channelId);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

        });


    }

    /**
     * 漏电保护开关断电解锁接口
     *
     * @param lockID
     * @param addr
     * @param handler
     */
    public static void sendSwitchUnlock(String lockID, String addr, final Handler handler) {
        // This command uses its own URL from GetURL.getSwitchUnlockURL rather than the shared
        // command URL.
        String url = GetURL.getSwitchUnlockURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();

        // Both forms send mac and addr under the same names. They differ only in the case of the
        // command key and in WAN adding userId (when one is set) and a Content-Type form field.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "ABNORMAL_SWITCH_UNLOCK");
            params.put("mac", lockID);
            params.put("addr", addr);
        } else {
            params.put("cmd", "ABNORMAL_SWITCH_UNLOCK");
            params.put("mac", lockID);
            params.put("addr", addr);
            // With no user id stored, the WAN request simply omits userId.
            if (StaticDatas.userId != null) {
                params.put("userId", StaticDatas.userId);
            }
            params.put("Content-Type", "application/json");
        }

        L.i("解锁参数===" + params);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // A null from analyticalCMD is treated as success, and a non-null string is the
                // server's error text.
                String message = AnalyticalTooles.analyticalCMD(response);
                L.i("--解锁命令--=" + response);
                if (message == null) {
                    // Message 5 is used for both outcomes. It carries no bundle on success and the
                    // error text under "Message" otherwise, so receivers must check for that key
                    // to tell them apart.
                    handler.sendEmptyMessage(5);
                } else {
                    Message mess = new Message();
                    mess.what = 5;

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", message);
                    mess.setData(bundle);
                    handler.sendMessage(mess);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // A transport failure gets its own code, 6.
                handler.sendEmptyMessage(6);
            }

        });

    }

    /**
     * 开关消音复位接口
     *
     * @param nodeNo 开关号
     */
    public static void sendSilencingReset(String cmd, String nodeNo, final Handler handler) {
        // The caller chooses the command name, and it is always sent under the lower-case cmd key
        // with nodeNo, whatever the network mode.
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("cmd", cmd);
        params.put("nodeNo", nodeNo);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("--调用发送开关消音复位命令接口----response=" + response);
                // Any HTTP success posts 3 one second later without reading the body. Failures
                // post nothing, so a caller waiting for 3 gets no signal on error.
                handler.sendEmptyMessageDelayed(3, 1000);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }

        });
    }

    /**
     * 改变网络接口
     *
     * @param params
     * @param handler
     * @param context
     */
    public static void sendNetWork(HashMap<String, String> params, final Handler handler, final Context context) {
        // params is read by key rather than forwarded, so the map only needs the four keys read
        // below and may hold others.
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams param = new RequestParams();

        // Any of the four keys that is missing from the map is sent as an empty string.
        String oldssid = params.get("oldssid");
        String oldpwd = params.get("oldpwd");
        String ssid = params.get("ssid");
        String pwd = params.get("pwd");
        if (oldssid == null) {
            oldssid = "";
        }
        if (oldpwd == null) {
            oldpwd = "";
        }
        if (ssid == null) {
            ssid = "";
        }
        if (pwd == null) {
            pwd = "";
        }
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            param.put("CMD", "SETWIRELESS");
            param.put("oldssid", oldssid);
            param.put("oldpwd", oldpwd);
            param.put("ssid", ssid);
            param.put("pwd", pwd);
        } else {
            // On WAN the old password is replaced by DES.MD5_16 of its value. An empty old
            // password is sent empty rather than hashed.
            String pwd16 = oldpwd;
            if (pwd16.length() > 0) {
                pwd16 = DES.MD5_16(pwd16);
            }

            // The WAN layout is value1 old ssid, value2 hashed old password, value3 and value4
            // both the new ssid, value5 and value6 both the new password.
            param.put("cmd", "SETWIRELESS");
            param.put("value1", oldssid);
            param.put("value2", pwd16);
            param.put("value3", ssid);
            param.put("value4", ssid);
            param.put("value5", pwd);
            param.put("value6", pwd);
        }

        L.i("url：" + postCMDURL);
        client.post(postCMDURL, param, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("response：" + response);
                // A null result from analyticalCMD posts 1. Error text posts 3 and toasts that
                // text; a transport failure posts 2 with no toast.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(3);
                    // The toast needs the caller's context, which is kept by the anonymous handler
                    // until the request ends.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }
        });


    }

    /**
     * 修改登录密码接口
     *
     * @param oldPwd
     * @param newPwd
     * @param handler
     * @param context
     */
    public static void sendChangePassword(String oldPwd, String newPwd, final Handler handler, final Context context) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        // LAN names the fields oldpwd and newpwd. WAN sends the old password in value1 and the new
        // one twice, in value2 and value3.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "SETLOGINPWD");
            params.put("oldpwd", oldPwd);
            params.put("newpwd", newPwd);
        } else {
            params.put("cmd", "SETLOGINPWD");
            params.put("value1", oldPwd);
            params.put("value2", newPwd);
            params.put("value3", newPwd);
        }

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // A null result counts as accepted.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    // Acceptance posts 11 four seconds later rather than at once. A rejection
                    // posts 13 immediately with a toast of the server text, and a transport
                    // failure posts 12.
                    handler.sendEmptyMessageDelayed(11, 4000);
                } else {
                    handler.sendEmptyMessage(13);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                handler.sendEmptyMessage(12);
            }
        });
    }

    /**
     * 发送额定功率
     *
     * @param channelData
     * @param handler
     */
    public static void sendLimit(final ChannelData channelData, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        // mxgl is cut to its integer part and then multiplied by 100 by appending "00" as text:
        // "12.7" becomes "12" then "1200", and "5" becomes "500".
        String mxgl = channelData.getMxgl();
        if (mxgl != null && mxgl.length() > 0) {
            if (mxgl.contains(".")) {
                // The split takes the text before the first dot, so ".5" gives ms[0] = "" and the
                // final value "00".
                String[] ms = mxgl.split("\\.");
                // Guards the index in case split returns no parts at all.
                if (ms.length > 0) {
                    mxgl = ms[0];
                }
            }
            mxgl = mxgl + "00";
        }

        RequestParams params = new RequestParams();
        // LAN sends channel, nam, lmtp and an optional mxgl. WAN sends the same values as value1,
        // value2, value4 and an optional value5, with no value3.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "SWITCHSET");
            params.put("channel", channelData.getInfoId());
            params.put("nam", channelData.getName());
            params.put("lmtp", channelData.getMxgg());

            // mxgl is included only when it is non-empty, so a missing source value leaves the
            // field out instead of sending an empty one.
            if (mxgl != null && mxgl.length() > 0) {
                params.put("mxgl", mxgl);
            }

        } else {
            params.put("cmd", "SWITCHSET");
            params.put("value1", channelData.getInfoId());
            params.put("value2", channelData.getName());
            params.put("value4", channelData.getMxgg());

            if (mxgl != null && mxgl.length() > 0) {
                params.put("value5", mxgl);
            }
        }

        L.i("功率限定===" + params);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("response==>" + response);
                // Any HTTP success posts 1 without parsing the body; only a transport failure
                // posts 2.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 设置告警使能
     *
     * @param nodeNo
     * @param oprEnable
     */
    public static void sendAlarmEnable(String nodeNo, String oprEnable, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams param = new RequestParams();

        // LAN sends the generic SET_SW_CONFIG command with the setting name "enableAlarm" in
        // value2 and the flag in value3. WAN sends a dedicated SET_ENABLE_ALARM command with named
        // nodeNo and oprEnable fields.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            param.put("CMD", "SET_SW_CONFIG");
            param.put("value1", nodeNo);

            param.put("value2", "enableAlarm");
            param.put("value3", oprEnable);
        } else {
            param.put("cmd", "SET_ENABLE_ALARM");
            param.put("nodeNo", nodeNo);
            param.put("oprEnable", oprEnable);
        }

        client.post(postCMDURL, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("response==>" + response);
                // Any HTTP success posts 1 three seconds later without reading the body; a
                // transport failure posts 2 at once.
                handler.sendEmptyMessageDelayed(1, 3000);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }
        });

    }

    /**
     * 设置跳闸使能
     *
     * @param nodeNo
     * @param oprEnable
     */
    public static void sendTripEnable(String nodeNo, String oprEnable, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams param = new RequestParams();

        // Same layout as sendAlarmEnable: LAN uses SET_SW_CONFIG with the name "enableTrip", and
        // WAN uses SET_ENABLE_TRIP with named fields.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            param.put("CMD", "SET_SW_CONFIG");
            param.put("value1", nodeNo);

            param.put("value2", "enableTrip");
            param.put("value3", oprEnable);
        } else {
            param.put("cmd", "SET_ENABLE_TRIP");
            param.put("nodeNo", nodeNo);
            param.put("oprEnable", oprEnable);
        }

        client.post(postCMDURL, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("response==>" + response);
                // As in sendAlarmEnable, success is signalled three seconds later and the body is
                // not checked.
                handler.sendEmptyMessageDelayed(1, 3000);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }
        });

    }


    /**
     * 远程控制模块
     *
     * @param context
     * @param param
     * @param handler
     */
    public static void sendRemotectrl(final Context context, RequestParams param, final Handler handler) {
        // The caller builds every parameter, including the command key and its case. This method
        // does no LAN/WAN branching and only posts to the shared command URL.
        String url = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        client.post(url, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("response==>" + response);
                // A null result counts as success, and any string as an error message.
                String message = AnalyticalTooles.analyticalCMD(response);
                // With a null handler the body is parsed, but no toast and no message follow.
                if (handler != null) {
                    if (message == null) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // An empty error string is replaced by a generic "modification failed"
                        // toast so the user never sees a blank message.
                        if (message.equals("")) {
                            Toast.makeText(context, "修改失败!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }

                        // Every rejection posts 2 after its toast, whether the text came from the
                        // server or is the generic one.
                        handler.sendEmptyMessage(2);
                    }
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                // The failure toast also depends on the handler being present, so a caller that
                // passes null gets no visible feedback at all.
                if (handler != null) {
                    Toast.makeText(context, "修改失败!", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(2);
                }
            }
        });

    }

    /**
     * 添加、修改电器
     *
     * @param context
     * @param applRecData
     * @param handler
     */
    public static void sendUpdateDevice(final Context context, EleApplRecData applRecData, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        // All seven fields are read from the record. Only autoid gets a default below; the others
        // are sent as they are.
        String autoid = applRecData.getAutoid();
        String channel = applRecData.getChannel();
        String name = applRecData.getName();
        String type = applRecData.getType();
        String status = applRecData.getStatus();
        String sleeppower = applRecData.getSleeppower();
        String power = applRecData.getPower();

        // A null or empty autoid is sent as "0", so the parameter is never blank.
        if (autoid == null || autoid.length() == 0) {
            autoid = "0";
        }

        RequestParams param = new RequestParams();
        // LAN uses bare field names, and WAN sends the same values with each name prefixed by
        // "device.".
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            param.put("CMD", "UPDATEDEVICES");

            param.put("autoid", autoid);
            param.put("channel", channel);
            param.put("name", name);
            param.put("type", type);
            param.put("status", status);
            param.put("sleeppower", sleeppower);
            param.put("power", power);
        } else {
            param.put("cmd", "UPDATEDEVICES");

            param.put("device.autoid", autoid);
            param.put("device.channel", channel);
            param.put("device.name", name);
            param.put("device.type", type);
            param.put("device.status", status);
            param.put("device.sleeppower", sleeppower);
            param.put("device.power", power);
        }

        client.post(postCMDURL, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("添加，修改电器==>" + response);
                // A null result posts 1. Otherwise the user sees the server text, or a generic
                // "save failed" when it is empty, and 2 is posted; a transport failure posts 2
                // without a toast.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    if (message.equals("")) {
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 删除电器
     *
     * @param context
     * @param autoid
     * @param handler
     */
    public static void sendDeleteDevice(final Context context, String autoid, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        // A null autoid is sent as an empty string rather than being left out.
        if (autoid == null) {
            autoid = "";
        }

        RequestParams param = new RequestParams();
        // The id field is autoid on LAN and device.autoid on WAN.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            param.put("CMD", "DELDEVICES");
            param.put("autoid", autoid);
        } else {
            param.put("cmd", "DELDEVICES");
            param.put("device.autoid", autoid);
        }

        client.post(postCMDURL, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("删除电器==>" + response);

                // The outcome handling matches sendUpdateDevice, with a "delete failed" text when
                // the error string is empty.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    if (message.equals("")) {
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 添加、修改、定时
     *
     * @param context
     * @param timerRecData
     * @param handler
     */
    public static void sendUpdateTimer(final Context context, TimerRecData timerRecData, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        // The request fields are read from the record and normalized below before sending.
        String autoid = timerRecData.getAutoid();
        String status = timerRecData.getStatus();
        String time = timerRecData.getTime();
        String channel = timerRecData.getChannel();
        String weekday = timerRecData.getWeekday();

        // As for devices, a missing autoid is sent as "0".
        if (autoid == null || autoid.length() == 0) {
            autoid = "0";
        }
        // A time with fewer than three colon-separated parts gets ":00" appended: "07:30" becomes
        // "07:30:00", "7" becomes "7:00", and "07:30:15" is left as it is.
        if (time != null && time.length() > 0) {
            String[] string = time.split(":");
            if (string.length < 3) {
                time += ":00";
            }
        }

        RequestParams param = new RequestParams();
        // LAN uses bare names, and WAN prefixes each with "timer.".
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            param.put("CMD", "UPDATETIMER");
            param.put("autoid", autoid);
            param.put("status", status);
            param.put("time", time);
            param.put("channel", channel);
            param.put("weekday", weekday);
        } else {
            param.put("cmd", "UPDATETIMER");
            param.put("timer.autoid", autoid);
            param.put("timer.status", status);
            param.put("timer.time", time);
            param.put("timer.channel", channel);
            param.put("timer.weekday", weekday);
        }

        L.i("params==" + param);
        client.post(postCMDURL, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // This callback prints to standard output instead of the app log.
                System.out.println("-----新增编辑定时==>" + response);

                // The outcome handling matches sendUpdateDevice: 1 on a null result, otherwise a
                // toast then 2.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    if (message.equals("")) {
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 设置经纬度接口
     *
     * @param timerRecData
     */
    public static void sendTimerLatLon(TimerRecData timerRecData) {
        // The coordinates are posted to the URL from GetURL.getPostRemotectrlURL with the
        // lower-case cmd key and no LAN/WAN check. There is no handler parameter, so nothing is
        // reported back to the caller.
        String url = GetURL.getPostRemotectrlURL();
        AsyncHttpClient client = Tooles.getHttpClient();
        final String latitude = timerRecData.getLatitude();
        final String longitude = timerRecData.getLongitude();
        RequestParams params = new RequestParams();
        params.put("cmd", "SET_LONGITUDE_LATITUDE");
        // The coordinates are sent exactly as stored in the record, as strings, with no range or
        // format check.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {

            }

        });

    }

    /**
     * 添加、修改定时（含定时类型）
     *
     * @param context
     * @param timerRecData
     * @param handler
     */
    public static void sendTimerType(final Context context, TimerRecData timerRecData, final Handler handler) {
        // This posts to the same URL with fixed WAN-style keys as sendTimerLatLon. Unlike
        // sendUpdateTimer it adds timer.type, does not default autoid and does not pad time, so
        // the caller must supply both in final form.
        String url = GetURL.getPostRemotectrlURL();
        AsyncHttpClient client = Tooles.getHttpClient();
        String autoid = timerRecData.getAutoid();
        String status = timerRecData.getStatus();
        String time = timerRecData.getTime();
        String channel = timerRecData.getChannel();
        String weekday = timerRecData.getWeekday();
        String type = timerRecData.getType();
        RequestParams param = new RequestParams();
        param.put("cmd", "UPDATETIMER");
        param.put("timer.autoid", autoid);
        param.put("timer.status", status);
        // The type field is sent alongside the other timer fields in one request.
        param.put("timer.type", type);
        param.put("timer.time", time);
        param.put("timer.channel", channel);
        param.put("timer.weekday", weekday);
        client.post(url, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("新增编辑定时==>" + response);

                // The outcome handling matches sendUpdateTimer.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    if (message.equals("")) {
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 获取设备经纬度接口
     *
     * @param macId
     */
    public static void sendLongitudeAndLatitude(String macId, final Handler handler) {
        // Posts the device mac with a Content-Type form field to the coordinate URL from GetURL.
        String postCMDURL = GetURL.getLongitudeAndLatitudeURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("mac", macId);
        params.put("Content-Type", "application/json");

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("设备经纬度==>" + response);

                // Whatever analyticalTimerRecData returns is forwarded, including a result from an
                // unexpected body.
                TimerRecData timerRecData = AnalyticalTooles.analyticalTimerRecData(response);

                Message message = new Message();
                // Every HTTP success posts 4 with the record under "TimerRecData". A failure posts
                // nothing, so callers waiting for 4 must not depend on it arriving.
                message.what = 4;

                Bundle bundle = new Bundle();
                bundle.putSerializable("TimerRecData", timerRecData);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {

            }

        });

    }

    /**
     * 删除定时
     *
     * @param context
     * @param autoid
     * @param handler
     */
    public static void sendDeleteTimer(final Context context, String autoid, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        // A null id is sent as an empty string.
        if (autoid == null) {
            autoid = "";
        }

        RequestParams params = new RequestParams();
        // The id field is autoid on LAN and timer.autoid on WAN.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "DELTIMER");
            params.put("autoid", autoid);
        } else {
            params.put("cmd", "DELTIMER");
            params.put("timer.autoid", autoid);
        }

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("定时==>" + response);

                // A null result posts 1. An empty error text toasts "delete failed" before posting
                // 2; a non-empty error text posts 2 without showing it to the user.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    if (message.equals("")) {
                        Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 删除定时
     *
     * @param autoids
     * @param handler
     */
    public static void sendDeleteTimers(List<String> autoids, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            // LAN joins the ids with commas into one field: ids 4, 7 and 9 give "4,7,9".
            String ids = "";
            for (String autoid : autoids) {
                // The first id is taken as it is and each later one is prefixed with a comma, so
                // there is no leading comma.
                ids = ids.length() > 0 ? ids + "," + autoid : autoid;
            }

            params.put("CMD", "DELTIMER");
            params.put("autoid", ids);
        } else {
            // WAN repeats autoid as a query-string key instead: ids 4, 7 and 9 give
            // "autoid=4&autoid=7&autoid=9".
            String ids = "";
            for (String autoid : autoids) {
                ids = ids.length() > 0 ? ids + "&autoid=" + autoid : "autoid=" + autoid;
            }

            // The ids go into the URL while cmd stays in the body. An empty list leaves a bare "?"
            // at the end of the URL.
            postCMDURL = postCMDURL + "?" + ids;
            // The WAN command name is DELTIMERES, while LAN uses DELTIMER.
            params.put("cmd", "DELTIMERES");
        }

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                // Here a null result posts 3, not 1 as in sendDeleteTimer. Error text or a
                // transport failure posts 2.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFinish() {

            }

        });

    }

    /**
     * 单个更改已经执行
     *
     * @param alarmRecData
     * @param handler
     */
    public static void sendAlarmState(final AlarmRecData alarmRecData, final Handler handler) {
        // The record is marked read before sending, and that change stays on the caller's object
        // even if the request fails.
        alarmRecData.setIsread(true);
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        // LAN sends isread as the text "true" and uses the command UPDATAALARM. WAN passes the
        // boolean itself, uses UPDATEALARM, prefixes each field with "alarm." and also sends
        // datetime, node, type and info.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "UPDATAALARM");
            params.put("autoid", alarmRecData.getAutoid());
            params.put("isread", "" + alarmRecData.isIsread());
            params.put("process", alarmRecData.getProcess());
        } else {
            params.put("cmd", "UPDATEALARM");
            params.put("alarm.autoid", alarmRecData.getAutoid());
            params.put("alarm.isread", alarmRecData.isIsread());
            params.put("alarm.process", alarmRecData.getProcess());
            params.put("alarm.datetime", alarmRecData.getDatetime());
            params.put("alarm.node", alarmRecData.getNode());
            params.put("alarm.type", alarmRecData.getType());
            params.put("alarm.info", alarmRecData.getInfo());
        }

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // Success and failure both post 1 and the body is never read, so the caller only
                // learns that the request ended.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(1);
            }

        });


    }

    /**
     * 删除报警
     *
     * @param autoids
     * @param handler
     */
    public static void sendDeleteAlarms(List<String> autoids, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            // LAN joins the ids with commas into a single field named autoids: ids 3 and 5 give
            // "3,5".
            String ids = "";
            for (String autoid : autoids) {
                ids = ids.length() > 0 ? ids + "," + autoid : autoid;
            }

            params.put("CMD", "DELALARMES");
            params.put("autoids", ids);
        } else {
            // WAN builds "autoid=3&autoid=5" for the same ids and appends it to the URL, as
            // sendDeleteTimers does.
            String ids = "";
            for (String autoid : autoids) {
                ids = ids.length() > 0 ? ids + "&autoid=" + autoid : "autoid=" + autoid;
            }

            postCMDURL = postCMDURL + "?" + ids;
            params.put("cmd", "DELALARMES");
        }

        L.i("url==>" + postCMDURL);
        L.i("params==>" + params);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("response==>" + response);

                // A null result posts 1; error text or a transport failure posts 2.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFinish() {

            }

        });

    }

    /**
     * 执行漏电测试接口
     *
     * @param context
     * @param handler
     */
    public static void sendLeak(final Context context, final Handler handler, String num) {
        // A null or empty num falls back to channel "1".
        String channel = "1";
        if (num != null && num.length() > 0) {
            channel = num;
        }
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        // LAN names the field channel. WAN puts the channel in value2 and sends no value1.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "SWITCHLEAK");
            params.put("channel", channel);
        } else {
            params.put("cmd", "SWITCHLEAK");
            params.put("value2", channel);
        }

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // Here a null result posts 2, and error text posts 3 with a toast. A transport
                // failure also posts 3, without a toast.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(3);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(3);
            }

        });
    }

    /**
     * 设置启用和定时自检
     *
     * @param enabled 是否启用
     * @param select  日、时、分
     * @param index   成功时随消息返回的类型
     * @param context
     * @param handler
     */
    public static void sendAuToLeak(boolean enabled, List<String> select, final int index, final Context context, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        // The three schedule fields start empty and are sent that way unless select is usable.
        String day = "";
        String hour = "";
        String minutes = "";
        // The schedule is read only when select has exactly three entries, in the order day, hour,
        // minute. A null list or any other size sends all three as empty strings.
        if (select != null && select.size() == 3) {
            day = select.get(0);
            hour = select.get(1);
            minutes = select.get(2);
        }

        // Lets the underlying Apache client follow redirect chains that revisit a URL, on the
        // client instance Tooles.getHttpClient returned.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);    //允许重定向

        RequestParams params = new RequestParams();
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "SETAUTOLEAK");
            // LAN sends the flag as ischecked with named day, hour and minutes fields; WAN sends
            // the same four values as value1 to value4.
            params.put("ischecked", enabled);
            params.put("day", day);
            params.put("hour", hour);
            params.put("minutes", minutes);
        } else {
            params.put("cmd", "SETAUTOLEAK");
            params.put("value1", enabled);
            params.put("value2", day);
            params.put("value3", hour);
            params.put("value4", minutes);
        }

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("自动漏电自检设置==" + response);

                // A null handler skips parsing and all feedback.
                if (handler != null) {
                    String message = AnalyticalTooles.analyticalCMD(response);
                    if (message == null) {
                        Message msg = new Message();
                        // Success posts 5 with the caller's index under "Type", so one handler can
                        // tell which setting was saved. Error text posts 7 and toasts it; a
                        // transport failure posts 6.
                        msg.what = 5;

                        Bundle bundle = new Bundle();
                        bundle.putInt("Type", index);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(7);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                if (handler != null) {
                    handler.sendEmptyMessage(6);
                }
            }

        });
    }

    /**
     * 获取漏电自检配置
     *
     * @param handler
     */
    public static void sendGetLeakDatas(final Handler handler) {
        // This is a GET with no parameters to GetURL.getLeakDataURL, which sendGetSSID also reads.
        String postCMDURL = GetURL.getLeakDataURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        client.get(postCMDURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("--漏电自检配置-----=" + response);

                // The body is parsed even when no handler was given.
                LeakData leakData = AnalyticalTooles.analyticalLeak(response);

                if (handler != null) {
                    Message message = new Message();
                    // Success posts 1 with the parsed LeakData, and a failure posts an empty 1.
                    // Receivers must check whether "LeakData" is present before using it.
                    message.what = 1;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("LeakData", leakData);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }

        });
    }

    /**
     * 设置模块和云平台的通讯协议
     *
     * @param type    协议类型
     * @param handler
     */
    public static void sendpostctrl(String type, final Handler handler) {
        // A fresh client is used, and the command is always sent under the upper-case CMD key with
        // no LAN/WAN branch.
        String postCMDURL = GetURL.getPostctrlURL();
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("CMD", "SetProtocol");
        params.put("type", type);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("---设置模块和云平台的通讯协议----response===>" + response);

                // equals is called on the parser's result, so analyticalResponse1 has to return a
                // non-null string here. "0" posts 9 and any other value posts 10.
                String result = AnalyticalTooles.analyticalResponse1(response);
                if (result.equals("0")) {
                    handler.sendEmptyMessage(9);
                } else {
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                // The failure path checks for a null handler; the success path above calls it
                // directly.
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
            }
        });
    }

    /**
     * 获取首页总电量
     *
     * @param handler
     */
    public static void sendElectricity(final Handler handler) {

        // Posts an empty parameter set to GetURL.getPowerURL.
        String postCMDURL = GetURL.getPowerURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                // A failure is only logged with its status code, and the handler receives nothing.
                L.i("-------statusCode=" + statusCode);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------获取电量数据===" + response);

                // An empty body is ignored, and so is a parse result with no verId or no data
                // points. In those cases the handler receives nothing.
                if (response.length() > 0) {
                    ElectricityData electricityData = AnalyticalTooles.analyticalElectricityData(response);

                    if (electricityData.getVerId() != null) {
                        // Any NullPointerException inside this block, for example from a null data
                        // list or a null handler, ends it quietly without a message.
                        try {
                            if (electricityData.getDatas().size() > 0) {
                                if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
                                    // The raw body is cached under baseSaveUrl/Cache/electricity_
                                    // followed by the device login id, and only when a device with
                                    // a login id is selected. The cache is written before the
                                    // message is posted.
                                    String url = StaticDatas.baseSaveUrl + "/Cache/electricity_" + StaticDatas.deviceData.getLoginId();
                                    Tooles.saveCacheFile(url, response);
                                }

                                Message msg = new Message();
                                // Message 5 carries the parsed data under "ElectricityData".
                                msg.what = 5;
                                Bundle b = new Bundle();
                                b.putSerializable("ElectricityData", electricityData);
                                msg.setData(b);
                                handler.sendMessage(msg);
                            }
                        } catch (NullPointerException e) {
                        }


                    }
                }
            }

        });
    }

    /**
     * 获取天气
     *
     * @param areaData
     * @param handler
     */
    public static void sendWeather(String areaData, final Handler handler) {
        // A null or empty area falls back to a fixed default city name.
        if (areaData == null || areaData.length() == 0) {
            areaData = "深圳";
        }
        String postCMDURL = GetURL.getWeatherURL();
        // A fresh client with circular redirects allowed is used, not Tooles.getHttpClient.
        AsyncHttpClient client = new AsyncHttpClient();
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);    //允许重定向

        RequestParams params = new RequestParams();
        // The request carries the current user id, the city name and a Content-Type form field.
        params.put("userId", StaticDatas.userId);
        params.put("cityName", areaData);
        params.put("Content-Type", "application/json");

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("天气==" + response);

                // Message 1 with a Parcelable WeatherData is posted only when parsing returns data
                // and a handler exists. Failures and unparsable bodies post nothing.
                WeatherData weatherData = AnalyticalTooles.analyticalWeatherData(response);
                if (weatherData != null) {
                    if (handler != null) {
                        Message message = new Message();
                        message.what = 1;

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("WeatherData", weatherData);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            }

        });
    }

    /**
     * 发送退出登陆
     */
    public static void sendLogout() {
        // Runs only after a login has stored StaticDatas.client. The logout is posted through that
        // same client instance.
        if (StaticDatas.client != null) {
            AsyncHttpClient client = StaticDatas.client;

            String postCMDURL = GetURL.getLogoutURL();
            System.out.println("-------url=" + postCMDURL);

            // Nothing is reported back, and no StaticDatas field is cleared here.
            client.post(postCMDURL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String response = "";
                    try {
                        response = new String(arg2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    System.out.println("-------退出登录：" + response);

                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                }

            });
        }
    }

    /**
     * 获取已选通道的每小时电量
     *
     * @param select
     * @param handler
     */
    public static void sendPowerHour(String[] select, final Handler handler) {
        // select must hold at least four entries, in the order channel, year, month, day.
        String postCMDURL = GetURL.getPowerHourURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        String channel = select[0];
        String year = select[1];
        String month = select[2];
        String day = select[3];

        // A one-digit month or day is zero-padded: month "3" and day "7" become "03" and "07",
        // while "12" is unchanged. A null value stays null.
        if (month != null && month.length() == 1) {
            month = "0" + month;
        }
        if (day != null && day.length() == 1) {
            day = "0" + day;
        }

        RequestParams params = new RequestParams();
        params.put("channel", channel);
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("--每小时电量-----=" + response);

                // A non-empty body posts 1 with the parsed chart under "Data". An empty body or a
                // failure posts an empty 1, so receivers must handle a message without data.
                if (response.length() > 0) {
                    MyChartData mData = AnalyticalTooles.analyticalPowerHour(response);

                    Message message = new Message();
                    message.what = 1;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Data", mData);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(1);
            }

        });
    }

    /**
     * 获取已选通道的每天电量
     *
     * @param select
     * @param handler
     */
    public static void sendPowerDay(String[] select, final Handler handler) {
        // select needs at least three entries, channel, year and month; only the month is padded,
        // since there is no day.
        String postCMDURL = GetURL.getPowerDayURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        String channel = select[0];
        String year = select[1];
        String month = select[2];

        if (month != null && month.length() == 1) {
            month = "0" + month;
        }

        RequestParams params = new RequestParams();
        params.put("channel", channel);
        params.put("year", year);
        params.put("month", month);
        L.i("每天电量参数==>" + params);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("---每天的电量----=" + response);

                // This is the per-day variant, which uses code 2 for data, an empty body and
                // failure alike.
                if (response.length() > 0) {
                    MyChartData mData = AnalyticalTooles.analyticalPowerDay(response);

                    Message message = new Message();
                    message.what = 2;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Data", mData);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {

                handler.sendEmptyMessage(2);
            }

        });
    }

    /**
     * 获取已选通道的每小时电压
     *
     * @param select
     * @param handler
     */
    public static void sendVoltageHour(String[] select, final Handler handler) {
        // This is the same request shape and padding as sendPowerHour, against the voltage-hour
        // URL.
        String postCMDURL = GetURL.getVoltageHourURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        String channel = select[0];
        String year = select[1];
        String month = select[2];
        String day = select[3];

        if (month != null && month.length() == 1) {
            month = "0" + month;
        }
        if (day != null && day.length() == 1) {
            day = "0" + day;
        }

        RequestParams params = new RequestParams();
        params.put("channel", channel);
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // The body is parsed with analyticalVoltageHour, and every outcome posts 1, with
                // data only for a non-empty body.
                if (response.length() > 0) {
                    MyChartData mData = AnalyticalTooles.analyticalVoltageHour(response);

                    Message message = new Message();
                    message.what = 1;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Data", mData);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(1);
            }

        });
    }

    /**
     * 获取已选通道的每天电压
     *
     * @param select
     * @param handler
     */
    public static void sendVoltageDay(String[] select, final Handler handler) {
        // Same request shape as sendPowerDay, against the voltage-day URL.
        String postCMDURL = GetURL.getVoltageDayURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        String channel = select[0];
        String year = select[1];
        String month = select[2];

        if (month != null && month.length() == 1) {
            month = "0" + month;
        }

        RequestParams params = new RequestParams();
        params.put("channel", channel);
        params.put("year", year);
        params.put("month", month);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // Every outcome posts 2, with parsed data only for a non-empty body.
                if (response.length() > 0) {
                    MyChartData mData = AnalyticalTooles.analyticalVoltageDay(response);

                    Message message = new Message();
                    message.what = 2;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Data", mData);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });
    }

    /**
     * 社区账号登录
     *
     * @param account
     * @param pwd
     * @param handler
     * @param context
     */
    public static void sendAccountLogin(String account, String pwd, final Handler handler, final Context context) {
        // A new client on ports 80 and 443 is created for each attempt. It is final so the
        // callback can store it on success.
        String postCMDURL = GetURL.getAccountLoginURL();
        final AsyncHttpClient client = new AsyncHttpClient(80, 443);

        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("password", pwd);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                if (response.length() > 0) {
                    // analyticalAccountLogin returns null on success, and is expected to fill
                    // StaticDatas.accountData.
                    String message = AnalyticalTooles.analyticalAccountLogin(response);
                    // Success needs both a null message and stored accountData. The client is then
                    // kept in StaticDatas.accountClient, which every community request below
                    // requires.
                    if (message == null && StaticDatas.accountData != null) {
                        StaticDatas.accountClient = client;
                        handler.sendEmptyMessage(1);
                    } else {
                        // A rejection posts 3 and toasts only when a context was given; with a
                        // null context nothing is posted at all.
                        if (context != null) {
                            handler.sendEmptyMessage(3);
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // An empty body posts 2, the same as a transport failure.
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });
    }

    /**
     * 获取告警
     *
     * @param page
     * @param handler
     */
    public static void sendUptownAlarms(final int page, final Handler handler) {
        // Does nothing, and posts nothing, until sendAccountLogin has stored both accountClient
        // and accountData.
        if (StaticDatas.accountClient != null && StaticDatas.accountData != null) {
            String postCMDURL = GetURL.getUptownAlarmsURL();
            AsyncHttpClient client = StaticDatas.accountClient;

            RequestParams params = new RequestParams();
            params.put("projectCode", StaticDatas.accountData.getProjectCode());
            // Pages are fixed at 20 rows, and page is sent as text.
            params.put("rows", "20");
            params.put("page", page + "");

            client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String response = "";
                    try {
                        response = new String(arg2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // A non-empty body posts 1 with the parsed alarms under "Data"; an empty body
                    // or a failure posts 2.
                    if (response.length() > 0) {
                        UptownAlarmData uptownAlarmData = AnalyticalTooles.analyticalUptownAlarms(response);

                        Message message = new Message();
                        message.what = 1;

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Data", uptownAlarmData);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                    handler.sendEmptyMessage(2);
                }

            });

        }
    }

    /**
     * 获取告警
     *
     * @param page
     * @param select
     * @param handler
     */
    public static void sendUptownMonthAlarms(final int page, String[] select, final Handler handler) {
        // Needs the same stored login as sendUptownAlarms; select supplies build, year and month
        // in that order.
        if (StaticDatas.accountClient != null && StaticDatas.accountData != null) {
            String build = select[0];
            String year = select[1];
            String month = select[2];

            // The month is zero-padded as in the per-channel chart requests.
            if (month != null && month.length() == 1) {
                month = "0" + month;
            }

            String postCMDURL = GetURL.getUptownMonthAlarmsURL();
            AsyncHttpClient client = StaticDatas.accountClient;

            RequestParams params = new RequestParams();
            params.put("projectCode", StaticDatas.accountData.getProjectCode());
            params.put("rows", "20");
            params.put("page", page + "");

            params.put("build", build);
            params.put("year", year);
            params.put("month", month);

            client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String response = "";
                    try {
                        response = new String(arg2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // This monthly variant uses 3 for data and 4 for an empty body or a failure.
                    if (response.length() > 0) {
                        UptownAlarmData uptownAlarmData = AnalyticalTooles.analyticalUptownMonthAlarms(response);

                        Message message = new Message();

                        message.what = 3;

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Data", uptownAlarmData);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                    handler.sendEmptyMessage(4);
                }

            });

        }
    }

    /**
     * 获取社区电压每小时数据
     *
     * @param handler
     */
    public static void sendUptownHoursOfDayVoltage(final Handler handler) {
        // Sends only the project code of the logged-in account.
        if (StaticDatas.accountClient != null && StaticDatas.accountData != null) {
            String postCMDURL = GetURL.getUptownHoursOfDayVoltageURL();
            AsyncHttpClient client = StaticDatas.accountClient;

            RequestParams params = new RequestParams();
            params.put("projectCode", StaticDatas.accountData.getProjectCode());

            client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                    // A failure posts an empty 1, the same code as data, so receivers must check
                    // for "Data".
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String response = "";
                    try {
                        response = new String(arg2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (response.length() > 0) {
                        // Reuses the per-channel voltage-hour parser for the community response.
                        MyChartData myChartData = AnalyticalTooles.analyticalVoltageHour(response);

                        Message message = new Message();
                        message.what = 1;

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Data", myChartData);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }

            });
        }
    }

    /**
     * 获取社区电压每天数据
     *
     * @param select
     * @param handler
     */
    public static void sendUptownDaysOfMonthVoltage(String[] select, final Handler handler) {
        // select supplies build, year and month, and the month is zero-padded.
        if (StaticDatas.accountClient != null && StaticDatas.accountData != null) {
            String build = select[0];
            String year = select[1];
            String month = select[2];

            if (month != null && month.length() == 1) {
                month = "0" + month;
            }

            String postCMDURL = GetURL.getUptownDaysOfMonthVoltageURL();
            AsyncHttpClient client = StaticDatas.accountClient;

            RequestParams params = new RequestParams();
            params.put("projectCode", StaticDatas.accountData.getProjectCode());
            params.put("build", build);
            params.put("year", year);
            params.put("month", month);

            client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                    // A failure posts an empty 2, matching the data code.
                    handler.sendEmptyMessage(2);
                }


                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String response = "";
                    try {
                        response = new String(arg2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (response.length() > 0) {
                        MyChartData myChartData = AnalyticalTooles.analyticalVoltageDay(response);

                        Message message = new Message();
                        message.what = 2;

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Data", myChartData);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

            });
        }
    }

    /**
     * 获取社区每小时用电
     *
     * @param select
     * @param handler
     */
    public static void sendUptownHoursOfDayPower(String[] select, final Handler handler) {
        // select supplies build, year, month and day; month and day are zero-padded below.
        if (StaticDatas.accountClient != null && StaticDatas.accountData != null) {
            String build = select[0];
            String year = select[1];
            String month = select[2];
            String day = select[3];

            if (month != null && month.length() == 1) {
                month = "0" + month;
            }

            if (day != null && day.length() == 1) {
                day = "0" + day;
            }

            String postCMDURL = GetURL.getUptownHoursOfDayPowerURL();
            AsyncHttpClient client = StaticDatas.accountClient;

            RequestParams params = new RequestParams();
            params.put("projectCode", StaticDatas.accountData.getProjectCode());
            params.put("build", build);
            params.put("year", year);
            params.put("month", month);
            params.put("day", day);

            client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                    handler.sendEmptyMessage(1);
                }


                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String response = "";
                    try {
                        response = new String(arg2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (response.length() > 0) {
                        // Parsed with the per-channel power-hour parser, and every outcome posts
                        // 1.
                        MyChartData myChartData = AnalyticalTooles.analyticalPowerHour(response);

                        Message message = new Message();
                        message.what = 1;

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Data", myChartData);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }

            });
        }
    }

    /**
     * 获取报警提醒配置
     *
     * @param context 上下文
     * @param handler 消息通道
     */
    public static void sendAlarmConfigList(final Context context, final Handler handler) {
        // Requests the alarm reminder settings for the current user id.
        String postCMDURL = GetURL.getAlarmConfigList();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);
        params.put("Content-Type", "application/json");

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                AlarmData data;
                // A non-empty body is saved with Tooles.saveAlarmDatas before parsing, so the last
                // good copy is kept. An empty body falls back to the saved copy from
                // Tooles.getAlarmDatas.
                if (response.length() > 0) {
                    Tooles.saveAlarmDatas(response, context);
                    data = AnalyticalTooles.analyticalAlarmConfigList(response, context);
                } else {
                    String str = Tooles.getAlarmDatas(context);
                    data = AnalyticalTooles.analyticalAlarmConfigList(str, context);
                }

                Message message = new Message();
                // Message 33 is posted for fresh and cached data alike.
                message.what = 33;

                Bundle bundle = new Bundle();
                bundle.putSerializable("Data", data);
                message.setData(bundle);

                // The message is built before the null check but only sent when a handler exists.
                if (handler != null) {
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                // A transport failure also parses the saved copy, so the handler receives 33 in
                // every case.
                String str = Tooles.getAlarmDatas(context);
                AlarmData data = AnalyticalTooles.analyticalAlarmConfigList(str, context);

                Message message = new Message();
                message.what = 33;

                Bundle bundle = new Bundle();
                bundle.putSerializable("Data", data);
                message.setData(bundle);

                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

        });
    }

    /**
     * 设置报警提醒
     *
     * @param typeNumber 类型
     * @param status     状态
     * @param handler    消息通道
     */
    public static void sendSetAlarmConfig(String typeNumber, final int status, final Handler handler) {
        // status is put as an int; typeNumber selects which reminder it applies to.
        String postCMDURL = GetURL.getSetAlarmConfig();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);
        params.put("typeNumber", typeNumber);
        params.put("status", status);
        params.put("Content-Type", "application/json");

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------设置报警提醒=" + response);
                // This uses analyticalResponse rather than analyticalCMD. A null result posts 2;
                // anything else, or a transport failure, posts 3.
                String message = AnalyticalTooles.analyticalResponse(response);
                if (message == null) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(3);
            }

        });
    }

    /**
     * 发送短信验证码
     *
     * @param phone   手机号
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendIdentify(String phone, final Handler handler, final Context context) {
        // A new client on ports 80 and 443 is made for each code request.
        String postCMDURL = GetURL.getIdentifyURL();
        final AsyncHttpClient client = new AsyncHttpClient(80, 443);


        RequestParams params = new RequestParams();
        params.put("param", phone);

        L.i("参数：" + params);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------短信验证码：" + response);

                // A null result means the code was sent.
                String result = AnalyticalTooles.analyticalResponse(response);
                if (result == null) {
                    // The same client is kept in StaticDatas.codeClient. sendRegUser and
                    // sendRegAfterUser post through it when present, so the code request and the
                    // registration use one client instance.
                    StaticDatas.codeClient = client;
                    handler.sendEmptyMessage(2);
                    Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    // Both a rejection and a transport failure post 33 with a toast.
                    handler.sendEmptyMessage(33);
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(33);
                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 账号注册
     *
     * @param datas   注册个人信息账号、密码、验证码
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendRegUser(String[] datas, final Handler handler, final Context context) {
        // datas needs at least three entries, in the order phone, password, code.
        String phone = datas[0];
        String password = datas[1];
        String identify = datas[2];

        // The password is passed through RSAUtils.getEncryptPublicKey1, and only that result is
        // posted.
        password = RSAUtils.getEncryptPublicKey1(password);
        String postCMDURL = GetURL.getRegUserURL();

        AsyncHttpClient client;
        // Reuses the client stored by sendIdentify when there is one, otherwise a new default
        // client.
        if (StaticDatas.codeClient != null) {
            client = StaticDatas.codeClient;
        } else {
            client = new AsyncHttpClient();
        }

        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", identify);
        L.i("-------账号注册：" + params);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------账号注册：" + response);

                UserPersonal data = AnalyticalTooles.analyticalUserPersonal(response);
                // Success is a parsed UserPersonal whose code is "0".
                if (data != null && data.getCode().equals("0")) {
                    // When the parsed record is flagged as canceling, 6 is posted with it under
                    // "Data". codeClient and userId are left unchanged, so a follow-up call can
                    // still use them.
                    if (data.isCanceling()) {
                        Message message = new Message();
                        message.what = 6;

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Data", data);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        // A normal registration clears codeClient, stores the new user id in
                        // StaticDatas.userId, posts 4 and toasts.
                        StaticDatas.codeClient = null;
                        L.i("getUserId：：" + data.getUserId());
                        StaticDatas.userId = data.getUserId();
                        handler.sendEmptyMessage(4);
                        Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    handler.sendEmptyMessage(5);
                    // Any other result posts 5 and toasts the server message, or a generic failure
                    // text when parsing returned null.
                    Toast.makeText(context, data == null ? "注册失败" : data.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(5);
                Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 账号重新注册
     *
     * @param phone    手机号
     * @param password 密码
     * @param handler  消息通道
     * @param context  上下文
     */
    public static void sendRegAfterUser(String phone, String password, final Handler handler, final Context context) {
        // Same password handling and client choice as sendRegUser, but no verification code is
        // sent.
        password = RSAUtils.getEncryptPublicKey1(password);
        String postCMDURL = GetURL.getRegAfterUserURL();

        AsyncHttpClient client;
        if (StaticDatas.codeClient != null) {
            client = StaticDatas.codeClient;
        } else {
            client = new AsyncHttpClient();
        }

        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", password);
        L.i("-------重新注册参数url：" + postCMDURL);
        L.i("-------重新注册参数：" + params);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------重新注册：" + response);

                // Here analyticalUserLogin decides success and receives the context. A null result
                // clears codeClient and posts 4; otherwise 5 is posted with the returned text.
                String message = AnalyticalTooles.analyticalUserLogin(response, context);
                if (message == null) {
                    StaticDatas.codeClient = null;
                    handler.sendEmptyMessage(4);
                    Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                } else {
                    handler.sendEmptyMessage(5);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(5);
                Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 找回密码
     *
     * @param datas   手机号，密码，验证码
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendPwdChg(String[] datas, final Handler handler, final Context context) {
        // datas needs at least three entries, phone, password and code. The password is passed
        // through RSAUtils as in registration.
        String phone = datas[0];
        String password = datas[1];
        String identify = datas[2];

        password = RSAUtils.getEncryptPublicKey1(password);
        String postCMDURL = GetURL.getPwdChgURL();
        // Always a new client. It does not reuse codeClient, although success below still clears
        // it.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);

        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", identify);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("------忘记密码：" + response);
                System.out.println("-------------忘记密码：" + response);
                // A null result posts 4 without a toast; otherwise 5 is posted with the returned
                // text.
                String message = AnalyticalTooles.analyticalUserLogin(response, context);
                if (message == null) {
                    StaticDatas.codeClient = null;
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(5);
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 账号登录
     *
     * @param datas   手机号，密码
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendUserLogin(final String[] datas, final Handler handler, final Context context) {
        // A missing phone or password defaults to an empty string, so a short or empty array still
        // sends a request.
        String phone = "";
        if (datas.length > 0) {
            phone = datas[0];
        }
        String password = "";
        if (datas.length > 1) {
            password = datas[1];
        }
        // Only the value returned by RSAUtils is posted as the password.
        password = RSAUtils.getEncryptPublicKey1(password);

        String postCMDURL = GetURL.getUserLoginURL();
        // A new client on ports 80 and 443 per attempt; it is final so the callback can store it.
        final AsyncHttpClient client = new AsyncHttpClient(80, 443);

        // Circular redirects are allowed on this client, and it keeps that setting once stored
        // below.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);    //允许重定向
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", password);

        L.i("url===>" + postCMDURL);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------账号登录：" + response);
                System.out.println("-------------账号登录：" + response);
                UserPersonal data = AnalyticalTooles.analyticalUserPersonal(response);
                // On code "0" the client becomes both StaticDatas.client and
                // StaticDatas.mobileClient, and loginType is set to 1. sendSmsCodeSend and
                // sendSmsCodeVerify then post through mobileClient.
                if (data != null && data.getCode().equals("0")) {
                    StaticDatas.client = client;
                    StaticDatas.mobileClient = client;
                    StaticDatas.loginType = 1;

                    // The array itself is stored, not a copy, so later changes by the caller show
                    // up in loginValues.
                    StaticDatas.loginValues = datas;
                }

                // Every HTTP success posts 3 carrying whatever was parsed, including null or a
                // rejection. A transport failure posts an empty 3, so receivers must inspect
                // "Data" and its code.
                Message message = new Message();
                message.what = 3;

                Bundle bundle = new Bundle();
                bundle.putSerializable("Data", data);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(3);
            }

        });
    }

    /**
     * 撤回账号注销
     *
     * @param userId  用户id
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendUserRecallCancel(String userId, final Handler handler, final Context context) {
        // Sends the given user id, which may differ from StaticDatas.userId.
        String postCMDURL = GetURL.getUserRecallCancelURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------撤回账号注销：" + response);
                UserPersonal data = AnalyticalTooles.analyticalUserPersonal(response);

                // Code "0" posts 2. Any other result clears StaticDatas.userId to empty and posts
                // 4, while a transport failure posts 4 and leaves the id alone.
                if (data != null && data.getCode().equals("0")) {
                    handler.sendEmptyMessage(2);
                } else {
                    StaticDatas.userId = "";
                    handler.sendEmptyMessage(4);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(4);
            }

        });

    }

    /**
     * 撤回账号注销并重新注册
     *
     * @param userId  用户id
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendUserRecallCancelForRegister(String userId, final Handler handler, final Context context) {
        // The same request as sendUserRecallCancel, used from the registration path.
        String postCMDURL = GetURL.getUserRecallCancelURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", userId);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------撤回账号注销：" + response);
                UserPersonal data = AnalyticalTooles.analyticalUserPersonal(response);

                // Success posts 22 instead of 2; the failure handling is the same.
                if (data != null && data.getCode().equals("0")) {
                    handler.sendEmptyMessage(22);
                } else {
                    StaticDatas.userId = "";
                    handler.sendEmptyMessage(4);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(4);
            }

        });

    }

    /**
     * 账号注销
     *
     * @param handler 消息通道
     */
    public static void sendUserCancel(final Handler handler) {
        // Cancels the account in StaticDatas.userId.
        String postCMDURL = GetURL.getUserCancelURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);

        L.i("url==》" + postCMDURL);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------撤回账号注销：" + response);
                UserPersonal data = AnalyticalTooles.analyticalUserPersonal(response);

                // Both results are delayed three seconds: 66 on code "0" and 77 otherwise. A
                // transport failure posts 77 at once.
                if (data != null && data.getCode().equals("0")) {
                    handler.sendEmptyMessageDelayed(66, 3000);
                } else {
                    handler.sendEmptyMessageDelayed(77, 3000);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(77);
            }

        });

    }

    /**
     * 第三方帐号登陆
     *
     * @param datas   第三方登录（type，id，nickName，icon，unionId）
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendThirdPartyLogin(final String[] datas, final Handler handler, final Context context) {
        // Values are read by position, in the order type, id, nickName, icon URL, unionId; absent
        // entries become empty strings.
        String type = "";
        if (datas.length > 0) {
            type = datas[0];
        }
        String id = "";
        if (datas.length > 1) {
            id = datas[1];
        }
        String nickName = "";
        if (datas.length > 2) {
            nickName = datas[2];
        }
        String iconUrl = "";
        if (datas.length > 3) {
            iconUrl = datas[3];
        }

        String unionId = "";
        if (datas.length > 4) {
            unionId = datas[4];
        }

        String postCMDURL = GetURL.getThirdPartyLoginURL();
        // A new client with circular redirects allowed, like sendUserLogin.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);    //允许重定向

        RequestParams params = new RequestParams();
        params.put("platformType", type);
        params.put("uid", id);
        params.put("nickName", nickName);
        params.put("iconUrl", iconUrl);
        // unionId is sent only when non-empty.
        if (unionId != null && unionId.length() > 0) {
            params.put("unionId", unionId);
        }

        L.i("登录接口==" + params);

        // type and unionId are reassigned above, so they are not effectively final; these final
        // copies let the anonymous callback read them.
        final String platformType = type;
        final String unionId1 = unionId;

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------第三方平台账号登录：" + response);
                // For platform type "2" the unionId is saved with the context on every HTTP
                // success. This happens before the response is checked, and even when unionId is
                // empty.
                if (platformType.equals("2")) {
                    if (context != null) {
                        Tooles.saveUnionId(unionId1, context);
                    }
                }
                UserPersonal data = AnalyticalTooles.analyticalUserPersonal(response);
                // Success stores the client as in sendUserLogin but sets loginType to 2; the raw
                // datas array is kept by reference.
                if (data != null && data.getCode().equals("0")) {
                    StaticDatas.client = client;
                    StaticDatas.mobileClient = client;
                    StaticDatas.loginType = 2;

                    StaticDatas.loginValues = datas;
                }
                // As in sendUserLogin, every HTTP success posts 3 with the parsed data, possibly
                // null, and a failure posts an empty 3.
                Message message = new Message();
                message.what = 3;

                Bundle bundle = new Bundle();
                bundle.putSerializable("Data", data);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(3);
            }

        });
    }

    /**
     * 用户信息接口
     *
     * @param handler 消息通道
     */
    public static void sendUserInfo(final Handler handler) {
        // Requests the profile for StaticDatas.userId.
        String postCMDURL = GetURL.getUserInfoURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------用户信息：" + response);
                System.out.println("---------用户信息：" + response);

                UserData data = AnalyticalTooles.analyticalUserInfo(response);
                // A parsed profile posts 8 and then caches the raw body under
                // baseSaveUrl/Cache/userinfo_ followed by the user id. A null parse result and
                // failures post and cache nothing.
                if (data != null) {
                    Message message = new Message();
                    message.what = 8;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Data", data);
                    message.setData(bundle);
                    handler.sendMessage(message);

                    String url = StaticDatas.baseSaveUrl + "/Cache/userinfo_" + StaticDatas.userId;
                    Tooles.saveCacheFile(url, response);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }

        });
    }

    /**
     * 修改用户信息
     *
     * @param flag    1用户昵称 2姓名 3地区 4电话
     * @param value   值
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendModifyUserInfo(int flag, String value, final Handler handler, final Context context) {
        // flag picks the field name: 1 nickName, 2 userName, 3 address, 4 telephone. Any other
        // flag leaves the name empty, and the value is put under that empty key.
        String parameter = "";
        if (flag == 1) {
            parameter = "nickName";
        } else if (flag == 2) {
            parameter = "userName";
        } else if (flag == 3) {
            parameter = "address";
        } else if (flag == 4) {
            parameter = "telephone";
        }

        String postCMDURL = GetURL.getModifyUserInfoURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);
        params.put(parameter, value);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // A null result posts 1 and toasts "saved"; otherwise 2 is posted with the server
                // text.
                String message = AnalyticalTooles.analyticalResponse(response);
                if (message == null) {
                    handler.sendEmptyMessage(1);
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    handler.sendEmptyMessage(2);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 上传用户头像
     *
     * @param path    图片路径
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendUploadIcon(String path, final Handler handler, final Context context) {
        // A missing or zero-length file is rejected before any network work, with 2 and a toast.
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            handler.sendEmptyMessage(2);
            Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Putting a File into RequestParams declares FileNotFoundException. That and anything else
        // thrown while building the request end in the catch below with 2 and a toast.
        try {
            String postCMDURL = GetURL.getUploadIconURL();
            AsyncHttpClient client = Tooles.getHttpClient();

            RequestParams params = new RequestParams();
            params.put("userId", StaticDatas.userId);
            // A separate form field named name carries the text "imgFile", the same as the file
            // part's key.
            params.put("name", "imgFile");

            // The file name is the text after the last '/', so "/a/b/c.png" gives "c.png". A path
            // with no '/' gives index -1 and the whole path is kept.
            int index = path.lastIndexOf("/");
            String fileName = path.substring(index + 1);
            // The file goes as a multipart part named imgFile with a fixed image/png type,
            // whatever the real format.
            params.put("imgFile", file, "image/png", fileName);

            L.i("url：" + postCMDURL);
            L.i("fileName：" + fileName + "\n getPath：" + file.getPath() + "\n---" + params);

            client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String response = "";
                    try {
                        response = new String(arg2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    L.i("-------上传用户头像：" + response);

                    // A null result posts 1 and toasts success; otherwise 2 is posted with the
                    // server text.
                    String message = AnalyticalTooles.analyticalResponse(response);
                    if (message == null) {
                        handler.sendEmptyMessage(1);
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        handler.sendEmptyMessage(2);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                    handler.sendEmptyMessage(2);
                    Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                }

            });
        } catch (Exception ex) {
            handler.sendEmptyMessage(2);
            Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 用户已添加的电箱设备列表
     *
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendUserDevices(final Handler handler, final Context context) {
        // Lists the devices bound to StaticDatas.userId.
        String postCMDURL = GetURL.getUserDevicesURL();

        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            // The library calls onFinish after success or failure, so 1 always marks the end of
            // the request. The list itself is not in the message.
            @Override
            public void onFinish() {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";

                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------用户已添加的电箱设备列表：" + response);

                // The parser receives the context along with the body.
                List<DeviceData> deviceDatas = AnalyticalTooles.analyticalUserDevices(response, context);
                // When parsing returns a list, the raw body is cached under
                // baseSaveUrl/Cache/userdevices_ followed by the user id.
                if (deviceDatas != null) {
                    deviceDatas.clear();

                    String url = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
                    Tooles.saveCacheFile(url, response);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }

        });
    }

    /**
     * 用户已添加的电箱设备列表
     *
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendUserDevicesForRegister(final Handler handler, final Context context) {
        // Same request and caching as sendUserDevices, for the registration flow.
        String postCMDURL = GetURL.getUserDevicesURL();

        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                // The end-of-request code is 4 here instead of 1.
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";

                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------用户已添加的电箱设备列表：" + response);

                List<DeviceData> deviceDatas = AnalyticalTooles.analyticalUserDevices(response, context);
                if (deviceDatas != null) {
                    deviceDatas.clear();

                    String url = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
                    Tooles.saveCacheFile(url, response);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }

        });
    }

    /**
     * 上传扫码分享用户已添加的电箱设备列表接口
     *
     * @param shareAccount     分享账号
     * @param deviceMacStrings mac地址
     * @param handler          消息通道
     * @param context          上下文
     */
    public static void sendSaveDeviceShare(String shareAccount, String deviceMacStrings, final Handler handler, final Context context) {
        // Copies the shared devices: fromUid is the sharing account and fromMacs the device macs,
        // both sent as the caller gives them.
        String postCMDURL = GetURL.getSaveDeviceShare();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);
        params.put("fromUid", shareAccount);
        params.put("fromMacs", deviceMacStrings);
        params.put("Content-Type", "application/json");

        L.i("url===>" + postCMDURL);
        L.i("params===>" + params);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------上传扫码分享用户已添加的电箱设备列表接口：" + response);
                // A null result posts 3; error text posts 4 with a toast, and a transport failure
                // toasts "sync failed" and posts 4.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                Toast.makeText(context, "同步失败!", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(4);
            }

        });
    }

    /**
     * 扫一扫，用户已添加的电箱设备列表
     *
     * @param loginID     登陆id
     * @param deviceDatas 存放已添加的电箱设备列表
     * @param handler     消息通道
     */
    public static void sendQrCodeUserDevices(String loginID, final List<DeviceData> deviceDatas, final Handler handler) {
        // Sends loginID, not StaticDatas.userId, as the userId parameter.
        String postCMDURL = GetURL.getUserDevicesURL();

        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", loginID);

        L.i("params===>" + params);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------扫一扫 用户已添加的电箱设备列表：" + response);

                // The parser fills the caller's list in place, and 1 follows on every HTTP
                // success. The list should be read only after 1 arrives; a failure posts 2 and
                // leaves the list alone.
                AnalyticalTooles.analyticalQrCodeUserDevices(response, deviceDatas);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });
    }

    /**
     * 添加电箱设备
     *
     * @param mData   添加的设备信息
     * @param handler 消息通道
     */
    public static void sendAddDevice(final DeviceData mData, final Handler handler) {
        // getLoginId must be non-null; the mac is upper-cased and has every space removed.
        String mac = mData.getLoginId().toUpperCase().replace(" ", "");
        String password = mData.getPasswork();
        String name = mData.getName();
        String city = mData.getCity();

        // The password must be non-null, since replace is called on it; spaces anywhere are
        // removed.
        password = password.replace(" ", "");
        // Name and city lose all spaces, and null values become empty strings so both fields are
        // always sent.
        if (name != null) {
            name = name.replace(" ", "");
        }
        if (city != null) {
            city = city.replace(" ", "");
        }

        if (name == null) {
            name = "";
        }
        if (city == null) {
            city = "";
        }

        // The request carries userId, mac, password, name, city and a Content-Type form field.
        String postCMDURL = GetURL.getAddDeviceURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);
        params.put("mac", mac);
        params.put("password", password);
        params.put("name", name);
        params.put("city", city);
        params.put("Content-Type", "application/json");

        // 日志中不输出密码
        L.i("params====>mac=" + mac + "&name=" + name + "&city=" + city);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // A null result posts 9 with the normalized mac under "mac", in upper-case form
                // without spaces. Any other text, or a transport failure, posts 10.
                String message = AnalyticalTooles.analyticalResponse(response);
                if (message == null) {
                    Message msg = new Message();
                    msg.what = 9;

                    Bundle bundle = new Bundle();
                    bundle.putString("mac", mac);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(10);
            }

        });
    }


    /**
     * 场景智能编排
     *
     * @param scenes  存放所有场景信息列表
     * @param handler 消息通道
     */
    public static void sendCombineScene(final List<CombineScenData> scenes, final Handler handler) {
        // Lists the scenes for the current user and the selected device.
        String postCMDURL = GetURL.getCombineScene();
        AsyncHttpClient client = Tooles.getHttpClient();

        // With no selected device, or no login id on it, the mac is sent as an empty string.
        String mac = "";
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            mac = StaticDatas.deviceData.getLoginId();
        }

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);
        params.put("mac", mac);
        params.put("Content-Type", "application/json");

        L.i("url=====>" + postCMDURL);
        L.i("场景智能编排----params===>" + params);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------获取场景智能编排信息列表：" + response);

                // The parser fills the caller's list in place, and 1 is posted after every HTTP
                // success; a failure posts 2.
                AnalyticalTooles.analyticalCombineScene(scenes, response);
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 获取场景智能编排信息
     *
     * @param mac     当前已连接设备的mac地址
     * @param sceneId 场景ID
     * @param handler 消息通道
     */
    public static void sendCombineSceneDetail(String mac, String sceneId, final Handler handler) {
        String postCMDURL = GetURL.getCombineSceneDetail();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);
        params.put("sceneId", sceneId);
        params.put("mac", mac);
        params.put("Content-Type", "application/json");

        L.i("场景智能编排===>" + params);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------获取场景智能编排信息：" + response);

                // A parsed detail posts 1 with it under "Data"; a null parse result or a failure
                // posts 2.
                CombineScenDetailData combineScenDetailData = AnalyticalTooles.analyticalCombineSceneDetail(response);
                if (combineScenDetailData != null) {
                    Message message = new Message();
                    message.what = 1;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Data", combineScenDetailData);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(2);
                }


            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });
    }

    /**
     * 添加场景智能编排数据
     *
     * @param context 上下文
     * @param params  修改参数
     * @param handler 消息通道
     */
    public static void sendCombineSave(final Context context, RequestParams params, final Handler handler) {
        // The caller builds the whole parameter set; this method only posts it to the save URL.
        String postCMDURL = GetURL.getCombineSave();
        AsyncHttpClient client = Tooles.getHttpClient();

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------添加场景智能编排数据：" + response);

                // With a null handler, the success path does nothing at all.
                if (handler != null) {
                    // A null result posts 1. Otherwise the server text is toasted and 2 posted; a
                    // transport failure posts 2 without a toast.
                    String message = AnalyticalTooles.analyticalResponse(response);
                    if (message == null) {
                        handler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(2);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });
    }

    /**
     * 删除场景智能编排数据
     *
     * @param mac     连接设备的mac
     * @param sceneId 场景ID
     * @param handler 消息通道
     */
    public static void sendCombineDelete(String mac, String sceneId, final Handler handler) {
        // The scene is identified by user, scene id and device mac.
        String postCMDURL = GetURL.getCombineDelete();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);
        params.put("sceneId", sceneId);
        params.put("mac", mac);
        params.put("Content-Type", "application/json");

        L.i("url====>" + postCMDURL);
        L.i("删除场景智能编排----params===>" + params);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------删除场景智能编排数据：" + response);
                // A null result posts 3; other text or a transport failure posts 4.
                String message = AnalyticalTooles.analyticalResponse(response);
                if (message == null) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(4);
            }

        });
    }

    /**
     * 检查最新版本
     *
     * @param code    当前版本号
     * @param handler 消息通道
     */
    public static void sendAppVersion(int code, final Handler handler) {
        // Sends a fixed application name and the caller's version code.
        String postCMDURL = GetURL.getAppVersion();

        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        RequestParams params = new RequestParams();
        params.put("appName", "com.quarivel.activity");
        params.put("appVersion", code);
        params.put("Content-Type", "application/json");

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------检查最新版本：" + response);
                // A parsed result is posted as 20 with the AppVersionData in Message.obj, not in a
                // Bundle. A null result or a failure posts 21.
                AppVersionData mData = AnalyticalTooles.analyticalAppVersion(response);
                if (mData == null) {
                    handler.sendEmptyMessage(21);
                } else {
                    Message message = new Message();
                    message.obj = mData;
                    message.what = 20;

                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(21);
            }

        });
    }

    /**
     * 修改电箱设备信息
     *
     * @param mData   电箱设备信息
     * @param handler 消息通道
     */
    public static void sendModDevice(DeviceData mData, final Handler handler) {
        // Unlike sendAddDevice, the mac is upper-cased but spaces are kept, and the password is
        // sent as it is. Only a null name or city is replaced, by an empty string.
        String mac = mData.getLoginId().toUpperCase();
        String password = mData.getPasswork();
        String name = mData.getName();
        String city = mData.getCity();

        if (name == null) {
            name = "";
        }
        if (city == null) {
            city = "";
        }

        String postCMDURL = GetURL.getModDeviceURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);
        params.put("mac", mac);
        params.put("password", password);
        params.put("name", name);
        params.put("city", city);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------修改已添加电箱设备：" + response);

                // A null result posts 5 and other text posts 6; a transport failure posts 55.
                // Nothing is posted when the handler is null.
                if (handler != null) {
                    String message = AnalyticalTooles.analyticalResponse(response);
                    if (message == null) {
                        handler.sendEmptyMessage(5);
                    } else {
                        handler.sendEmptyMessage(6);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                if (handler != null) {
                    handler.sendEmptyMessage(55);
                }

            }

        });
    }

    /**
     * 获取设备刷新接口
     *
     * @param handler 消息通道
     */
    public static void sendSWITCH_SCAN(final Handler handler) {
        // A fresh client on ports 80 and 443, and the command always uses the upper-case CMD key.
        String postCMDURL = GetURL.getSWITCH_SCANURL();
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        RequestParams params = new RequestParams();
        params.put("CMD", "SWITCH_SCAN");

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------获取设备刷新接口：" + response);
                if (handler != null) {
                    // equals is called on the result, which must be a string. "0" posts 5 and
                    // anything else 6; a failure is only logged.
                    String message = AnalyticalTooles.analyticalResponse1(response);
                    if (message.equals("0")) {
                        handler.sendEmptyMessage(5);
                    } else {
                        handler.sendEmptyMessage(6);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                L.i("onFailure");
            }

        });
    }

    /**
     * 删除已添加的电箱设备
     *
     * @param device  电箱设备信息
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendDelDevice(DeviceData device, final Handler handler, final Context context) {
        // The mac is upper-cased without removing spaces, and the stored password is sent with it.
        String mac = device.getLoginId().toUpperCase();
        String password = device.getPasswork();

        String postCMDURL = GetURL.getDeleteDeviceURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        params.put("userId", StaticDatas.userId);
        params.put("mac", mac);
        params.put("password", password);

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("-------删除已添加电箱设备：" + response);

                String message = AnalyticalTooles.analyticalResponse(response);
                // Besides a null result, a message containing "not registered" or "not added" is
                // also reported as 7. Any other text, or a transport failure, is 8.
                if (message == null || message.contains("未登记") || message.contains("未添加")) {
                    handler.sendEmptyMessage(7);
                } else {
                    handler.sendEmptyMessage(8);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(8);
            }

        });
    }


    /**
     * 设置控制状态
     *
     * @param channelData ChannelData对象
     * @param handler     消息通道
     */
    public static void sendControl(final ChannelData channelData, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        // Any control value other than 0 is sent as "1".
        String control = "1";
        if (channelData.getControl() == 0) {
            control = "0";
        }
        RequestParams params = new RequestParams();
        // LAN names the fields channel and control; WAN sends the same values in value1 and
        // value2.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "SETCONTROL");
            params.put("channel", channelData.getInfoId());
            params.put("control", control);
        } else {
            params.put("cmd", "SETCONTROL");
            params.put("value1", channelData.getInfoId());
            params.put("value2", control);
        }

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // A null result posts 1 with the same ChannelData object under "Data", so the
                // receiver gets back the channel it changed. Error text or a failure posts 2.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    Message message1 = new Message();
                    message1.what = 1;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Data", channelData);
                    message1.setData(bundle);
                    handler.sendMessage(message1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 漏电保护开关远程断电解锁接口
     *
     * @param flag        0为锁上，其他为解锁
     * @param mac         连接设备的mac
     * @param channelData ChannelData对象
     * @param handler     消息通道
     */
    public static void sendRemoteSwitchLock(int flag, String mac, final ChannelData channelData, final Handler handler) {
        // This command uses its own URL from GetURL.getRemoteSwitchLockURL.
        String postCMDURL = GetURL.getRemoteSwitchLockURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        // flag 0 sends lock "true", and every other flag sends "false".
        String lock = "false";
        if (flag == 0) {
            lock = "true";
        }

        RequestParams params = new RequestParams();
        // LAN names the field lock. WAN names it lockStatus and adds userId and a Content-Type
        // form field; both forms send the channel's info id as addr.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "REMOTE_SWITCH_LOCK");
            params.put("addr", channelData.getInfoId());
            params.put("lock", lock);
            params.put("mac", mac);
        } else {
            params.put("userId", StaticDatas.userId);
            params.put("cmd", "REMOTE_SWITCH_LOCK");
            params.put("mac", mac);
            params.put("addr", channelData.getInfoId());
            params.put("lockStatus", lock);
            params.put("Content-Type", "application/json");
        }

        L.i("线路分闸解锁参数==" + params);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("线路分闸解锁==" + response);
                // This uses analyticalResponse. A null result posts 1; other text posts 11 with it
                // under "Message"; a transport failure posts 2.
                String message = AnalyticalTooles.analyticalResponse(response);
                if (message == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    Message msg = new Message();
                    msg.what = 11;

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", message);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 设置是否可见
     *
     * @param channelData ChannelData对象
     * @param handler     消息通道
     */
    public static void sendVisibility(final ChannelData channelData, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        // Any visibility value other than 0 is sent as "1".
        String visibility = "1";
        if (channelData.getVisibility() == 0) {
            visibility = "0";
        }

        RequestParams params = new RequestParams();
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "SETVISIBILITY");
            params.put("channel", channelData.getInfoId());
            params.put("visibility", visibility);
        } else {
            params.put("cmd", "SETVISIBILITY");
            params.put("value1", channelData.getInfoId());
            params.put("value2", visibility);
        }

        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // Handled the same way as sendControl: 1 returns the channel under "Data", and 2
                // means failure.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    Message message1 = new Message();
                    message1.what = 1;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Data", channelData);
                    message1.setData(bundle);
                    handler.sendMessage(message1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 设置自动关闭启用
     *
     * @param channelData ChannelData对象
     * @param handler     消息通道
     */
    public static void sendAutoClose(final ChannelData channelData, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        // Any autoClose value other than 0 is sent as "1".
        String autoClose = "1";
        if (channelData.getAutoClose() == 0) {
            autoClose = "0";
        }

        RequestParams params = new RequestParams();
        // Both forms send the channel and flag as value1 and value2; only the case of the command
        // key differs.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "SETAUTOCLOSE");
            params.put("value1", channelData.getInfoId());
            params.put("value2", autoClose);
        } else {
            params.put("cmd", "SETAUTOCLOSE");
            params.put("value1", channelData.getInfoId());
            params.put("value2", autoClose);
        }

        L.i("params===>" + params);
        L.i("url===>" + postCMDURL);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("设置开关断电启用分闸保护===>" + response);
                // Handled the same way as sendControl.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    Message message1 = new Message();
                    message1.what = 1;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Data", channelData);
                    message1.setData(bundle);
                    handler.sendMessage(message1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });
    }

    /**
     * 设置线路的接线模式
     *
     * @param channel        线路通道号
     * @param totalChannelId 所接上级线路的通道号
     * @param handler      消息通道
     */
    public static void sendWiring(String channel, String totalChannelId, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        // LAN names the fields channel and totalChannelId; WAN sends them as value1 and value2.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "SETWIRING");
            params.put("channel", channel);
            params.put("totalChannelId", totalChannelId);
        } else {
            params.put("cmd", "SETWIRING");
            params.put("value1", channel);
            params.put("value2", totalChannelId);
        }

        L.i("调用设置线路的接线模式接口====>" + params);
        L.i("调用设置线路的接线模式接口====>" + postCMDURL);
        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                L.i("线路的接线===>" + response);
                // A null result posts 4; other text or a transport failure posts 5.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(5);
            }

        });
    }

    /**
     * 发送获取网络信息接口
     */
    public static void sendGetSSID() {
        // A GET to the same URL as sendGetLeakDatas. The response is only passed to
        // analyticalSSID, and no caller is told anything.
        String postCMDURL = GetURL.getLeakDataURL();

        AsyncHttpClient client = Tooles.getHttpClient();
        // Circular redirects are allowed on whichever client Tooles.getHttpClient returned.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);    //允许重定向
        client.get(postCMDURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                AnalyticalTooles.analyticalSSID(response);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }

        });
    }

    /**
     * 设置自动地址（仅内网）
     *
     * @param state 状态值
     * @param handler
     */
    public static void sendAutoAddress(String state, final Handler handler) {
        // Only LAN mode sends anything. Otherwise 2 is posted at once, when a handler exists, and
        // no request is made.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            String postCMDURL = GetURL.getPostCMDURL();
            // A fresh client is used rather than Tooles.getHttpClient.
            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams params = new RequestParams();
            params.put("CMD", "AutoAdr");
            params.put("state", state);

            client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    // With a null handler the body is not even decoded.
                    if (handler != null) {
                        String response = "";
                        try {
                            response = new String(arg2, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }

                        // A null result posts 1; other text or a failure posts 2.
                        String message = AnalyticalTooles.analyticalCMD(response);
                        if (message == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }

                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }

            });
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 发送时区接口
     *
     * @param timezoneData
     */
    public static void sendTimezone(TimezoneData timezoneData, final Handler handler) {
        String Timezone_Id = timezoneData.getTimezone_Id();
        String Timezone_Offset = timezoneData.getTimezone_Offset();
        String DateTime = timezoneData.getDateTime();
        // A missing id or offset is replaced by a fixed default, and a null DateTime becomes an
        // empty string, so all three fields are always sent.
        if (Timezone_Id == null || Timezone_Id.length() == 0) {
            Timezone_Id = "Etc/GMT-8";
        }
        if (Timezone_Offset == null || Timezone_Offset.length() == 0) {
            Timezone_Offset = "8";
        }
        if (DateTime == null) {
            DateTime = "";
        }

        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        // Both forms send value1 to value3 with the same values; only the case of the command key
        // differs.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "SETTIMEZONE");
            params.put("value1", Timezone_Id);
            params.put("value2", Timezone_Offset);
            params.put("value3", DateTime);
        } else {
            params.put("cmd", "SETTIMEZONE");
            params.put("value1", Timezone_Id);
            params.put("value2", Timezone_Offset);
            params.put("value3", DateTime);
        }


        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // A null result posts 1; other text or a failure posts 2.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(2);
            }

        });
    }

    /**
     * 发送面板控制
     *
     * @param state   面板状态
     */
    public static void sendPanelControl(String state, final Handler handler) {
        String postCMDURL = GetURL.getPostCMDURL();
        AsyncHttpClient client = Tooles.getHttpClient();

        RequestParams params = new RequestParams();
        // LAN names the field state, and WAN sends it as value1.
        if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
            params.put("CMD", "PANELCONTROL");
            params.put("state", state);
        } else {
            params.put("cmd", "PANELCONTROL");
            params.put("value1", state);
        }


        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // A null result posts 1; other text or a failure posts 2. Every post checks for a
                // null handler.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }

        });
    }


    /**
     * 发送短信验证码
     *
     * @param handler 消息通道
     * @param context 上下文
     */
    public static void sendSmsCodeSend(final Handler handler, final Context context) {
        // Reuses StaticDatas.mobileClient, which a successful sendUserLogin or sendThirdPartyLogin
        // sets, or falls back to a new client. The post carries no parameters.
        String postCMDURL = GetURL.getSmsCodeSendURL();
        AsyncHttpClient client;
        if (StaticDatas.mobileClient != null) {
            client = StaticDatas.mobileClient;
        } else {
            client = new AsyncHttpClient(80, 443);
        }

        client.post(postCMDURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                }
                System.out.println("------发送短信验证码：" + response);

                // A null result posts 2; error text posts 3 with a toast, and a transport failure
                // posts 3 with a "fetch failed" toast.
                String message = AnalyticalTooles.analyticalCMD(response);
                if (message == null) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(3);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(3);
                Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * 验证短信验证码接口
     *
     * @param identity 验证码
     * @param handler  消息通道
     * @param context  上下文
     */
    public static void sendSmsCodeVerify(String identity, final Handler handler, final Context context) {
        String postCMDURL = GetURL.getSmsCodeVerifyURL();
        // Uses the same client choice as sendSmsCodeSend, so the code is checked through the
        // client that requested it.
        AsyncHttpClient client;
        if (StaticDatas.mobileClient != null) {
            client = StaticDatas.mobileClient;
        } else {
            client = new AsyncHttpClient(80, 443);
        }


        RequestParams params = new RequestParams();
        params.put("code", identity);


        client.post(postCMDURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                }
                System.out.println("------验证短信验证码后登录：" + response);

                // message stays null only when parsing succeeds with code "0". A non-zero code
                // uses the server message, or a generic failure text when that is empty.
                String message = null;
                UserPersonal data = AnalyticalTooles.analyticalSmsCodeVerify(response);
                if (data != null) {
                    if (data.getCode().equals("0")) {
                        // The verified client becomes StaticDatas.client for later requests.
                        StaticDatas.client = client;
                    } else {
                        if (data.getMessage() != null && data.getMessage().length() > 0) {
                            message = data.getMessage();
                        } else {
                            message = "验证失败";
                        }
                    }
                } else {
                    message = "验证失败";
                }

                if (message == null) {
                    // mobileClient is cleared only on success, so after a failed attempt a retry
                    // still posts through the same client.
                    StaticDatas.mobileClient = null;

                    Message msg = new Message();
                    // Success posts 4 with the parsed UserPersonal under "Data"; any failure posts
                    // 5 with a toast.
                    msg.what = 4;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Data", data);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(5);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                handler.sendEmptyMessage(5);
                Toast.makeText(context, "验证失败", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * 获取RSA加密公钥
     *
     * @param handler 消息通道
     */
    public static void sendPublicKey(final Handler handler) {
        // A GET on a new client on ports 80 and 443 with circular redirects allowed.
        String postCMDURL = GetURL.getPublicKeyURL();
        AsyncHttpClient client = new AsyncHttpClient(80, 443);

        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);    //允许重定向
        client.get(postCMDURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                }
                System.out.println("-----获取加密公钥-----=" + response);

                // Only a non-empty key replaces StaticDatas.pubKey; otherwise the previous value
                // stays.
                String pubKey = AnalyticalTooles.analyticalPublicKey(response);
                if (pubKey != null && pubKey.length() > 0) {
                    StaticDatas.pubKey = pubKey;
                }
                System.out.println("-----pubKey=" + StaticDatas.pubKey);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {

            }

            // onFinish posts 2 after either outcome. Callers that wait for 2 and then read
            // StaticDatas.pubKey may still find the previous value, or none, after a failure.
            @Override
            public void onFinish() {
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }

        });
    }

}
