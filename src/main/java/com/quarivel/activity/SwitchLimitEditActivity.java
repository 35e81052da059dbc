/*
 * Lets the user edit one setting of a switch channel (its line name, a voltage upper/lower pair,
 * or a single power, current, leakage-current or temperature limit), with the "name" intent extra
 * choosing both the title and which input group is shown. On save, check validates network, device
 * state and input; then the value goes out over HTTP when the device is online, using a LAN or WAN
 * request shape chosen by StaticDatas.WanORLan, or over UDP when it is not online but has a UDP
 * address. The shared handler is handed to the send calls, and handlerMessage reacts to its
 * message codes: 1 and 9 schedule 3 after three seconds, 3 syncs the switch config and closes the
 * screen, and 10 reports failure. The ChannelData from the intent supplies the prefilled values
 * and, on some LAN paths, is modified and sent whole through IntefaceManager.sendLimit.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.common.IntefaceManager;
import com.quarivel.common.RealTimeUDP;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.model.ChannelData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.L;
import com.quarivel.toole.Tooles;
import com.loopj.android.http.RequestParams;

/**
 * 编辑“线路名称，功率限额，电流限额，电压限额，漏电流限额，温度限额”
 *
 */
public class SwitchLimitEditActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

    /**
     * Channel passed in by the caller as a Serializable extra; it prefills the inputs and supplies
     * the info id that every request targets.
     */
    private ChannelData channelData = null;

    private EditText etLineName;
    private EditText edDyUpper;
    private EditText edDyLower;
    private EditText etValue;

    private String mac = "";
    private String name = "";
    /**
     * Raw limit text from the "value" extra, read only for the single-value editors.
     */
    private String value = "";
    /**
     * Created anew on each save and dismissed by handler messages 2, 3 and 10, so a stale
     * reference from an earlier save may already be dismissed.
     */
    private Dialog loadingDialog;
    /**
     * Wraps this activity as the receiver of messages from the network layers; onDestroy clears
     * its queue.
     */
    private HandlerUtil.HandlerMessage handler;

    @Override
    public void handlerMessage(Message msg) {
        // Codes 1 and 9 both only schedule code 3, so success paths close the screen after a
        // three-second delay rather than immediately.
        switch (msg.what) {
            case 1:
                // 延时3s后发送同步参数
                handler.sendEmptyMessageDelayed(3, 3000);
                break;
            case 2:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;
            case 3:
                // 发送同步参数后关闭界面
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // The sync is sent before finish() because sendSwitch hands this activity to
                // RealTimeUDP as its context.
                sendSwitch();
                Toast.makeText(this, "命令已提交，生效中. . .",
                        Toast.LENGTH_SHORT).show();
                // Flag left in shared static state for other screens to notice that channel data
                // changed.
                StaticDatas.isRef = true;
                finish();

                break;
            case 9:
                handler.sendEmptyMessageDelayed(3, 3000);
                break;
            case 10:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                Toast.makeText(SwitchLimitEditActivity.this,
                        "修改失败", Toast.LENGTH_SHORT).show();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.switchlimitedit);
        handler = new HandlerUtil.HandlerMessage(this);

        try {
            // A failed cast is caught here and the screen closes before initview runs; a missing
            // extra leaves channelData null instead.
            channelData = (ChannelData) this.getIntent().getSerializableExtra(
                    "ChannelData");
        } catch (Exception e) {
            Toast.makeText(SwitchLimitEditActivity.this, "未获取到实时数据！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mac = getIntent().getStringExtra("mac");
        name = getIntent().getStringExtra("name");

        initview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null){
            // Passing null removes every pending message, so a delayed code 3 cannot dismiss the
            // dialog, send a sync or call finish after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows exactly one of the three input groups based on name: the voltage pair, the line-name
     * field, or the generic value field with its unit label.
     */
    protected void initview() {

        TextView tltleview = (TextView) findViewById(R.id.titleview);

        LinearLayout lineName = (LinearLayout) findViewById(R.id.lineName);
        etLineName = (EditText) findViewById(R.id.etLineName);

        LinearLayout dy = (LinearLayout) findViewById(R.id.dy);
        edDyUpper = (EditText) findViewById(R.id.edDyUpper);
        edDyLower = (EditText) findViewById(R.id.edDyLower);

        LinearLayout llValue = (LinearLayout) findViewById(R.id.llValue);
        etValue = (EditText) findViewById(R.id.etValue);
        TextView value_unit = (TextView) findViewById(R.id.valueUnit);

        tltleview.setText(name);

        if (name.equals("电压限额")) {// 电压限额
            dy.setVisibility(View.VISIBLE);
            lineName.setVisibility(View.GONE);
            llValue.setVisibility(View.GONE);
            edDyUpper.setText(channelData.getMxgy());
            edDyLower.setText(channelData.getMxqy());
            if (channelData.getMxgy() != null && channelData.getMxgy().length() > 0){
                // Puts the cursor after the prefilled text; only the upper voltage field gets
                // this.
                edDyUpper.setSelection(channelData.getMxgy().length());
            }
        } else if (name.equals("线路名称")) {// 线路名称
            dy.setVisibility(View.GONE);
            lineName.setVisibility(View.VISIBLE);
            llValue.setVisibility(View.GONE);
            etLineName.setText(channelData.getName());
            if (channelData.getName() != null && channelData.getName().length() > 0){
                etLineName.setSelection(channelData.getName().length());
            }
        } else { // 功率限额，电流限额，漏电流限额，温度限额
            dy.setVisibility(View.GONE);
            lineName.setVisibility(View.GONE);
            llValue.setVisibility(View.VISIBLE);

            // Only the generic branch reads "value" and "unit" from the intent; the other branches
            // prefill from channelData.
            value = getIntent().getStringExtra("value");
            value_unit.setText(getIntent().getStringExtra("unit"));
            try {
                if (value != null && !value.equals("0")) {
                    // The stored value is truncated to a whole number for editing, e.g. "12.7"
                    // shows as "12"; text that fails to parse falls to the catch and shows "0".
                    int x = (int) Float.parseFloat(value);
                    etValue.setText(x + "");
                } else {
                    etValue.setText("0");
                }
            } catch (Exception e) {
                etValue.setText("0");
            }

            if (value != null && value.length() > 0){
                etValue.setSelection(etValue.getText().length());
            }
        }

    }

    /**
     * Does nothing unless check passes; if the device is neither online nor UDP with a non-empty
     * IP, no dialog appears and nothing is sent.
     */
    public void saveAction(View v) {
        if (check()) {

            // Online status is tested first, so a device that is both online and UDP-capable
            // always takes the HTTP path.
            if (StaticDatas.deviceData.isOnline()) {
                // HTTP 登录模式
                loadingDialog = Tooles.createLoadingDialog(this, "修改中，请稍等...");
                loadingDialog.show();

                updateHttpTag();

            } else if (StaticDatas.deviceData.isUDP()
                    && StaticDatas.deviceData.getIp().length() > 0) {
                // UDP 模式
                loadingDialog = Tooles.createLoadingDialog(this,"修改中，请稍等...");
                loadingDialog.show();
                updateUdpTag();
            }
        }
    }

    /**
     * Builds the HTTP request for the edited setting: LAN paths use upper-case "CMD" keys or
     * sendLimit with the mutated channel, WAN paths use lower-case "cmd" keys with named limit
     * commands.
     */
    private void updateHttpTag() {
        RequestParams params = new RequestParams();
        // Read for every case, though the line-name and voltage cases use their own fields
        // instead.
        String modValue = etValue.getText().toString();
        switch (name) {
            case "线路名称":// 修改线路名称
                String lineName = etLineName.getText().toString().trim();

                if (StaticDatas.WanORLan.equals("LAN")
                        && StaticDatas.deviceData != null) {

                    // The new name is written into channelData on both branches before sending, so
                    // the in-memory channel already carries it whatever the response.
                    channelData.setName(lineName);
                    IntefaceManager.sendLimit(channelData, handler);
                } else {
                    channelData.setName(lineName);
                    // 广域网模式接口 修改线路名称
                    params.put("cmd", "SET_TITLE");
                    params.put("value1", channelData.getInfoId());
                    params.put("value2", lineName);

                    IntefaceManager.sendRemotectrl(SwitchLimitEditActivity.this,
                            params, handler);
                }

                break;
            case "电压限额":// 修改电压限额
                String mxgy = edDyUpper.getText().toString();
                String mxqy = edDyLower.getText().toString();

                if (StaticDatas.WanORLan.equals("LAN")
                        && StaticDatas.deviceData != null) {

                    // On LAN the voltage pair needs two requests: this one sets the upper bound
                    // with a null handler, so only the lower-bound request below can report back
                    // to handlerMessage.
                    RequestParams params2 = new RequestParams();
                    params2.put("CMD", "SET_SW_CONFIG");
                    params2.put("value1", channelData.getInfoId());
                    params2.put("value2", "ALR_VOLT_UP");
                    params2.put("value3", mxgy);

                    IntefaceManager.sendRemotectrl(SwitchLimitEditActivity.this,
                            params2, null);

                    params.put("CMD", "SET_SW_CONFIG");
                    params.put("value1", channelData.getInfoId());
                    params.put("value2", "ALR_VOLT_DN");
                    params.put("value3", mxqy);
                } else {
                    params.put("cmd", "LIMIT_VOLTAGE");
                    params.put("type", "0xC7");
                    params.put("nodeNo", channelData.getInfoId());
                    params.put("upper", mxgy);
                    params.put("lower", mxqy);
                }
                // Shared send for both voltage branches: the LAN lower-bound request or the WAN
                // request that carries both bounds.
                IntefaceManager.sendRemotectrl(SwitchLimitEditActivity.this,
                            params, handler);

                break;
            case "功率限额":// 修改功率限额
                if (StaticDatas.WanORLan.equals("LAN")
                        && StaticDatas.deviceData != null) {

                    // 局域网模式接口 修改功率限额
                    channelData.setMxgg(modValue);
                    IntefaceManager.sendLimit(channelData, handler);
                } else {
                    // 广域网模式接口 修改功率限额
                    params.put("cmd", "LIMIT_POWER");
                    params.put("value1", channelData.getInfoId());
                    params.put("value4", modValue);

                    IntefaceManager.sendRemotectrl(SwitchLimitEditActivity.this,
                            params, handler);
                }

                break;
            case "电流限额":// 修改电流限额
                if (StaticDatas.WanORLan.equals("LAN")
                        && StaticDatas.deviceData != null) {

                    // 局域网模式接口 修改电流限额
                    channelData.setMxgl(modValue);
                    IntefaceManager.sendLimit(channelData, handler);
                } else {
                    // 广域网模式接口 修改电流限额
                    params.put("cmd", "LIMIT_CURRENT");
                    params.put("value1", channelData.getInfoId());
                    int xe = Integer.parseInt(modValue);
                    // WAN current limit is sent scaled by 100, e.g. 16 becomes 1600.
                    params.put("value5", xe * 100);

                    IntefaceManager.sendRemotectrl(SwitchLimitEditActivity.this,
                            params, handler);
                }

                break;
            case "漏电流限额":// 修改漏电流限额
                if (StaticDatas.WanORLan.equals("LAN")
                        && StaticDatas.deviceData != null) {

                    params.put("CMD", "SET_SW_CONFIG");
                    params.put("value1", channelData.getInfoId());
                    params.put("value2", "ALR_LEAK");
                    int xe2 = Integer.parseInt(modValue);
                    // LAN leakage limit is scaled by 10, e.g. 30 becomes 300; the WAN branch sends
                    // the typed text unscaled.
                    params.put("value3", xe2*10);

                }else {
                    // 广域网模式接口 修改漏电流限额
                    params.put("cmd", "LIMIT_LEAKAGE_CURRENT");
                    params.put("type", "0xC9");
                    params.put("nodeNo", channelData.getInfoId());
                    params.put("upper", modValue);
                }
                L.i("漏电流限额："+params);
                IntefaceManager.sendRemotectrl(SwitchLimitEditActivity.this,
                            params, handler);

                break;
            case "温度限额":// 修改温度限额
                if (StaticDatas.WanORLan.equals("LAN")
                        && StaticDatas.deviceData != null) {

                    RequestParams params2 = new RequestParams();
                    params2.put("CMD", "SET_SW_CONFIG");
                    params2.put("value1", channelData.getInfoId());
                    params2.put("value2", "ALR_TMPRT");
                    int xe2 = Integer.parseInt(modValue);
                    // LAN temperature limit is scaled by 10, e.g. 60 becomes 600; the WAN branch
                    // sends the raw text.
                    params2.put("value3", xe2 * 10);

                    IntefaceManager.sendRemotectrl(SwitchLimitEditActivity.this,
                            params2, handler);

                } else {
                    // 广域网模式接口 修改温度限额
                    params.put("cmd", "LIMIT_TEMPERATURE");
                    params.put("type", "0xCA");
                    params.put("nodeNo", channelData.getInfoId());
                    params.put("upper", modValue);
                    IntefaceManager.sendRemotectrl(SwitchLimitEditActivity.this,
                            params, handler);
                }

                break;
        }
    }

    /**
     * Sends the edited setting through the UDPManager singleton; unlike the HTTP path, non-numeric
     * input is replaced by a default instead of being parsed directly.
     */
    private void updateUdpTag() {

        String modValue = etValue.getText().toString();
        int modSts = 0;

        String devType = channelData.getType();// 设备类型
        // Unit divisor used to convert power and current inputs into device units; values of 0 or
        // less mean no division.
        int devCUnit = channelData.getCunit();
        UDPManager udpManager = UDPManager.getInstance();
        switch (this.name) {
            case "线路名称":// 修改线路名称
                String lineName = etLineName.getText().toString().trim();
                UDPManager.getInstance().sendModifyName(
                        channelData.getInfoId(), lineName, handler);
                break;
            case "电压限额":// 修改电压限额
                String mxgy = edDyUpper.getText().toString();
                String mxqy = edDyLower.getText().toString();
                int upper = 0;
                // Text that is not numeric leaves the bound at 0.
                if (mxgy != null && Tooles.isNumber(mxgy)) {
                    upper = Integer.parseInt(mxgy);
                }
                int lower = 0;
                if (mxqy != null && Tooles.isNumber(mxqy)) {
                    lower = Integer.parseInt(mxqy);
                }

                // 160 型设备数值乘以10
                if (devType.equals("160")) {
                    upper = upper * 10;
                    lower = lower * 10;
                }

                UDPManager.getInstance().sendModifyVOL(channelData.getInfoId(),
                        upper, lower, handler);

                break;
            case "功率限额":// 修改功率限额
                modSts = 1;// 输入无效时默认为1
                // Strips a watt suffix so input such as "1000瓦" still parses.
                modValue = modValue.replace("瓦", "");
                if (modValue != null && Tooles.isNumber(modValue)) {
                    modSts = Integer.parseInt(modValue);
                    if (0 < devCUnit) {
                        // Integer division truncates, e.g. 1000 with devCUnit 3 sends 333; any
                        // non-numeric input sends 1.
                        modSts = modSts / devCUnit;
                    }
                }
                udpManager.sendModifyPWR(channelData.getInfoId(), modSts,
                        handler);

                break;
            case "电流限额":// 修改电流限额
                modSts = 1;// 输入无效时默认为1
                // Same handling as power, with an ampere suffix removed before parsing.
                modValue = modValue.replace("安", "");
                if (modValue != null && Tooles.isNumber(modValue)) {
                    modSts = Integer.parseInt(modValue);
                    if (0 < devCUnit) {
                        modSts = modSts / devCUnit;
                    }
                }
                udpManager.sendModifyCUR(channelData.getInfoId(), modSts,
                        handler);
                break;
            case "漏电流限额":// 修改漏电流限额
                // Leakage and temperature default to 0 when the text is not numeric and otherwise
                // are sent ×10, e.g. 45 becomes 450.
                if (modValue != null && Tooles.isNumber(modValue)) {
                    modSts = Integer.parseInt(modValue);
                    modSts = modSts * 10;
                }
                udpManager.sendModifyLKI(channelData.getInfoId(), modSts,
                        handler);
                break;
            case "温度限额":// 修改温度限额
                if (modValue != null && Tooles.isNumber(modValue)) {
                    modSts = Integer.parseInt(modValue);
                    modSts = modSts * 10;
                }
                udpManager.sendModifyTMPH(channelData.getInfoId(), modSts,
                        handler);
                break;
        }

    }

    /**
     * 发送开关配置同步
     */
    private void sendSwitch() {
        // Sets the context on the shared singleton before sending, so the sync runs against this
        // activity.
        RealTimeUDP realTimeUDP = RealTimeUDP.getInstance();
        realTimeUDP.context = this;
        realTimeUDP.sendSwitchConfig();
    }

    /**
     * Validates in order: network, device reachability, then the input for the current name; any
     * exception inside, such as non-numeric voltage text failing Double.parseDouble, is caught and
     * reported with the too-large toast.
     */
    private boolean check() {
        try {

            // A network state of 0 is treated as having no connection.
            if (Tooles.checkNetState(this) == 0) {
                Toast.makeText(SwitchLimitEditActivity.this,
                        "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
                return false;
            }

            // 检查设备在线状态
            if (StaticDatas.deviceData == null
                    || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())) {
                Toast.makeText(
                        SwitchLimitEditActivity.this,
                        StaticDatas.deviceData != null
                                && StaticDatas.deviceData.getFailMessage() != null
                                && StaticDatas.deviceData.getFailMessage()
                                .length() > 0 ?
                                StaticDatas.deviceData.getFailMessage()
                                : "您连接的电箱不在线！",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            if (name.equals("线路名称")) {
                String key = etLineName.getText().toString();
                if (key != null && key.length() < 1) {
                    Toast.makeText(SwitchLimitEditActivity.this, "请输入线路名称！",
                            Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            } else if (name.equals("功率限额")) {// 功率
                String key = etValue.getText().toString();
                if (key != null && key.length() < 1) {
                    Toast.makeText(SwitchLimitEditActivity.this, "请输入功率值！",
                            Toast.LENGTH_SHORT).show();

                    return false;
                } else if (key.equals("0")) {
                    Toast.makeText(SwitchLimitEditActivity.this, "功率值要大于0瓦！",
                            Toast.LENGTH_LONG).show();

                    return false;
                } else {
                    return true;
                }
            } else if (name.equals("电流限额")) {
                String key = etValue.getText().toString();
                if (key != null && key.length() < 1) {
                    Toast.makeText(SwitchLimitEditActivity.this, "请输入电流值！",
                            Toast.LENGTH_SHORT).show();

                    return false;
                } else {
                    return true;
                }
            } else if (name.equals("电压限额")) {
                String mxgy = edDyUpper.getText().toString();
                String mxqy = edDyLower.getText().toString();
                if (mxgy != null && mxgy.length() < 1) {

                    Toast.makeText(SwitchLimitEditActivity.this, "电压上限值不能为空!",
                            Toast.LENGTH_SHORT).show();
                    return false;
                } else if (mxqy != null && mxqy.length() < 1) {
                    Toast.makeText(SwitchLimitEditActivity.this, "电压下限值不能为空!",
                            Toast.LENGTH_SHORT).show();
                    return false;
                } else if (Double.parseDouble(mxgy) < Double.parseDouble(mxqy)) {
                    Toast.makeText(SwitchLimitEditActivity.this,
                            "电压上限值不能小于下限值!", Toast.LENGTH_SHORT)
                            .show();
                    return false;
                } else {
                    return true;
                }
            } else if (name.equals("漏电流限额")) {// 漏电流
                String key = etValue.getText().toString();
                if (key != null && key.length() < 1) {
                    Toast.makeText(SwitchLimitEditActivity.this, "请输入漏电流值！",
                            Toast.LENGTH_SHORT).show();

                    return false;
                } else {
                    return true;
                }
            } else if (name.equals("温度限额")) {// 温度
                String key = etValue.getText().toString();
                if (key != null && key.length() < 1) {
                    Toast.makeText(SwitchLimitEditActivity.this, "请输入温度值！",
                            Toast.LENGTH_SHORT).show();

                    return false;
                } else {
                    return true;
                }
            } else {
                // Names outside the six known labels pass validation, and both send methods then
                // match no case.
                return true;
            }

        } catch (Exception e) {
            Toast.makeText(SwitchLimitEditActivity.this,
                    "输入的数据过大！", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Closes without saving; nothing sent earlier is undone.
     */
    public void backAction(View v) {
        finish();
    }

}
