/*
 * Provides the screen for adding an electric box by its device ID, password, name and install
 * city. The ID can come from typing, from launch extras ("code" or "mac"), from an NFC tag, or
 * from the scanner or search screens, whose results return through onActivityResult under request
 * code 800. saveAction validates the input with check(), shows a loading dialog with a 20-second
 * timeout, and then picks one of three requests based on the cached StaticDatas.deviceDatas entry:
 * a UDP sub-device password check, a LAN login by IP and port, or a server login. Replies arrive
 * as HandlerUtil messages in handlerMessage, which dismisses the dialog and either reports the
 * failure or calls saveDeviceData to persist the box and finish. The `data` object built in
 * saveAction is shared by the handler and saveDeviceData, and isDestroy stops the timeout from
 * acting once the screen closes.
 */
package com.quarivel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.AutoDeviceDB;
import com.quarivel.db.DevicesDB;
import com.quarivel.model.DeviceData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.L;
import com.quarivel.toole.NfcUtils;
import com.quarivel.toole.Tooles;
import com.quarivel.toole.UDPTooles;
import com.quarivel.view.SmallDialog;
import com.quarivel.zxing.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddEleBoxActivity extends AppCompatActivity implements
        HandlerUtil.OnReceiveMessage {

    private EditText nameInputBox;
    private EditText deviceIdInputBox;
    private EditText passwordInputBox;
    private TextView cityView;
    /**
     * Receives network replies for this screen; onDestroy clears its queue so no reply is handled
     * after the activity is gone.
     */
    private HandlerUtil.HandlerMessage handler;

    /**
     * Launch mode from the "type" extra: 2 pre-fills the ID from "code", 3 from "mac", and any
     * other value leaves it empty.
     */
    private int type = 1;
    private String code = "";
    private boolean isDestroy = false;
    private DeviceData data;
    /**
     * Records which path saveAction took ("LAN" or "WAN") so saveDeviceData can copy it into
     * StaticDatas for a first device.
     */
    private String WanORLan = "WAN";
    private Dialog dialog = null;
    private String addmac = "";

    /**
     * Dispatches reply codes: 2 shows a failure reason, 3 sends the add-device request with the
     * DeviceData built in saveAction, 4 is the save timeout posted by createLoadingDialog, and 9
     * and 10 both mean success; only 10 also writes the box to DevicesDB.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // 添加设备失败
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Used unless the global deviceData carries a non-empty failure message, which
                // then takes its place.
                String msgs = "连接的电箱不在线或输入有误！";
                if (StaticDatas.deviceData != null
                        && StaticDatas.deviceData.getFailMessage() != null
                        && StaticDatas.deviceData.getFailMessage().length() > 0) {
                    msgs = StaticDatas.deviceData.getFailMessage();
                }
                Toast.makeText(this, msgs, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                // Relies on `data` having been set by saveAction; this code is expected only after
                // a save has started.
                IntefaceManager.sendAddDevice(data, handler);
                break;
            case 4:
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
                break;
            case 9:
                if (dialog != null) {
                    dialog.dismiss();
                }
                saveDeviceData(1);
                break;
            case 10:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // State 2 makes saveDeviceData insert the box into DevicesDB, while code 9 passes
                // 1 and skips that insert.
                saveDeviceData(2);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tooles.setWindowStatusBarColor(this, R.color.act_theme1);
        // Global flag that stays true while this screen exists; onDestroy resets it.
        StaticDatas.isAddEleBox = true;
        Intent intents = getIntent();
        type = intents.getIntExtra("type", 1);
        if (type == 2) {
            code = intents.getStringExtra("code");
        } else if(type==3){
            addmac = intents.getStringExtra("mac");
        }
        setContentView(R.layout.add_electricbox);
        handler = new HandlerUtil.HandlerMessage(this);
        deviceIdInputBox = (EditText) this.findViewById(R.id.addelebox_deviceId);
        nameInputBox = (EditText) this.findViewById(R.id.addelebox_name);
        passwordInputBox = (EditText) this.findViewById(R.id.addelebox_pwd);
        cityView = (TextView) findViewById(R.id.city);
        // getStringExtra returns null when the extra is absent, hence the null check before
        // pre-filling.
        if (code != null && code.length() > 0) {
            deviceIdInputBox.setText(code);
        }
        // In type 3 the MAC extra fills the ID field; code stays empty in this mode, so only one
        // of the two pre-fills runs.
        if (type == 3 && addmac != null && addmac.length() > 0) {
            deviceIdInputBox.setText(addmac);
        }
        SysApplication.getInstance().addActivity(this);
        // NFC is set up only for a logged-in user on a device that has NFC, matching the checks
        // repeated in onNewIntent and onResume.
        if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
            if (Tooles.hasNfc(this)) {
                // Processes the launch intent as a possible NFC tag, so a tag that opened this
                // screen fills the ID field at once.
                onNewIntent(getIntent());
                new NfcUtils(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting isDestroy makes a pending loading-dialog timeout do nothing; it posts through
        // its own Handler, which removeCallbacksAndMessages below does not reach.
        StaticDatas.isAddEleBox = false;
        isDestroy = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Tooles.isSoftShowing(this)) {
            Tooles.hideKeyboard(this);
        }
        // NfcUtils is constructed only when NFC exists, so its adapter may be unset here; any
        // exception from enabling foreground dispatch is caught and ignored.
        try {
            if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
                NfcUtils.mNfcAdapter.enableForegroundDispatch(this,
                        NfcUtils.mPendingIntent, NfcUtils.mIntentFilter,
                        NfcUtils.mTechList);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (StaticDatas.userId == null || StaticDatas.userId.length() == 0) {
                return;
            }
            if (!Tooles.hasNfc(this)) {
                return;
            }
            // The first character of the tag text is dropped. For example, a 13-character result
            // leaves 12 characters, which must pass Tooles.isMac; results of two characters or
            // fewer are ignored without a message.
            String result = NfcUtils.readNFCFromTag(intent);
            if (result.length() > 2) {
                String code = result.substring(1, result.length());
                if (code != null && Tooles.isMac(code)) {
                    deviceIdInputBox.setText(code);
                } else {
                    Toast.makeText(this, "无法识别该NFC码！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (UnsupportedEncodingException e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 800 is shared by the scanner, search, city picker and AddEleBox2Activity,
        // so the result code tells them apart: 600 carries a "code" and 500 carries a "city".
        if (requestCode == 800 && resultCode == 600) {
            String code = data.getStringExtra("code");
            L.i("Mantunsci_====>" + code.indexOf("Mantunsci_"));
            if (code != null && code.length() > 0) {
                // 扫码结果带有特定前缀时打开新页面，否则直接填入设备号
                if (code.indexOf("Mantunsci_") != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("code", code);
                    intent.setClass(this, AddEleBox2Activity.class);
                    startActivityForResult(intent, 800);
                } else if (code != null && code.length() > 0) {
                    deviceIdInputBox.setText(code);
                }
            }
        } else if (requestCode == 800 && resultCode == 500) {
            String city = data.getStringExtra("city");
            if (city != null && city.length() > 0) {
                cityView.setText(city);
            }
        }
    }

    /**
     * 返回
     */
    public void backAction(View view) {
        // Marks the screen as closing so a pending save timeout does not post failure code 4.
        isDestroy = true;
        finish();
    }

    /**
     * 首页
     */
    public void homeAction(View view) {
        isDestroy = true;
        // Result 700 with an empty intent lets the caller tell "home" apart from plain back, which
        // sets no result.
        setResult(700, new Intent());
        finish();
    }

    /**
     * 选择城市
     */
    public void selectCityAction(View view) {
        Intent intent = new Intent();
        intent.setClass(this, CitySelectActivity.class);
        startActivityForResult(intent, 800);
    }

    /**
     * 扫描二维码
     */
    public void scansAction(View view) {
        // With camera access the scanner opens and its code returns as result 600; otherwise an
        // explanation dialog is shown first.
        if (Tooles.setCAMERAPermission(this)) {
            Intent intent = new Intent();
            intent.setClass(this, CaptureActivity.class);
            startActivityForResult(intent, 800);
        } else {
            SmallDialog dialog = new SmallDialog();
            dialog.showBoxDialog(
                    this,
                    "电博士请求使用摄像头",
                    "电博士需要申请摄像头拍摄权限，以便您能通过扫一扫、上传照片或视频实现扫描二维码、上传照片头像等服务。拒绝或取消授权不影响使用其他服务",
                    "取消", "去开启");
            dialog.setOnDialogBoxOnClick(new SmallDialog.BoxOnClick() {

                @Override
                public void qxClick() {
                }

                @Override
                public void qrClick() {
                    // Runtime permission requests exist only from API 23, so older systems do
                    // nothing when the user confirms.
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        // 现在检查是否有摄像头权限、如果没有则申请摄像头权限权限
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] {
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.CAMERA }, 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * 搜索设备
     */
    public void searchAction(View view) {
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        startActivityForResult(intent, 800);
    }

    /**
     * 保存按钮
     */
    public void saveAction(View view) {
        // Storage permission is checked before validation; without it, the explanation dialog
        // below is shown instead of saving.
        if (Tooles.setPermission(this)) {
            if (check()) {
                String deviceId = deviceIdInputBox.getText().toString().trim();
                String pwd = passwordInputBox.getText().toString().trim();
                String name = nameInputBox.getText().toString().trim();
                String city = cityView.getText().toString();
                if (name == null) {
                    name = "";
                }
                if (city == null) {
                    city = "";
                }
                // Kept in a field because handler code 3 and saveDeviceData use this object after
                // this method returns.
                data = new DeviceData();
                data.setLoginId(deviceId);
                data.setPasswork(pwd);
                data.setName(name);
                data.setCity(city);
                dialog = createLoadingDialog("保存中，请稍等...");
                dialog.show();
                // The cache is looked up with the upper-cased ID, so typed "aabbccddeeff" finds an
                // entry stored under "AABBCCDDEEFF".
                DeviceData ds = StaticDatas.deviceDatas.get(deviceId.toUpperCase());
                // Only a cached entry with a non-empty IP takes a local path; anything else goes
                // to the server login below.
                if (ds != null && ds.getIp() != null && ds.getIp().length() > 0) {
                    if (ds.isUDP()) {
                        // UDP子设备
                        if (ds.getPasswork() == null
                                || ds.getPasswork().length() == 0
                                || ds.getPasswork().equals("7A1511BC1AFF6155")
                                || ds.getPasswork().equals(
                                UDPTooles.md5(pwd))) {
                            IntefaceManager.sendAddDevice(data, handler);
                        } else {
                            dialog.dismiss();
                            Toast.makeText(this, "密码错误！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        WanORLan = "LAN";
                        // The LAN login reuses the cached address and port and marks whether this
                        // will be the user's first device.
                        this.data.setIp(ds.getIp());
                        this.data.setPort(ds.getPort());
                        boolean isFirst = StaticDatas.userDevices.size() == 0;
                        IntefaceManager
                                .sendLogin(this.data, handler, true, isFirst);
                    }
                } else {
                    WanORLan = "WAN";
                    boolean isFirst = StaticDatas.userDevices.size() == 0;
                    // With no usable cache entry, the server login gets the raw ID and password,
                    // plus the same first-device flag.
                    IntefaceManager.sendServiceLogin(deviceId, pwd, handler,
                            true,isFirst);
                }
            }
        } else {
            SmallDialog dialog = new SmallDialog();
            dialog.showBoxDialog(
                    this,
                    "电博士需要申请存储权限",
                    "电博士需要申请文件存储权限，以便您可以把电箱数据保存在本地数据库中、正常下载保存APP文件等。拒绝或取消授权不影响使用其他服务",
                    "取消", "去开启");
            dialog.setOnDialogBoxOnClick(new SmallDialog.BoxOnClick() {

                @Override
                public void qxClick() {
                }

                @Override
                public void qrClick() {
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        // 现在检查是否有存储权限、如果没有则申请存储权限
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] {
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    1);
                            // Cleared right after the permission request is issued, whatever the
                            // user later answers.
                            StaticDatas.isStorage = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks fields in a fixed order and shows a toast for the first failure only: empty ID, ID
     * format, already-added ID, empty password, name, city, no network (netState 0), then storage
     * permission. It returns true only when every check passes.
     */
    private boolean check() {
        boolean is = false;
        String deviceId = deviceIdInputBox.getText().toString().trim();
        String pwd = passwordInputBox.getText().toString().trim();
        String name = nameInputBox.getText().toString().trim();
        String city = cityView.getText().toString();
        int netState = Tooles.checkNetState(this);
        if (deviceId.length() == 0) {
            Toast.makeText(this, "请输入设备号！", Toast.LENGTH_SHORT).show();
        } else if (!(is = checkDeviceId(deviceId))) {
            Toast.makeText(this, "设备号格式错误！", Toast.LENGTH_SHORT).show();
        } else {
            DevicesDB db = new DevicesDB(this);
            db.open();
            is = db.checkDeviceId(deviceId);
            if (is) {
                Toast.makeText(this, "该电箱已添加过！", Toast.LENGTH_SHORT).show();
                db.close();
                is = false;
            } else {
                // The database is closed on both branches before the remaining checks run.
                db.close();
                if (pwd.length() == 0) {
                    Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else if (name.length() == 0) {
                    Toast.makeText(this, "请给电箱取名！", Toast.LENGTH_SHORT).show();
                } else if (city.length() == 0) {
                    Toast.makeText(this, "请选择安装城市！", Toast.LENGTH_SHORT)
                            .show();
                } else if (netState == 0) {
                    Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT)
                            .show();
                } else if (!Tooles.setPermission(this)) {
                    Toast.makeText(this,
                            "添加设备需要使用到本地存储权限，请打开存储权限！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    is = true;
                }
            }
        }
        return is;
    }

    private boolean checkDeviceId(String deviceId) {
        // Accepts exactly 12 ASCII letters or digits. For example, "AABBCCDDEEFF" passes, while
        // "AA:BB:CC:DD:EE:FF" (17 characters with colons) and an 11-character ID fail.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]{12}$");
        Matcher matcher = pattern.matcher(deviceId);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 添加电箱成功
     */
    private void saveDeviceData(int state) {
        // 保存数据
        if (state == 2) {
            // Only handler code 10 passes state 2, so only that reply stores the box in the local
            // device list.
            DevicesDB db = new DevicesDB(this);
            db.open();
            db.insert(data);
            db.close();
        }
        // When the user has no devices yet, the new box becomes the current device. The shared
        // `data` object is marked logged in and online, saved to AutoDeviceDB, announced to the
        // main activity with message 6, and registered for push under its login ID.
        boolean isFirst = StaticDatas.userDevices.size() == 0;
        if (isFirst) {
            StaticDatas.WanORLan = WanORLan;
            StaticDatas.deviceData = data;
            StaticDatas.deviceData.setLogin(true);
            StaticDatas.deviceData.setOnline(true);
            AutoDeviceDB db = new AutoDeviceDB(this);
            db.open();
            db.insert(StaticDatas.deviceData);
            db.close();
            if (StaticDatas.mainActivity != null) {
                StaticDatas.mainActivity.handler.sendEmptyMessage(6);
                StaticDatas.mainActivity.start();
            }
            if (StaticDatas.deviceData != null) {
                Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
            }
        }
        Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
        // Result 500 with an empty intent tells the caller the box was added; the screen then
        // closes.
        setResult(500, new Intent());
        finish();
    }

    /**
     * 得到自定义的progressDialog
     *
     * @param msg
     * @return
     */
    @SuppressLint("InflateParams")
    private Dialog createLoadingDialog(String msg) {
        // Builds a dialog with a spinning image and the given message, and arms a timeout that
        // turns a missing reply into failure code 4.
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
                R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);// 创建自定义样式dialog

        // Because the dialog cannot be cancelled, only a handler reply or the timeout below closes
        // it.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        // 20秒后仍未完成则视为保存失败
        new Handler().postDelayed(new Runnable() {
            // Runs 20000 ms after the dialog is created, not after it is shown. Success and
            // failure replies dismiss the dialog first, so a late timeout finds it hidden and
            // posts nothing; a destroyed screen is also skipped through isDestroy.
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()
                        && !isDestroy) {
                    loadingDialog.dismiss();
                    handler.sendEmptyMessage(4);
                }
            }
        }, 20000);
        return loadingDialog;
    }

}
