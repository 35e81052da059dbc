/*
 * Lets the user pick one device from their list as the default and save it. onCreate builds the
 * adapter and calls IntefaceManager.sendUserDevices. On message 1, updateUserDevices rebuilds the
 * shared StaticDatas.userDevices from the local DevicesDB plus a cached server list, then clears
 * the current device if that list no longer holds it. The search box watcher switches
 * electricDevices between the full list and the filtered searchDevices, and item clicks toggle
 * selectMac. saveAction stores selectMac through Tooles.saveDefaultBox, and one second later
 * message 2 shows a toast and closes the screen.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarivel.adapter.DefaultBoxAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.AutoDeviceDB;
import com.quarivel.db.DevicesDB;
import com.quarivel.model.DeviceData;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.L;
import com.quarivel.toole.Tooles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DefaultBoxActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
    private DefaultBoxAdapter adapter;
    private RelativeLayout loadingBgView;
    private HandlerUtil.HandlerMessage handler;
    /**
     * Login id of the chosen device, starting from the saved default; an empty string means no
     * device is selected.
     */
    public String selectMac = "";
    private ListView listView;
    /**
     * Refers to whichever list is shown, StaticDatas.userDevices or searchDevices, and is not a
     * copy; itemClickAction indexes it by row position.
     */
    public List<DeviceData> electricDevices=new ArrayList<DeviceData>();
    private List<DeviceData> searchDevices=new ArrayList<DeviceData>();
    private EditText edSearch;
    private boolean isSearch=false;
    private Dialog dialog=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.defaultbox);
        this.handler = new HandlerUtil.HandlerMessage(this);
        this.initView();
        this.initDatas(false);

        edSearch=(EditText)findViewById(R.id.ed_search);
        edSearch.addTextChangedListener(tw);

        SysApplication.getInstance().addActivity(this);
    }

    private TextWatcher tw = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable text) {
            // Any non-empty text filters the list. Clearing the text, including
            // edSearch.setText("") in initDatas, takes the else branch and restores the full list.
            if (text.toString().length() > 0) {
                isSearch=true;
                initSearch(text.toString());
            } else {
                isSearch=false;
                if(StaticDatas.userDevices!=null){
                    searchDevices.clear();
                    electricDevices = StaticDatas.userDevices;
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Case-insensitive substring match on login id or name. A null id or name does not match.
     */
    private void initSearch(String search) {
        searchDevices.clear();
        try {
            // Example: searching "ab" keeps a device with login id "AB12" or name "Lab". An
            // exception, such as null userDevices, ends the search without re-pointing or
            // refreshing the shown list.
            for (int i = 0; i < StaticDatas.userDevices.size(); i++) {
                DeviceData boxInfoData=StaticDatas.userDevices.get(i);
                String loginid = boxInfoData.getLoginId();
                String nameString = boxInfoData.getName();
                if ((loginid != null && loginid.toLowerCase().indexOf(search.toLowerCase()) != -1)
                        || ((nameString != null && nameString.toLowerCase().indexOf(
                        search.toLowerCase()) != -1))) {
                    searchDevices.add(StaticDatas.userDevices.get(i));
                }
            }
            // electricDevices now aliases searchDevices, so the clear at the start of the next
            // search also empties the shown list until the loop refills it.
            electricDevices=searchDevices;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When StaticDatas.isAddBox is set, this reloads with the overlay shown and resets the
        // flag, so the reload runs once for each time the flag is set.
        if(StaticDatas.isAddBox){
            this.initDatas(true);
            StaticDatas.isAddBox=false;
        }
    }

    private void initView() {
        this.loadingBgView = (RelativeLayout) this.findViewById(R.id.loadingbg);
        this.listView = (ListView) this.findViewById(R.id.elebox_list);
        this.selectMac = Tooles.getDefaultBox(DefaultBoxActivity.this);
        if(StaticDatas.userDevices!=null)
            electricDevices=StaticDatas.userDevices;
        adapter = new DefaultBoxAdapter(this);
        this.listView.setAdapter(adapter);
    }

    @Override
    public void handlerMessage(Message message) {
        switch (message.what) {
            case 1:
                updateUserDevices();
                loadingBgView.setVisibility(View.GONE);
                break;
            case 2:
                Toast.makeText(DefaultBoxActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                if(dialog!=null){
                    dialog.dismiss();
                    dialog=null;
                }
                finish();
                break;
            case 3:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private void initDatas(boolean isLoading) {
        // The overlay shows on a load with no devices yet, or when forced; message 1 hides it.
        if (StaticDatas.userDevices.size() == 0 || isLoading) {
            loadingBgView.setVisibility(View.VISIBLE);
        }

        // An active search is reset so the reloaded list is shown unfiltered.
        if(isSearch&&StaticDatas.userDevices!=null){
            searchDevices.clear();
            electricDevices=StaticDatas.userDevices;
            edSearch.setText("");
            isSearch=false;
        }
        IntefaceManager.sendUserDevices(handler,this);
    }

    private void updateUserDevices() {
        // The shared list is rebuilt from scratch: cached server devices first, then DevicesDB
        // entries inserted at index 0 ahead of them. A device present in both sources appears
        // twice.
        StaticDatas.userDevices.clear();
        // Example: userId 42 reads baseSaveUrl + "/Cache/userdevices_42". A missing file or a read
        // error leaves only the database devices.
        String url=StaticDatas.baseSaveUrl+"/Cache"+"/userdevices_"+StaticDatas.userId;
        final File file=new File(url);
        if(file.exists()){
            try {
                String sb = Tooles.readCacheFile(url);
                L.i("已添加的设备列表："+sb);
                List<DeviceData> mylist=AnalyticalTooles.analyticalUserDevices(sb, this);
                if(mylist!=null)
                    StaticDatas.userDevices.addAll(mylist);
            } catch (IOException e) {
            }
        }

        boolean isHaveData = false;
        final List<DeviceData> list;
        DevicesDB db = new DevicesDB(this);
        db.open();
        list = db.getDevices();
        db.close();
        StaticDatas.userDevices.addAll(0,list);
        // Login ids are compared case-insensitively, so "ab12" matches "AB12". If the current
        // device is absent, or the list is empty, its AutoDeviceDB entry is deleted and the main
        // activity is stopped and sent message 6. deviceData is then cleared and registerXGPush is
        // called with an empty string.
        if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null){
            String mac=StaticDatas.deviceData.getLoginId();
            if(StaticDatas.userDevices.size()>0){
                for(DeviceData  tmpData:StaticDatas.userDevices){
                    String temp_mac=tmpData.getLoginId();
                    if((temp_mac!=null&&temp_mac.length()>0)&&temp_mac.toUpperCase().equals(mac.toUpperCase())){
                        isHaveData=true;
                        break;
                    }
                }
                if(!isHaveData){
                    AutoDeviceDB adb=new AutoDeviceDB(DefaultBoxActivity.this);
                    adb.open();
                    adb.delete(mac);
                    adb.close();

                    if(StaticDatas.mainActivity!=null){
                        StaticDatas.mainActivity.stop(true);
                        StaticDatas.mainActivity.handler.sendEmptyMessage(6);
                    }
                    StaticDatas.deviceData=null;
                    Tooles.registerXGPush("",1);
                }
            }else {
                AutoDeviceDB adb=new AutoDeviceDB(DefaultBoxActivity.this);
                adb.open();
                adb.delete(mac);
                adb.close();

                if(StaticDatas.mainActivity!=null){
                    StaticDatas.mainActivity.stop(true);
                    StaticDatas.mainActivity.handler.sendEmptyMessage(6);
                }
                StaticDatas.deviceData=null;
                Tooles.registerXGPush("",1);
            }
        }
        // Re-points the shown list so the adapter sees the rebuilt data; during a search the
        // earlier filtered results stay shown.
        if(isSearch){
            if(searchDevices!=null)
                electricDevices=searchDevices;
        }else {
            if(StaticDatas.userDevices!=null)
                electricDevices=StaticDatas.userDevices;
        }
        adapter.notifyDataSetChanged();
    }

    public void backAction(View v) {
        finish();
    }
    
    public void saveAction(View view){
        dialog=Tooles.createLoadingDialog(DefaultBoxActivity.this, "请稍等. . .");
        dialog.show();
        Tooles.saveDefaultBox(selectMac,DefaultBoxActivity.this);
        // The one-second delay keeps the loading dialog up before message 2 toasts and finishes.
        // onDestroy removes the pending message if the screen closes first.
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    public void itemClickAction(View v) {
        // The view's tag holds the row position. Clicking the selected device again clears the
        // selection, and TextUtils.equals handles null ids.
        int tag = (Integer) v.getTag();
        if (electricDevices.size() > tag) {
            DeviceData tmpData= electricDevices.get(tag);
            if (TextUtils.equals(tmpData.getLoginId(), this.selectMac)) {
                this.selectMac = "";
            } else {
                this.selectMac = tmpData.getLoginId();
            }
            adapter.notifyDataSetChanged();
        }
    }
}
