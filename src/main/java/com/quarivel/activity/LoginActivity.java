/*
 * Signs the user in, either by phone and password or through WeChat/QQ via UMShareAPI, and then
 * opens MainActivity. Network replies arrive in handlerMessage. Message 3 carries the login
 * response, and a full login success posts message 2, which requests the user's devices. Message 1
 * closes the loading dialog and calls goHomeView. goHomeView rebuilds StaticDatas.userDevices from
 * a cache file and the local DevicesDB, then picks the current device. State is shared with other
 * screens through StaticDatas (userId, StaticPhone, userDevices, deviceData).
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.AutoDeviceDB;
import com.quarivel.db.DevicesDB;
import com.quarivel.model.DeviceData;
import com.quarivel.model.UserPersonal;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.L;
import com.quarivel.toole.Tooles;
import com.quarivel.view.CustomDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements HandlerUtil.OnReceiveMessage {

    private EditText phoneInputBoxView, passwordInputBox;
    private Dialog dialog;
    private HandlerUtil.HandlerMessage handler;
    private CheckBox cbAgree;
    private UMShareAPI mShareAPI = null;
    /**
     * Set when the server reports a weak or expired password and forwarded to MainActivity as the
     * "isVerify" extra. loginAction clears it at the start of every attempt.
     */
    private boolean isVerify = false;

    /**
     * 网络Handler的回调
     */
    @Override
    public void handlerMessage(Message message) {

        switch (message.what) {
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                }
                goHomeView();
                break;
            case 2:
                IntefaceManager.sendUserDevices(handler, this);
                break;
            case 3:
                UserPersonal userpersonal = (UserPersonal) message.getData().getSerializable("Data");
                // Only code "0" counts as success. A null response or any other code goes to the
                // failure branch, which shows the server message or "登录失败" when there is none.
                if (userpersonal != null && userpersonal.getCode().equals("0")) {
                    // 如果用户注销中，验证登录后提示用户是否恢复
                    if (userpersonal.isCanceling()) {
                        cancelDialog(userpersonal.getUserId());
                    } else {
                        // 走半登录流程
                        if (StaticDatas.StaticPhone.length() > 0 && userpersonal.halfLogin
                                && userpersonal.halfLoginFlag.equals("SMS_CODE_VERIFY")) {
                            StaticDatas.userId = userpersonal.getUserId();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Intent intent = new Intent(this, VerifyActivity.class);
                            startActivity(intent);
                        } else {
                            // The weak or expired password flag is only remembered here; the login
                            // still continues normally to the device request.
                            if (userpersonal.pwdWeak || userpersonal.pwdExpire) isVerify = true;
                            StaticDatas.userId = userpersonal.getUserId();
                            Tooles.saveLoginData(StaticDatas.userId, this);
                            // Goes through the handler instead of calling sendUserDevices
                            // directly, so the device request runs as a separate step from the
                            // message queue.
                            handler.sendEmptyMessage(2);

                        }
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String tempStr;
                    if (userpersonal == null || userpersonal.getMessage() == null) {
                        tempStr = "登录失败";
                    } else {
                        tempStr = userpersonal.getMessage();
                    }
                    Toast toast = Toast.makeText(this,
                            tempStr, Toast.LENGTH_SHORT);
                    toast.show();
                }

                break;
            case 4:
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast toast = Toast.makeText(this, "撤销失败", Toast.LENGTH_SHORT);
                toast.show();
                break;

            default:
                break;
        }
    }



    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Tooles.setWindowStatusBarColor(this, R.color.act_login);
        setContentView(R.layout.userlogin);
        handler = new HandlerUtil.HandlerMessage(this);
        phoneInputBoxView = (EditText) findViewById(R.id.userlogin_ph);
        passwordInputBox = (EditText) findViewById(R.id.userlogin_pwd);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);
        mShareAPI = UMShareAPI.get(this);
        SysApplication.getInstance().addActivity(this);
        // With "isAppStart" the form is skipped and goHomeView runs immediately. It succeeds only
        // if StaticDatas.userId is already set; otherwise it shows the failure toast.
        if (getIntent().getBooleanExtra("isAppStart", false)) goHomeView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued network messages so none of them reach handlerMessage after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
        StaticDatas.mobileClient = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so UMShareAPI can finish the WeChat/QQ authorization started in
        // loginAction.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    public void backAction(View v) {
        finish();
    }

    private void cancelDialog(String userId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("账号注销中，是否恢复?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认恢复", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // userId is set before the recall request so later steps in the flow use this
                // account.
                StaticDatas.userId = userId;
                IntefaceManager.sendUserRecallCancel(userId, handler, LoginActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Qualified with LoginActivity.this because the listener's dialog parameter
                // shadows the field. This closes the loading dialog left open by the login
                // attempt.
                if (LoginActivity.this.dialog != null) {
                    LoginActivity.this.dialog.dismiss();
                }
            }
        });

        builder.create().show();
    }

    private void recallCancel(String userId) {
    }

    public void forgetAction(View v) {
        Intent intent = new Intent(this, VerCodeActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    public void yszcAction(View v) {
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("name", "yszc");
        startActivity(intent);
    }

    public void yhxyAction(View v) {
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("name", "yhxy");
        startActivity(intent);
    }

    public void loginAction(View v) {
        isVerify = false;
        // The last character of the button tag selects the method: "3" is phone and password, "1"
        // is WeChat, "2" is QQ. Any other ending does nothing.
        String tag = (String) v.getTag();
        if (cbAgree.isChecked()) {
            if (tag.endsWith("3")) {
                if (check()) {
                    dialog = Tooles.createLoadingDialog(this, "登录中...");
                    dialog.show();
                    // Remembering the phone is what lets handlerMessage recognise a phone login
                    // when deciding on the half-login path.
                    StaticDatas.StaticPhone = phoneInputBoxView.getText().toString();
                    IntefaceManager.sendUserLogin(new String[]{
                            phoneInputBoxView.getText().toString(), passwordInputBox
                            .getText().toString()}, handler, this);
                }
            } else {
                StaticDatas.StaticPhone = "";
                SHARE_MEDIA snsPlatform = null;
                if (tag.endsWith("1")) {
                    snsPlatform = SHARE_MEDIA.WEIXIN;
                } else if (tag.endsWith("2")) {
                    snsPlatform = SHARE_MEDIA.QQ;
                }
                if (snsPlatform != null) {
                    // This is a two-step flow. On success, umAuthListener requests the profile,
                    // and infoListener then performs the actual login.
                    mShareAPI.doOauthVerify(this, snsPlatform, umAuthListener);
                }
            }
        } else {
            Toast.makeText(this, "请阅读并勾选协议", Toast.LENGTH_SHORT).show();
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                mShareAPI.getPlatformInfo(LoginActivity.this, platform, infoListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            L.i("-------第三方平台授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            L.i("-------第三方平台授权关闭");
        }
    };

    private UMAuthListener infoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                String uid = "";
                String userName = "";
                String iconUrl = "";
                String wechatUnionId = "";
                String platformType = "";

                // platformType is "2" for WeChat and "3" for QQ. Only WeChat supplies unionid, so
                // a QQ login sends an empty string in that slot.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    platformType = "2";
                    uid = data.get("openid");
                    userName = data.get("nickname");
                    iconUrl = data.get("headimgurl");
                    wechatUnionId = data.get("unionid");
                } else if (platform == SHARE_MEDIA.QQ) {
                    platformType = "3";
                    uid = data.get("openid");
                    userName = data.get("screen_name");
                    iconUrl = data.get("profile_image_url");
                }

                // A login request is sent only when a uid was obtained. A platform other than
                // WeChat or QQ leaves uid as "", so nothing is sent.
                if (uid != null && uid.length() > 0) {
                    // The loading dialog is shown only when this window has focus. Message
                    // handlers therefore check the dialog for null before dismissing it.
                    if (hasWindowFocus()) {
                        dialog = Tooles.createLoadingDialog(LoginActivity.this, "登录中...");
                        dialog.show();
                    }
                    // Missing profile fields become empty strings so the request array contains no
                    // nulls.
                    if (userName == null) userName = "";
                    if (iconUrl == null) iconUrl = "";
                    IntefaceManager.sendThirdPartyLogin(new String[]{platformType, uid, userName, iconUrl, (wechatUnionId == null ? "" : wechatUnionId)}, handler, LoginActivity.this);
                }
                L.i("------平台类型platformType=" + platformType);
                L.i("--------用户iduid=" + uid);
                L.i("------用户昵称userName=" + userName);
                L.i("------用户头像iconUrl=" + iconUrl);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            L.i("-------获取第三方平台用户信息失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            L.i("-------获取第三方平台用户信息关闭");
        }
    };

    private boolean check() {
        String tempPhone = phoneInputBoxView.getText().toString();
        String tempPwd = passwordInputBox.getText().toString();
        // A checkNetState result of 0 is treated as no connection.
        int netState = Tooles.checkNetState(this);

        // Checks run in order: phone, then password, then network. Only the first failure is shown
        // as a toast.
        if (tempPhone.length() == 0) {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (tempPwd.length() == 0) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (netState == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void goHomeView() {

        if (StaticDatas.userId == null ||
                StaticDatas.userId.length() == 0) {
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
        } else {
            // Cleared first so that repeated logins do not append duplicate devices.
            StaticDatas.userDevices.clear();
            String filePath = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
            File file = new File(filePath);
            // A missing or unreadable cache file is ignored. The list is then built from the local
            // database alone.
            if (file.exists()) {
                try {
                    String cacheString = Tooles.readCacheFile(filePath);
                    List<DeviceData> tempCacheData = AnalyticalTooles.analyticalUserDevices(cacheString, LoginActivity.this);
                    if (tempCacheData != null) {
                        StaticDatas.userDevices.addAll(tempCacheData);
                    }
                } catch (IOException ioException) {

                }
            }
            DevicesDB dataBase = new DevicesDB(this);
            dataBase.open();
            List<DeviceData> localList = dataBase.getDevices();
            dataBase.close();
            // Local database devices are inserted at the front. The index-0 fallback below
            // therefore prefers a local device over a cached server device when both exist.
            StaticDatas.userDevices.addAll(0, localList);

            if (StaticDatas.userDevices.size() > 0) {
                AutoDeviceDB autoDeviceDB = new AutoDeviceDB(this);
                autoDeviceDB.open();
                DeviceData autoDevData = autoDeviceDB.getData();
                // A non-empty default box number replaces the saved auto device's id for matching,
                // and the comparison ignores case. For example, default box "ab12" becomes "AB12"
                // and matches a listed device "Ab12".
                String tempDefBoxNum = Tooles.getDefaultBox(LoginActivity.this);
                if (autoDevData != null) {
                    boolean isContain = false;
                    for (DeviceData dData : StaticDatas.userDevices) {
                        String devId = dData.getLoginId();
                        String defDevId = autoDevData.getLoginId();
                        if (tempDefBoxNum != null && tempDefBoxNum.length() > 0) {
                            defDevId = tempDefBoxNum.toUpperCase();
                        }
                        if (devId != null && devId.length() > 0 && defDevId != null && devId.toUpperCase().equals(defDevId.toUpperCase())) {
                            isContain = true;
                            // On a match, only the in-memory record takes the id plus the
                            // password, name and city of the listed device; the AutoDeviceDB row
                            // is not rewritten here.
                            autoDevData.setLoginId(defDevId);
                            autoDevData.setPasswork(dData.getPasswork());
                            autoDevData.setName(dData.getName());
                            autoDevData.setCity(dData.getCity());
                            break;
                        }
                    }
                    // When no listed device matches, the first listed device is saved to
                    // AutoDeviceDB and becomes the current device.
                    if (!isContain) {
                        DeviceData tempData = StaticDatas.userDevices.get(0);
                        autoDeviceDB.insert(tempData);
                        StaticDatas.deviceData = tempData;
                    } else {
                        StaticDatas.deviceData = autoDevData;
                    }
                } else {
                    DeviceData tempData = StaticDatas.userDevices.get(0);
                    autoDeviceDB.insert(tempData);
                    StaticDatas.deviceData = tempData;
                }
                autoDeviceDB.close();
                StaticDatas.deviceData.setLogin(true);
            } else {
                // With an empty device list, no current device is set and registerXGPush is called
                // with "" and 1 before going home.
                Tooles.registerXGPush("", 1);
            }
            Intent intent = new Intent(this, MainActivity.class);
            // The verify flag is passed to MainActivity once and then cleared.
            if (isVerify) {
                isVerify = false;
                intent.putExtra("isVerify", true);
            }
            startActivity(intent);
            this.finish();
        }
    }
}
