/*
 * Building an instance fills static fields with the NFC adapter, a pending intent back to the same
 * activity, and the intent filters for foreground dispatch. readNFCFromTag then decodes the first
 * record of a received NDEF intent.
 */
package com.quarivel.toole;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/** NFC前台分发参数与标签读取 */
public class NfcUtils {

	public static NfcAdapter mNfcAdapter;
	public static PendingIntent mPendingIntent;
	public static IntentFilter[] mIntentFilter;
	public static String[][] mTechList;

	public NfcUtils(Activity activity) {
		// Null on devices without NFC; the other fields are set regardless.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
		// SINGLE_TOP makes a tag delivered to the running activity reach it as a new intent
		// instead of starting another copy.
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// From API 31 a PendingIntent must state its mutability, and a mutable one lets the system
		// add the tag extras.
		int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
		mPendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
		mIntentFilter = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
				new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
		// A null tech list applies no tech-based filtering.
		mTechList = null;
	}

	/** 第一条NDEF记录的负载文本；无NDEF时返回"" */
	public static String readNFCFromTag(Intent intent) throws UnsupportedEncodingException {
		Parcelable[] raw = intent == null ? null : intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (raw == null || raw.length == 0 || !(raw[0] instanceof NdefMessage)) {
			return "";
		}
		NdefMessage message = (NdefMessage) raw[0];
		if (message.getRecords().length == 0) {
			return "";
		}
		// The whole payload is decoded, so for an NDEF Text record the status byte and language
		// code appear at the start of the result.
		return new String(message.getRecords()[0].getPayload(), "UTF-8");
	}
}
