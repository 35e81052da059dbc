/*
 * Shows the electric box help list supplied by UseBoxAdapter and opens a detail screen for the
 * tapped row. The first row leads to InstallationActivity. Every other row opens S3SettingActivity
 * and passes the row index as the "position" extra.
 */
package com.quarivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.adapter.UseBoxAdapter;

public class UseElectricBoxActivity extends BaseActivity {
	private ListView lvUseBox;
	private UseBoxAdapter ubAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_useelectricbox);
		TextView titleView = (TextView)findViewById(R.id.title);
		titleView.setText("电箱使用说明");
		initView();
	}
	private void initView() {
		lvUseBox = (ListView) findViewById(R.id.lv_useBox);
		ubAdapter = new UseBoxAdapter(this);
		lvUseBox.setAdapter(ubAdapter);
		lvUseBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only row 0 skips the extra, so S3SettingActivity always receives a position of 1
				// or more.
				if (position != 0) {
					Intent intent = new Intent(UseElectricBoxActivity.this,
							S3SettingActivity.class);
					intent.putExtra("position", position);
					UseElectricBoxActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(UseElectricBoxActivity.this,
							InstallationActivity.class);
					UseElectricBoxActivity.this.startActivity(intent);
				}
			}
		});
	}
	public void backAction(View view){
		finish();
	}
}
