/*
 * Weather record passed between Android components as a Parcelable: city, temperature fields,
 * type, wind and date, all strings.
 */
package com.quarivel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherData implements Parcelable {
	private String city;
	private String wendu;
	private String wendus;
	private String type;
	private String feng;
	private String date;

	public WeatherData() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
	 * needs the same change in both, or values land in the wrong fields.
	 */
	private WeatherData(Parcel in) {
		city = in.readString();
		wendu = in.readString();
		wendus = in.readString();
		type = in.readString();
		feng = in.readString();
		date = in.readString();
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<WeatherData> CREATOR = new Creator<WeatherData>() {
		@Override
		public WeatherData createFromParcel(Parcel in) {
			return new WeatherData(in);
		}

		@Override
		public WeatherData[] newArray(int size) {
			return new WeatherData[size];
		}
	};

	@Override
	public int describeContents() {
		// Returning 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(city);
		dest.writeString(wendu);
		dest.writeString(wendus);
		dest.writeString(type);
		dest.writeString(feng);
		dest.writeString(date);
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getWendu() {
		return wendu;
	}

	public void setWendu(String wendu) {
		this.wendu = wendu;
	}

	public void setWendus(String wendus) {
		this.wendus = wendus;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFeng(String feng) {
		this.feng = feng;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
