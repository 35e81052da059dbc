/*
 * Lists the cities from the box_cities array; tapping one returns its name under "city" with
 * result 500 and closes, while back closes with no result set.
 */
package com.quarivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quarivel.application.SysApplication;

/** Picks the city a box is installed in; returns it as "city" with result code 500. */
public class CitySelectActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityselect);
		// Final so the click listener indexes the same array the adapter shows; position maps
		// straight to a city.
		final String[] cities = getResources().getStringArray(R.array.box_cities);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", cities[position]);
				setResult(500, intent);
				finish();
			}
		});
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}
}
