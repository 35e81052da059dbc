/*
 * Resets an account password using a verification code sent to the phone number in
 * StaticDatas.StaticPhone. codeAction sends an RSA-encrypted request for a code. Reply 2 starts a
 * 60-second countdown on the code button, and while it runs, time and timer block further
 * requests. sureAction validates the code and both password fields, then sends the phone, new
 * password and code; reply 4 confirms the change and closes the screen. onDestroy stops the
 * countdown and clears the shared codeClient field.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.RSAUtils;
import com.quarivel.toole.Tooles;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePwdActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
    private TextView phoneView;
    private EditText codeInputBox;
    private TextView codeView;
    private EditText inputBoxView1;
    private EditText inputBoxView2;

    /**
     * Seconds left in the countdown; 60 together with a null timer means idle, which is the state
     * that allows a new code request.
     */
    private int time = 60;
    private HandlerUtil.HandlerMessage handler;
    /**
     * Non-null only while a countdown is running; cleared when it reaches zero or the screen is
     * destroyed.
     */
    private Timer timer;
    private Dialog dialog;

    @Override
    public void handlerMessage(Message msg) {
        if(dialog != null) dialog.dismiss();
        switch (msg.what) {
            // Reply 2 starts the countdown; reply values other than 2 and 4 only dismiss the
            // dialog.
            case 2:{
                checkCode();
                break;
            }
            case 4:{
                Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd);

        phoneView = findViewById(R.id.phone);
        codeInputBox = findViewById(R.id.edit0);
        codeView = findViewById(R.id.code);
        inputBoxView1 = findViewById(R.id.edit1);
        inputBoxView2 = findViewById(R.id.edit2);
        handler=new HandlerUtil.HandlerMessage(this);

        SysApplication.getInstance().addActivity(this);

        // An intent extra overwrites the shared static phone; without one, the previously stored
        // number is used.
        if (getIntent().hasExtra("phone")) StaticDatas.StaticPhone = getIntent().getStringExtra("phone");
        phoneView.setText(maskPhone(StaticDatas.StaticPhone));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here stops the background task from posting label updates to a destroyed
        // screen.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        StaticDatas.codeClient = null;

        handler.removeCallbacksAndMessages(null);

        SysApplication.getInstance().removeActivity(this);
    }
    public void backAction(View v) {
        finish();
    }

    public void sureAction(View v) {
        if(check()) {
            dialog = Tooles.createLoadingDialog(this, "请稍等...");
            dialog.show();

            String code = codeInputBox.getText().toString();
            String newPass = inputBoxView1.getText().toString();
            // The array order is phone, new password, verification code.
            IntefaceManager.sendPwdChg(new String[]{StaticDatas.StaticPhone, newPass,code},handler,this);
        }
    }

    public void codeAction(View v) {
        if (StaticDatas.StaticPhone != null && StaticDatas.StaticPhone.length() > 0) {
            // The same idle gate as checkCode, so tapping during a countdown does nothing.
            if (time == 60 && timer == null) {
                dialog = Tooles.createLoadingDialog(this, "发送中...");
                dialog.show();

                Map<String, String> parm = new HashMap<>();
                // The current date-time is converted with getTimeStamp0 and multiplied by 1000L,
                // so the product is computed in long before becoming a string.
                String timeStamp =Tooles.getTimeStamp0(Tooles.getDateTime())*1000L+"";
                parm.put("phone", StaticDatas.StaticPhone);
                parm.put("type", "2");
                parm.put("curTime", timeStamp);
                // The parameter map is serialised to JSON and encrypted with RSAUtils before it is
                // sent.
                IntefaceManager.sendIdentify(RSAUtils.getEncryptPublicKey(new Gson().toJson(parm)),handler,this);
            }
        }
    }
    //用安全框显示手机号码
    private String maskPhone(String phoneStr) {
        if (phoneStr != null) {
            // Only 11-character numbers are masked, for example "13812345678" becomes
            // "138****5678"; null and other lengths are returned unchanged.
            if (phoneStr.length() == 11) {
                return phoneStr.substring(0, 3) + "****" + phoneStr.substring(phoneStr.length() - 4, phoneStr.length());
            }
        }
        return phoneStr;
    }
    //倒计时
    private void checkCode() {
        // The gate also prevents a second timer if a code reply arrives while a countdown is
        // already running.
        if (time == 60 && timer == null) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer runs on a background thread, so the counter change and the label
                    // update are posted to the UI thread and time is only touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The label first reads "60秒", then counts down to "1秒" after 59
                            // ticks; the next tick reaches 0, cancels the timer, resets time to 60
                            // and restores the button text.
                            time--;
                            if (time < 1) {
                                if(timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                time = 60;
                                codeView.setText("获取验证码");
                            } else {
                                codeView.setText(time + "秒");
                            }
                        }
                    });
                }
            };
            codeView.setText(time + "秒");
            // The first tick comes after a 1000 ms delay, then one tick every 1000 ms.
            timer.scheduleAtFixedRate(timerTask, 1000, 1000);
        }
    }
    //验证
    private boolean check() {
        String code = codeInputBox.getText().toString();
        String newPass1 = inputBoxView1.getText().toString();
        String newPass2 = inputBoxView2.getText().toString();

        // In this else-if chain only the first failing rule shows a toast; the method returns true
        // only when every rule passes.
        if(StaticDatas.StaticPhone == null || StaticDatas.StaticPhone.length() == 0) {
            Toast.makeText(this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
        } else if(code.length() == 0 ) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if(newPass1.length() == 0 ) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
        } else if(!checkPassword(newPass1)) {
            Toast.makeText(this, "密码至少8个字符，且必须包含大写字母、小写字母、数字和特殊字符", Toast.LENGTH_SHORT).show();
        } else if(newPass2.length() == 0 ) {
            Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
        } else if(!newPass1.equals(newPass2)) {
            Toast.makeText(this, "输入的新密码不一致", Toast.LENGTH_SHORT).show();
        } else return true;
        return false;
    }
    //检查密码格式
    private boolean checkPassword(String passwork) {
        // At least 8 characters, all from the listed set, including one lowercase letter, one
        // uppercase letter, one digit and one listed symbol; "Abcdef1!" passes.
        String check = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[$@$!%*?&#^~_=+-])[A-Za-z\\d$@$!%*?&#^~_=+-]{8,}";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(passwork);
        return matcher.matches();
    }
}
