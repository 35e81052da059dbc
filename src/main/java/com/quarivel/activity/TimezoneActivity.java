/*
 * Lists time zones read from an XML resource, narrowed by the text in a search box, and hands the
 * chosen zone back to the calling screen with its current local time. getDatas rebuilds the shared
 * list field from the XML. onTextChanged reruns it on each edit and tells the adapter, whose rows
 * read that same list. onItemClick takes the record at the tapped position, stamps it through
 * getTime, returns it under result code 500 and finishes.
 */
package com.quarivel.activity;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.application.SysApplication;
import com.quarivel.model.TimezoneData;

import java.util.ArrayList;
import java.util.TimeZone;

public class TimezoneActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * Shared by getDatas (writer), the adapter and onItemClick (readers). The constructor creates
	 * it so it exists before onCreate runs.
	 */
	private ArrayList<TimezoneData> list;
	private myadapter adapter;
	private ListView listView;
	private EditText editText;
	
	public TimezoneActivity(){
		list = new ArrayList<TimezoneData>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timezone);
		editText = (EditText)findViewById(R.id.editText);
		editText.addTextChangedListener(this);
		listView = (ListView)findViewById(R.id.list);
		// Must come after editText is bound, because getDatas reads the filter from it. The box
		// starts empty here, so every timezone entry is loaded.
		getDatas();
		adapter = new myadapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Paired with removeActivity in onDestroy so the application-wide registry never keeps
		// this screen after it is gone.
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view){
		finish();
	}

	/**
	 * Java's TimeZone.getTimeZone falls back to GMT for an ID it cannot parse, so an unknown ID
	 * yields GMT time, not an error. Time.month is zero-based, hence the +1, and each field is
	 * zero-padded to two digits: month index 2 becomes 3 and prints "03", minute 7 prints "07".
	 */
	private String getTime(String Id){
		TimeZone myTimeZone = TimeZone.getTimeZone(Id);
		Time time = new Time(myTimeZone.getID());
		time.setToNow();
		int year = time.year;
		int month = time.month+1;
		int day = time.monthDay;
		int minute = time.minute;
		int hour = time.hour;
		String mformat = (month < 10 ? "0":"") + month;
		String dformat = (day< 10 ?"0" : "") + day;
		String hformat = (hour< 10 ?"0" : "") + hour;
		String mformat2 = (minute< 10 ?"0" : "") + minute;
		return year + "-" + mformat + "-" + dformat + " " + hformat + ":" + mformat2;
	}
	
	/**
	 * Walks the parser event by event until END_DOCUMENT, looking only at start tags named
	 * timezone. Their attributes are read by index (0 id, 1 name, 2 offset, 3 description), so the
	 * XML must keep that attribute order. The list is cleared first so repeated calls replace
	 * entries, not append them.
	 */
	private void getDatas(){
		try { 
			list.clear();
			XmlResourceParser parser = getResources().getXml(R.xml.timezones); 
			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlResourceParser.START_TAG) {
					if (parser.getName().equals("timezone")) {
						String filter = editText.getText().toString();
						String mId = parser.getAttributeValue(0);
						String mName = parser.getAttributeValue(1);
						String mOffset = parser.getAttributeValue(2);
						String mDescription = parser.getAttributeValue(3);
						// An empty filter keeps every entry. Otherwise this is a case-sensitive
						// substring test on the name only: "Tok" matches "Tokyo", "tok" does not.
						if (filter.length() == 0 || mName.indexOf(filter)!=-1) {
							TimezoneData timezoneData = new TimezoneData();
							timezoneData.setTimezone_Id(mId);
							timezoneData.setTimezone_Name(mName);
							timezoneData.setTimezone_Offset(mOffset);
							timezoneData.setTimezone_Description(mDescription);
							list.add(timezoneData);
						}
					}
				}
				// Sits outside the tag checks so every event, not only timezone tags, advances the
				// parser; otherwise the loop would never reach END_DOCUMENT.
				parser.next();
			}
			parser.close();
		} catch (Exception e) {}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions map one-to-one onto list indexes because getCount returns list.size() and
		// getView reads list.get(position).
		TimezoneData data = list.get(position);
		data.setDateTime(getTime(data.getTimezone_Id()));
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("timezone", data);
		intent.putExtras(bundle);
		// Callers must check for result code 500 and read the TimezoneData from the "timezone"
		// extra.
		setResult(500, intent);
		finish();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Re-parses the whole XML on every keystroke. The notify call must follow so the ListView
		// asks getCount again and redraws from the rebuilt list.
		getDatas();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
	
	class myadapter extends BaseAdapter{
		Holder holder;
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh Holder is made on each call but is replaced by the recycled view's tag, so
			// view lookups happen only when a row is first inflated.
			holder = new Holder();
			if(convertView == null){
				convertView =LayoutInflater.from(TimezoneActivity.this).inflate(R.layout.timezone_cell,null);
				holder.nameView = (TextView)convertView.findViewById(R.id.name);
				holder.desView = (TextView)convertView.findViewById(R.id.description);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			TimezoneData data = list.get(position);
			String name = data.getTimezone_Name();
			String des = data.getTimezone_Description();
			holder.nameView.setText(name);
			holder.desView.setText(des);
			return convertView;
		}
		
		class Holder{
			public TextView nameView;
			public TextView desView;
		}
	}

}
