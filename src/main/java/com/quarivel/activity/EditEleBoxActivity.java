/*
 * Lets the user edit one saved electric box: its id, name, password and city, taken from the
 * DeviceData passed in the intent. From this screen the user can also save changes, pick a city,
 * delete the box or reset its password. Each network action shows a loading dialog and sends a
 * request through IntefaceManager or UDPManager with this activity's handler. Replies arrive in
 * handlerMessage, which dispatches on msg.what to updateDeviceData, deleteDeviceData or
 * saveSuccess. Those methods write the local databases and, when the edited box is the current one
 * in StaticDatas.deviceData, update that shared object and log in again or signal the main
 * activity.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.db.AutoDeviceDB;
import com.quarivel.db.ChannelsDB;
import com.quarivel.db.ControlChannelsDB;
import com.quarivel.db.ControlSwitchsDB;
import com.quarivel.db.DevicesDB;
import com.quarivel.model.DeviceData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;
import com.quarivel.view.CustomDialog;
import com.quarivel.view.SmallDialog;

/**
 * Implements HandlerUtil.OnReceiveMessage so that the HandlerMessage built in onCreate can deliver
 * request replies to handlerMessage.
 */
public class EditEleBoxActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
    /**
     * Set in onDestroy, backAction and homeAction. The 20-second timeout in createLoadingDialog
     * checks it so that it neither dismisses nor toasts after the screen has been left.
     */
    private boolean isDestroy = false;
    private HandlerUtil.HandlerMessage handler;
    /**
     * Holds the loading dialog of the latest request and is null until the first one. That is why
     * every dismiss is guarded, and why starting a new request replaces the dialog that reply
     * cases will close.
     */
    private Dialog dialog;
    private TextView deviceIdView, cityView;
    private Button btnReset;
    private EditText nameInputBox, passwordInputBox;
    /**
     * Never null after onCreate, because an empty DeviceData replaces a missing extra, but its
     * login id may then be unset.
     */
    private DeviceData data;
    /**
     * Password typed in the reset dialog. It is held until reply case 9 or 11 copies it into
     * StaticDatas.deviceData and the password field.
     */
    private String resetPwd = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (DeviceData) this.getIntent().getSerializableExtra("DeviceData");
        this.setContentView(R.layout.edit_electricbox);
        handler = new HandlerUtil.HandlerMessage(this);
        deviceIdView = (TextView) findViewById(R.id.editelebox_deviceId);
        nameInputBox = (EditText) findViewById(R.id.eleboxedit_name);
        passwordInputBox = (EditText) findViewById(R.id.editelebox_pwd);
        cityView = (TextView) findViewById(R.id.city);
        btnReset = (Button) findViewById(R.id.editelebox_resetbutton);
        if (data != null) {
            // The id is upper-cased here and in updateDeviceData and deleteDeviceData, so
            // comparisons with StaticDatas ids ignore case.
            String deviceId = data.getLoginId().toUpperCase();
            String name = data.getName();
            String passsword = data.getPasswork();
            String city = data.getCity();
            deviceIdView.setText(deviceId);
            nameInputBox.setText(name);
            passwordInputBox.setText(passsword);
            cityView.setText(city);
            // The reset button appears only when the edited box is the current
            // StaticDatas.deviceData, because restDialog chooses the transport from that shared
            // object's online, UDP and ip state.
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
                if (StaticDatas.deviceData.getLoginId().toUpperCase().equals(deviceId)) {
                    btnReset.setVisibility(View.VISIBLE);
                }
            }
        } else {
            data = new DeviceData();
        }

        // Registered with SysApplication here and removed again in onDestroy.
        SysApplication.getInstance().addActivity(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Drops pending replies so that none reaches handlerMessage after destruction. The timeout
        // Runnable runs on a separate Handler, so isDestroy guards it instead.
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Only case 9 reads reply bytes.
        byte[] resuBytes;
        switch (msg.what) {
            // Marks the current device offline, then closes the screen as a successful save.
            case 2:
                if (dialog != null) {
                    dialog.dismiss();
                }
                StaticDatas.deviceData.setOnline(false);
                saveSuccess();
                break;
            case 3:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Looks up the scanned entry in StaticDatas.deviceDatas under the upper-cased id
                // to decide between LAN and WAN for the current device.
                String deviceId = data.getLoginId().toUpperCase();
                DeviceData dv = StaticDatas.deviceDatas.get(deviceId);
                // A TCP LAN needs an entry with a non-empty ip and isUDP false. For example, an
                // entry with an ip and isUDP false sets "LAN" and copies ip and port.
                if (dv != null && dv.getIp() != null && dv.getIp().length() > 0
                        && !dv.isUDP()) {
                    // TCP的局域网;
                    StaticDatas.WanORLan = "LAN";
                    StaticDatas.deviceData.setIp(dv.getIp());
                    StaticDatas.deviceData.setPort(dv.getPort());
                } else {
                    // For a UDP entry, ip, port, ssid and the UDP flag are copied, yet WanORLan is
                    // still set to "WAN" below.
                    if (dv != null && dv.getIp() != null && dv.getIp().length() > 0 && dv.isUDP()) {
                        //UDP 的局域网
                        StaticDatas.deviceData.setIp(dv.getIp());
                        StaticDatas.deviceData.setPort(dv.getPort());
                        StaticDatas.deviceData.setSsID(dv.getSsID());
                        StaticDatas.deviceData.setUDP(true);
                    }
                    //既不是Tcp也不是UDP的局域网，只可能是wan;
                    StaticDatas.WanORLan = "WAN";
                }
                StaticDatas.deviceData.setOnline(true);
                saveSuccess();
                break;
            case 4:
                if (dialog != null) {
                    dialog.dismiss();
                }
                saveSuccess();
                break;
            case 5:// 保存成功，并登录；
                // State 1 makes updateDeviceData take its success path whatever the local database
                // update returned.
                updateDeviceData(1);
                break;
            case 6:// 保存失败，登录；
                // State 2 succeeds only if the device row existed and the update returned true.
                updateDeviceData(2);
                break;
            case 7:// 删除成功；
                if (dialog != null) {
                    dialog.dismiss();
                }
                // State 1 runs the full local cleanup even if deleting the DevicesDB row fails.
                deleteDeviceData(1);
                break;
            case 8:// 删除失败；
                if (dialog != null) {
                    dialog.dismiss();
                }
                deleteDeviceData(2);
                break;
            case 9:// 修改密码返回；TCP
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The reply bytes travel in the message Bundle under the key "datas".
                resuBytes = msg.getData().getByteArray("datas");
                // The reply must have at least 20 bytes. Byte 3, read as unsigned 0..255, is the
                // result code, and 0 is treated as success.
                if (resuBytes != null && resuBytes.length > 19) {
                    int res = (resuBytes[3] & 0xff);
                    if (res == 0) {
                        StaticDatas.deviceData.setPasswork(resetPwd);
                        passwordInputBox.setText(resetPwd);
                        StaticDatas.isAddBox = true;
                        //操作数据；
                        DevicesDB db = new DevicesDB(this);
                        db.open();
                        db.updateDevice(StaticDatas.deviceData);
                        db.close();
                        AutoDeviceDB autodb = new AutoDeviceDB(this);
                        autodb.open();
                        autodb.updateData(StaticDatas.deviceData);
                        autodb.close();

                        // A null handler is passed, so no reply to this update comes back here.
                        IntefaceManager.sendModDevice(StaticDatas.deviceData, null);
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 10://重置密码失败；TCP
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                break;
            case 11://重置密码成功UDP；
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The UDP success path makes the same writes as case 9 but without checking any
                // reply bytes.
                StaticDatas.deviceData.setPasswork(resetPwd);
                passwordInputBox.setText(resetPwd);
                StaticDatas.isAddBox = true;
                //操作数据；
                DevicesDB db = new DevicesDB(EditEleBoxActivity.this);
                db.open();
                db.updateDevice(StaticDatas.deviceData);
                db.close();

                AutoDeviceDB autodb = new AutoDeviceDB(this);
                autodb.open();
                autodb.updateData(StaticDatas.deviceData);
                autodb.close();
                IntefaceManager.sendModDevice(StaticDatas.deviceData, null);
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                break;
            case 12://重置密码失败UDP；
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                break;
            // Only closes the loading dialog and leaves the screen open.
            case 13:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 55:
                // State 3 applies the same database check as state 2 but shows a different failure
                // toast.
                updateDeviceData(3);
                break;
            default:
                break;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 800 comes from selectCityAction and result 500 carries the "city" extra. An
        // empty or missing city keeps the current text.
        if (requestCode == 800 && resultCode == 500) {
            String city = data.getStringExtra("city");
            if (city != null && city.length() > 0) {
                cityView.setText(city);
            }
        }
    }

    /**
     * 返回修改
     */
    public void backAction(View v) {
        // Set before finish so a pending loading timeout does nothing.
        isDestroy = true;
        this.finish();
    }

    /**
     * 返回主界面；
     */
    public void homeAction(View v) {
        isDestroy = true;
        // Result 700 marks a return home, while save and delete return 500. backAction sets no
        // result, so the caller gets RESULT_CANCELED.
        this.setResult(700, new Intent());
        this.finish();
    }

    /**
     * 选择城市
     */
    public void selectCityAction(View v) {
        Intent intent = new Intent();
        intent.setClass(this, CitySelectActivity.class);
        this.startActivityForResult(intent, 800);
    }

    /**
     * 删除电箱；
     */
    public void deleteAction(View v) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("您确实删除该电箱吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (data != null) {
                            // The click parameter named dialog shadows the field, so the field is
                            // reached through EditEleBoxActivity.this.
                            EditEleBoxActivity.this.dialog = Tooles.createLoadingDialog(EditEleBoxActivity.this, "请稍等...");
                            EditEleBoxActivity.this.dialog.show();
                            IntefaceManager.sendDelDevice(data, handler, EditEleBoxActivity.this);
                        }
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * 重置按钮
     */
    public void resetAction(View v) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("重置电箱密码后，拥有该电箱的所有用户需录入重置后的密码才能查看电箱，请谨慎操作");
        builder.setTitle("提示");
        builder.setPositiveButton("确认重置",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The password input dialog opens only after the user confirms the
                        // warning.
                        restDialog();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();


    }

    /**
     * 重置dialog
     */
    private void restDialog() {
        SmallDialog dd = new SmallDialog();
        dd.showBoxInputDialog(this);
        // 设置重置按钮监听
        dd.setOnDialogInputBoxOnClick(new SmallDialog.BoxInputOnClick() {

            @Override
            public void qrClick(String pws) {
                resetPwd = pws;
                //如果是TCP，那就调用TCP的修改密码；
                if (StaticDatas.deviceData.isOnline()) {
                    dialog = Tooles.createLoadingDialog(EditEleBoxActivity.this, "请稍等...");
                    dialog.show();
                    IntefaceManager.sendChangePassword("", pws, handler, EditEleBoxActivity.this);
                } else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                    // UDP的局域网
                    dialog = Tooles.createLoadingDialog(EditEleBoxActivity.this, "请稍等...");
                    dialog.show();
                    UDPManager.getInstance().sendChangePassword("", pws, handler);

                }
            }

            @Override
            public void qxClick() {
            }
        });
    }


    /**
     * 保存修改
     */
    public void saveAction(View v) {
        // check runs first, so no request is sent and no dialog is shown when a field is empty or
        // there is no network.
        if (check()) {
            String deviceId = deviceIdView.getText().toString().toUpperCase();
            String passsword = passwordInputBox.getText().toString();
            String name = nameInputBox.getText().toString();
            String city = cityView.getText().toString();
            // A fresh DeviceData holding only id, password, name and city is sent, rather than the
            // data field itself.
            DeviceData dv = new DeviceData();
            dv.setLoginId(deviceId);
            dv.setPasswork(passsword);
            dv.setName(name);
            dv.setCity(city);
            // Uses the local createLoadingDialog, which adds the 20-second timeout; other actions
            // use Tooles.createLoadingDialog.
            dialog = createLoadingDialog("保存中，请稍等...");
            dialog.show();
            IntefaceManager.sendModDevice(dv, handler);
        }
    }


    /**
     * 检测数据
     */
    private boolean check() {
        String passsword = passwordInputBox.getText().toString();
        String name = nameInputBox.getText().toString();
        String city = cityView.getText().toString();
        // A state of 0 from Tooles.checkNetState is treated as no network. It is tested last, so
        // empty-field messages take priority.
        int state = Tooles.checkNetState(this);
        // The checks run in order, and only the first failing one shows its toast.
        if (passsword.length() == 0) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (name.length() == 0) {
            Toast.makeText(this, "请给电箱取名！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (city.length() == 0) {
            Toast.makeText(this, "请选择安装城市！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (state == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 操作成功；相关操作应更新；
     */
    private void saveSuccess() {
        if (dialog != null) {
            dialog.dismiss();
        }
        Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
        // Result 500 tells the caller the box changed. finish only schedules closing, so the main
        // activity is still notified below.
        this.setResult(500, new Intent());
        this.finish();
        if (StaticDatas.mainActivity != null) {
            // Message 7 is sent to the main activity's handler after any successful save.
            StaticDatas.mainActivity.handler.sendEmptyMessage(7);
        }
    }

    /**
     * 修改设备信息
     */
    private void updateDeviceData(int state) {
        // The id comes from the data field, not from the text view, so it matches the id this
        // screen was opened with.
        String deviceId = data.getLoginId().toUpperCase();
        String passsword = passwordInputBox.getText().toString();
        String name = nameInputBox.getText().toString();
        String city = cityView.getText().toString();
        if (name == null)
            name = "";
        if (city == null)
            city = "";
        data.setPasswork(passsword);
        data.setName(name);
        data.setCity(city);
        DevicesDB db = new DevicesDB(this);
        db.open();
        // Existence is checked before updating because states 2 and 3 need both results to be
        // true.
        boolean isHave = db.checkDeviceId(deviceId);
        boolean isSuc = db.updateDevice(data);
        db.close();
        // With state 1 the database results are ignored. For example, state 3 with isSuc false
        // goes to the else branch and shows the internet-required toast.
        if (state == 1 || (isHave && isSuc)) {
            // When the edited box is the current one, AutoDeviceDB and the shared object are
            // synced and a new login with the new password is sent. saveSuccess is not called
            // here, so the screen stays open until a later reply in handlerMessage reaches it.
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
                if (deviceId.equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {
                    AutoDeviceDB adb = new AutoDeviceDB(this);
                    adb.open();
                    adb.updateData(data);
                    adb.close();

                    StaticDatas.deviceData.setName(name);
                    StaticDatas.deviceData.setCity(city);
                    StaticDatas.deviceData.setPasswork(passsword);
                    DeviceData dv = StaticDatas.deviceDatas.get(deviceId);
                    // A scanned entry with an ip logs in through that entry; otherwise the login
                    // goes to the service using the id and password.
                    if (dv != null && dv.getIp() != null && dv.getIp().length() > 0) {
                        dv.setPasswork(passsword);
                        IntefaceManager.sendLogin(dv, handler, false, true);
                    } else {
                        IntefaceManager.sendServiceLogin(deviceId, passsword, handler, false, true);
                    }
                } else {
                    saveSuccess();
                }
            } else {
                saveSuccess();
            }
        } else {
            // On failure the loading dialog closes and the screen stays open for another try.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (state == 3) {
                Toast.makeText(this, "请在互联网情况下修改！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 删除设备操作；
     */
    private void deleteDeviceData(int state) {
        String deviceId = data.getLoginId().toUpperCase();

        DevicesDB db = new DevicesDB(this);
        db.open();
        boolean isHave = db.checkDeviceId(deviceId);
        boolean isSuc = db.delete(deviceId);
        db.close();
        // Every state except 2 proceeds regardless of the DevicesDB result; state 2 needs the row
        // to have existed and the delete to have succeeded.
        if (state != 2 || (isHave && isSuc)) {
            // Rows keyed by this id are also removed from the channel, control channel and control
            // switch tables.
            ChannelsDB cdb = new ChannelsDB(this);
            cdb.open();
            cdb.delete(deviceId);
            cdb.close();
            ControlChannelsDB controlChannelsDb = new ControlChannelsDB(this);
            controlChannelsDb.open();
            controlChannelsDb.delete(deviceId);
            controlChannelsDb.close();
            ControlSwitchsDB controlSwitchsDb = new ControlSwitchsDB(this);
            controlSwitchsDb.open();
            controlSwitchsDb.delete(deviceId);
            controlSwitchsDb.close();
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
                if (deviceId.equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {
                    // Deleting the current box also removes its AutoDeviceDB row, stops the main
                    // activity and sends it message 6. It then clears StaticDatas.deviceData and
                    // calls Tooles.registerXGPush with an empty id and 1.
                    AutoDeviceDB adb = new AutoDeviceDB(this);
                    adb.open();
                    adb.delete(deviceId);
                    adb.close();
                    if (StaticDatas.mainActivity != null) {
                        StaticDatas.mainActivity.stop(true);
                        StaticDatas.mainActivity.handler.sendEmptyMessage(6);
                    }
                    StaticDatas.deviceData = null;
                    Tooles.registerXGPush("", 1);//注销信鸽推送；
                }
            }
            Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
            this.setResult(500, new Intent());
            this.finish();
        } else {
            Toast.makeText(this, "删除失败！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 创建加载进度dialog
     */
    private Dialog createLoadingDialog(String msg) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; the layout params are supplied in setContentView below.
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        img.startAnimation(animation);
        tipTextView.setText(msg);
        final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
        // The dialog is not cancelable, so only a reply case or the timeout closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The Handler is created on the main thread, so the Runnable runs there. Because it is not
        // kept, onDestroy cannot remove it.
        Handler han = new Handler();
        // 20秒后仍未返回则关闭加载框并按超时处理
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a reply already dismissed the dialog, nothing happens. For example, a reply
                // at 5 s dismisses it, so at 20 s isShowing is false and no toast appears.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    if (!isDestroy) {
                        loadingDialog.dismiss();
                        // A request still pending after 20000 ms is reported as a failed save and
                        // the screen stays open.
                        Toast.makeText(EditEleBoxActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 20000);
        return loadingDialog;
    }

}
