/*
 * Hosts three child activities as the tabs of a TabHost: one-key switch, scene control and
 * intelligent arrangement. A RadioGroup drives the switching, and each checked button selects the
 * matching tab index, colours its underline and sets the screen title. onCreate sets the layout
 * before getTabHost. initview must fill in title and the three line views before the listener can
 * run.
 */
package com.quarivel.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.quarivel.toole.Tooles;
import com.quarivel.view.DevicesView;

public class SceneActivity extends TabActivity {
    private TabHost mTabHost;
    private TextView title;
    private View v1_line,v2_line,v3_line;

    /**
     * Tab indices 0, 1 and 2 match the order in initTabs. The selected tab's line gets 0xffff7050
     * and the other two get 0xfff0f0f0; an id not listed here changes nothing.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_tab1:
                    mTabHost.setCurrentTab(0);
                    v1_line.setBackgroundColor(0xffff7050);
                    v2_line.setBackgroundColor(0xfff0f0f0);
                    v3_line.setBackgroundColor(0xfff0f0f0);
                    title.setText("一键开关");
                    break;
                case R.id.rb_tab2:
                    mTabHost.setCurrentTab(1);
                    v2_line.setBackgroundColor(0xffff7050);
                    v1_line.setBackgroundColor(0xfff0f0f0);
                    v3_line.setBackgroundColor(0xfff0f0f0);
                    title.setText("场景控制");
                    break;
                case R.id.rb_tab3:
                    mTabHost.setCurrentTab(2);
                    v3_line.setBackgroundColor(0xffff7050);
                    v1_line.setBackgroundColor(0xfff0f0f0);
                    v2_line.setBackgroundColor(0xfff0f0f0);
                    title.setText("智能编排");
                    break;
            }

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The TabHost returned by getTabHost comes from this layout, so the layout must be set
        // first.
        setContentView(R.layout.scene);
        Tooles.setWindowStatusBarColor1(this, R.color.act_theme1);
        mTabHost = getTabHost();
        initTabs();
        initview();
    }

    private void initTabs() {
        Intent mIntent1 = new Intent().setClass(this,
                AKeySwitchActivity.class);
        Intent mIntent2 = new Intent().setClass(this,
                ExecuteActivity.class);
        Intent mIntent3 = new Intent().setClass(this,
                IntelligentActivity.class);

        // Tabs are added in the order 0, 1, 2 that setCurrentTab relies on. Each has its own tag,
        // the id its child activity is kept under, so a switch keeps the other tabs' screens.
        mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator("一键开关")
                .setContent(mIntent1));
        mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("场景控制")
                .setContent(mIntent2));
        mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("智能编排")
                .setContent(mIntent3));
    }

    private void initview() {
        // The listener is attached before title and the lines are looked up. That is fine, because
        // it only runs on a later change of the checked button.
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        title = (TextView) findViewById(R.id.title);
        v1_line = findViewById(R.id.v1_line);
        v2_line = findViewById(R.id.v2_line);
        v3_line = findViewById(R.id.v3_line);
    }

    /**
     * Builds a DevicesView from the tapped view and the selecticon image, and shows it.
     */
    public void selectDeviceAction(View view){
        ImageView ivSelect = (ImageView)findViewById(R.id.selecticon);
        DevicesView devicesView = new DevicesView(this,view,ivSelect);
        devicesView.show();
    }

    public void backAction(View view){
        finish();
    }
}
