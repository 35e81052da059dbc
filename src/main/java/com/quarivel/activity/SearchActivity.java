/*
 * Lists the device codes held as keys of StaticDatas.deviceDatas and returns the one the user taps
 * to the caller. The keys are copied into the public datas list. That list is rebuilt whenever a
 * "cn.search.device" broadcast arrives, and the adapter is then told to redraw. A loading overlay
 * stays visible until at least one code is present.
 */
package com.quarivel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quarivel.adapter.SearchAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.StaticDatas;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	private ListView listView;
    private SearchAdapter adapter;
    private RelativeLayout loadingBgView;
    
    private MyBroadcastReciver myBroadcastRecive;

    /**
     * Holds the map's keys in its iteration order; the positions stored in row tags index into
     * this list.
     */
    public List<String> datas = new ArrayList<>();
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchview);
        listView = (ListView) findViewById(R.id.list);
        loadingBgView=(RelativeLayout) findViewById(R.id.loadingbg);

        datas.addAll(StaticDatas.deviceDatas.keySet());

        adapter = new SearchAdapter(this);

        listView.setAdapter(adapter);

        // When no devices are known yet, the overlay stays up until a broadcast brings some.
        if(datas.size() > 0){
            loadingBgView.setVisibility(View.GONE);
        }

        //设置广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("cn.search.device");
        myBroadcastRecive = new MyBroadcastReciver();
        // Registered here and unregistered in onDestroy.
        registerReceiver(myBroadcastRecive, mFilter);
        SysApplication.getInstance().addActivity(this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(myBroadcastRecive != null){
            unregisterReceiver(myBroadcastRecive);
        }
        datas.clear();
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View view){
		finish();
	}

    public void itemClickAction(View view) {
        // The row's tag holds its position. It is checked against the current size, because a
        // broadcast may have replaced the list.
        int position = (Integer) view.getTag();
        if (position < datas.size()) {
            String setcode = datas.get(position);

            Intent intent = new Intent();
            intent.putExtra("code", setcode);
            // Result code 600 with the extra "code" carries the chosen key back to the launching
            // activity.
            setResult(600, intent);
            finish();
        }
    }

    private class MyBroadcastReciver extends BroadcastReceiver{
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    "cn.search.device")) {
                // The list is replaced rather than merged, so devices no longer in the map
                // disappear. The overlay is only ever hidden, never shown again.
                datas.clear();
                datas.addAll(StaticDatas.deviceDatas.keySet());
                adapter.notifyDataSetChanged();

                if (datas.size() > 0) {
                    loadingBgView.setVisibility(View.GONE);
                }
            }
        }
    }
}
