/*
 * Runs the password step of phone-number sign-up: it shows a resend countdown, checks the code and
 * passwords the user typed, sends the registration, and then logs in with the same phone and
 * password. Server replies reach handlerMessage through HandlerUtil.HandlerMessage. That method
 * switches on msg.what to dismiss the shared loading dialog, chain the next request or open
 * MainActivity. The countdown state in time and timer is shared by checkCode, codeAction and
 * onDestroy. A new code or countdown is only allowed while time is 60 and timer is null.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.UserPersonal;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.RSAUtils;
import com.quarivel.toole.Tooles;
import com.quarivel.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivity implements HandlerUtil.OnReceiveMessage{
    private HandlerUtil.HandlerMessage handler;
    /**
     * The single loading dialog; each request replaces it, and the reply cases dismiss it when it
     * is not null.
     */
    private Dialog dialog;

    private TextView titleView;
    private TextView tigView,butTigView;
    private String phone;
    private EditText codeInputBoxView;
    private EditText password1InputBoxView,password2InputBoxView;
    private CheckBox cbAgree;

    private Button codeButton;
    /**
     * Seconds left in the countdown; 60 means idle, and checkCode sets it back to 60 when the
     * count ends.
     */
    private int time = 60;
    /**
     * Non-null only while a countdown runs; it is cancelled and cleared when the count ends and in
     * onDestroy.
     */
    private Timer timer;

    @Override
    public void handlerMessage(Message msg) {
        // Case 2 dismisses the dialog and calls checkCode, which starts nothing if a countdown is
        // already running. Cases 4 and 22 send a follow-up request and leave the dialog showing.
        // Cases 5 and 33 only dismiss it.
        switch (msg.what) {
            case 2:
                if(dialog != null)
                    dialog.dismiss();
                checkCode();
                break;
            case 3:
                if(dialog != null)
                    dialog.dismiss();
                Bundle bundle = msg.getData();
                UserPersonal user = (UserPersonal)bundle.getSerializable("Data");
                // Only result code "0" counts as success: the user id is saved as login data,
                // MainActivity opens, and finish() keeps Back from returning here. Otherwise the
                // server message is shown, or a fixed failure text when there is none.
                if(user != null && user.getCode().equals("0")) {
                    Tooles.saveLoginData(StaticDatas.userId,this);
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(this,(user != null) && user.getMessage() != null?user.getMessage():"登录失败",Toast.LENGTH_SHORT).show();
                }
                break;
            case 4://注册完成后调登录
                // Reads the first password field again, so the login uses the same password the
                // user typed for registration.
                String password = password1InputBoxView.getText().toString();
                IntefaceManager.sendUserLogin(new String[]{phone, password},handler,this);
                break;
            case 22:
                IntefaceManager.sendUserDevicesForRegister(handler,this);
                break;
            case 5:
            case 33:
                if(dialog != null)
                    dialog.dismiss();
                break;
            case 6://用户是否需要注册新账号板块 注销
                if (dialog != null)
                    dialog.dismiss();
                UserPersonal usdata = (UserPersonal) msg.getData().getSerializable("Data");
                // Only code "0" opens the dialog, which offers to register anew or restore the
                // account under the returned user id.
                if (usdata != null && usdata.getCode().equals("0")) {
                    registerDialog(usdata.getUserId());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The phone number comes from the launching intent; it is shown in the prompt and sent
        // with every request.
        phone = intent.getStringExtra("phone");

        Tooles.setWindowStatusBarColor(this,R.color.act_theme1);
        setContentView(R.layout.register);

        handler = new HandlerUtil.HandlerMessage(this);

        titleView = (TextView) findViewById(R.id.title);
        tigView = (TextView)findViewById(R.id.tig);
        butTigView = (TextView)findViewById(R.id.but);
        codeButton = (Button)findViewById(R.id.codeBut);
        codeInputBoxView = (EditText)findViewById(R.id.code);
        password1InputBoxView = (EditText)findViewById(R.id.password1);
        password2InputBoxView = (EditText)findViewById(R.id.password2);

        cbAgree = (CheckBox)findViewById(R.id.cbAgree);

        titleView.setText("设置登录密码");
        tigView.setText("已经发生验证码至" + phone);
        butTigView.setText("注册");

        // The countdown starts as soon as the screen opens, because the prompt already says a code
        // was sent to phone.
        checkCode();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops ticks that would otherwise keep updating codeButton after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        StaticDatas.codeClient = null;
        // Drops pending replies so that handlerMessage is not run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View view) {
        finish();
    }

    public void codeAction(View view) {
        // A code is only requested when a phone number exists and no countdown is running, so taps
        // during the 60 seconds are ignored.
        if ((phone != null && phone.length() > 0) && time == 60 && timer == null) {
            dialog = Tooles.createLoadingDialog(this,"请稍等...");
            dialog.show();
            Map<String,String> map = new HashMap<String,String>();
            String times = Tooles.getDateTime();
            // curTime is Tooles.getTimeStamp0 of the current date-time, multiplied by 1000 as a
            // long and turned into a string.
            times = Tooles.getTimeStamp0(times) * 1000L + "";
            map.put("phone",phone);//	需要验证的手机号
            map.put("type","1");//	验证码业务类型	1-注册
            map.put("curTime",times);//	当前时间戳
            // The three fields are turned into JSON and encrypted with
            // RSAUtils.getEncryptPublicKey before sending; the reply arrives in handlerMessage.
            String string = new Gson().toJson(map);
            IntefaceManager.sendIdentify(RSAUtils.getEncryptPublicKey(string),handler,this);
        }
    }

    public void yszcAction(View view) {
        Intent intent = new Intent(this,AgreementActivity.class);
        intent.putExtra("name","yszc");
        startActivity(intent);
    }

    public void yhxyAction(View view) {
        Intent intent = new Intent(this,AgreementActivity.class);
        intent.putExtra("name","yhxy");
        startActivity(intent);
    }

    public void sureAction(View view) {
        // check() shows its own toast for the first rule that fails, so in that case no dialog
        // opens and nothing is sent.
        if (check()) {
            dialog = Tooles.createLoadingDialog(this,"请稍等...");
            dialog.show();

            String code = codeInputBoxView.getText().toString();
            String password = password1InputBoxView.getText().toString();
            // The argument order is phone, password, code.
            IntefaceManager.sendRegUser(new String[]{phone, password, code},handler,this);
        }
    }

    /**
     * Timer runs its task on a background thread, so each tick posts to the UI thread through
     * runOnUiThread. Example: the button reads 60秒 at once, 59秒 after one second and 1秒 after 59
     * seconds. On the 60th tick time reaches 0, the timer is cancelled and cleared, time goes back
     * to 60 and the button text is restored.
     */
    private void checkCode() {
        if (time == 60 && timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time--;
                            if (time < 1) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                time = 60;
                                codeButton.setText("获取验证码");
                            } else {
                                codeButton.setText(time+"秒");
                            }
                        }
                    });

                }
            };

            codeButton.setText(time+"秒");
            timer.scheduleAtFixedRate(task, 1000, 1000);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: code, password present, password
     * strength, confirmation present, confirmation equal, phone, network, agreement box. The
     * network state is read first but only tested near the end, where state 0 is treated as no
     * network.
     */
    private boolean check() {
        String code = codeInputBoxView.getText().toString();
        String password = password1InputBoxView.getText().toString();
        String password2 = password2InputBoxView.getText().toString();
        int state = Tooles.checkNetState(this);
        if (code.length() == 0) {
            Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (password.length() == 0) {
            Toast.makeText(this, "请设置密码！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!checkPassword(password)) {
            Toast.makeText(this, "密码至少8个字符，且必须包含大写字母、小写字母、数字和特殊字符！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (password2.length() == 0) {
            Toast.makeText(this, "请确认密码！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!password.equals(password2)) {
            Toast.makeText(this, "确认密码错误！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (phone.length() == 0) {
            Toast.makeText(this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (state == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!cbAgree.isChecked()) {
            Toast.makeText(this, "请阅读并勾选协议", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * matches() tests the whole string against the pattern. Example: "Abcdefg1!" passes.
     * "abcdefg1!" fails because it has no uppercase letter. "Abc1!" fails because it is only 5
     * characters. "Abcdefg1 " fails because a space is outside the allowed set.
     */
    private boolean checkPassword(String password) {
        // 至少8位，含大写字母、小写字母、数字和特殊字符
        Pattern pattern = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[$@$!%*?&#^~_=+-])[A-Za-z\\d$@$!%*?&#^~_=+-]{8,}");
        Matcher m = pattern.matcher(password);
        return m.matches();
    }

    //账号注销
    private void registerDialog(String userId) {
        // Inside the listeners, the name dialog means the clicked dialog passed in as a parameter,
        // so the activity's loading dialog is reached as RegisterActivity.this.dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("账号注销中，是否注册新账号?");
        builder.setTitle("提示");
        builder.setPositiveButton("注册新账号",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RegisterActivity.this.dialog = Tooles.createLoadingDialog(RegisterActivity.this, "请稍等...");
                        RegisterActivity.this.dialog.show();
                        String password = password1InputBoxView.getText().toString();
                        // Registers a new account for phone with the password typed on this
                        // screen.
                        IntefaceManager.sendRegAfterUser(phone, password, handler, RegisterActivity.this);
                    }
                });
        builder.setNegativeButton("恢复账号",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //撤销注销账号
                        dialog.dismiss();
                        RegisterActivity.this.dialog = Tooles.createLoadingDialog(RegisterActivity.this, "请稍等...");
                        RegisterActivity.this.dialog.show();
                        // Stores the returned user id in StaticDatas.userId, the value that case 3
                        // saves as login data.
                        StaticDatas.userId = userId;
                        IntefaceManager.sendUserRecallCancelForRegister(userId,handler,RegisterActivity.this);
                    }
                });

        builder.create().show();
    }
}
