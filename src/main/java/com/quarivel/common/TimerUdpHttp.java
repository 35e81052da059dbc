/*
 * getHttp posts to the timer URL, caches list replies per login id and broadcasts the parsed list.
 * getUDP resets udpTimerData and asks UDPManager for timer messages, which arrive through
 * handlerMessage; each 0xA7 datagram is merged in and the whole list is broadcast again. Deletes
 * set deleteCode so that the next ack or failure is reported once. getUdpStop sets isStop and
 * drops pending handler messages, which mutes both paths until getUDP or a delete clears the flag.
 */
package com.quarivel.common;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.quarivel.model.TimerData;
import com.quarivel.model.TimerRecData;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;
import com.quarivel.toole.UDPTooles;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Timer list of the current box for the timer screen: over HTTP (cloud or LAN page) or over UDP (0xA7),
 * sent as cn.update.timer; UDP deletes (0xD3/0xAA) answered with cn.update.timerDElete.
 */
public class TimerUdpHttp implements HandlerUtil.OnReceiveMessage {

	private static final String WEEK = "日一二三四五六";
	private static final int RECORD_LEN = 48;

	private Context context;
	private HandlerUtil.HandlerMessage handler;
	private TimerData udpTimerData = new TimerData();
	/** "22" while a single delete waits for its ack, "33" for a batch */
	private String deleteCode;
	private boolean isStop;

	public TimerUdpHttp(Context context) {
		this.context = context;
		handler = new HandlerUtil.HandlerMessage(this);
	}

	public void getHttp() {
		if (StaticDatas.deviceData == null) {
			return;
		}
		Tooles.getHttpClient().post(GetURL.getTimerURL(), new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = "";
				try {
					datas = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				// A stop requested while the request was in flight drops the reply without caching
				// or broadcasting it.
				if (isStop) {
					return;
				}
				TimerData timerData = AnalyticalTooles.analyticalTimerData(datas);
				// Only list replies are cached; other replies are still parsed and broadcast.
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && datas.contains("[")) {
					Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/timer_" + StaticDatas.deviceData.getLoginId(), datas);
				}
				sendTimer(timerData);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/** The box may answer in several 0xA7 datagrams: each adds its records to the list sent. */
	public void getUDP() {
		isStop = false;
		udpTimerData = new TimerData();
		UDPManager.getInstance().getTimeMsg(1, handler);
	}

	public void getUdpStop() {
		isStop = true;
		handler.removeCallbacksAndMessages(null);
	}

	public void getUDPDelete(TimerData timerData, int position) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(Integer.parseInt(timerData.getDatas().get(position).getAutoid()));
		sendDelete(ids, "22");
	}

	public void getUDPMultipleDelete(TimerData timerData, ArrayList<String> autoids) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : autoids) {
			ids.add(Integer.parseInt(id));
		}
		sendDelete(ids, "33");
	}

	private void sendDelete(List<Integer> ids, String code) {
		isStop = false;
		deleteCode = code;
		UDPManager.getInstance().sendMultipleTiming(ids, handler);
	}

	@Override
	public void handlerMessage(Message msg) {
		if (isStop) {
			return;
		}
		// what 9 carries a received datagram in the "datas" bundle entry; any other code leaves
		// datas null.
		byte[] datas = msg.what == 9 ? msg.getData().getByteArray("datas") : null;
		if (datas != null && (datas[1] & 0xFF) == 0xA7) {
			readTimers(datas);
			sendTimer(udpTimerData);
		} else if (deleteCode != null && (msg.what == 10 || (datas != null && (datas[1] & 0xFF) == 0xD3))) {
			// A zero byte 3 reports the stored "22" or "33"; a non-zero byte 3, or message 10
			// without a datagram, reports "23". Clearing deleteCode means only the first reply is
			// broadcast.
			String code = datas != null && datas[3] == 0 ? deleteCode : "23";
			deleteCode = null;
			Intent intent = new Intent();
			intent.setAction("cn.update.timerDElete");
			intent.putExtra("udpDelete", code);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 0xA7 data: 48-byte records laid out as UDPManager.sendTiming writes them: [0] id, [1] NUM, [2] LINK,
	 * [3] REPT (bit i = WEEK[i]), [4-7] time of day in seconds, [8-11] EXCTIME, [12-15] uid, [16] command
	 * (0xA1 open, 0xA2 close), [17-47] line numbers (0 = none).
	 */
	private void readTimers(byte[] datas) {
		// The record area is the payload length at offset 4, capped to the datagram size. For
		// example, a length of 96 in a 116-byte datagram gives two records, starting at 16 and at
		// 64.
		int len = Math.min(UDPTooles.bytesToShort(datas, 4), datas.length - 20);
		records:
		for (int index = 16; index + RECORD_LEN <= 16 + len; index += RECORD_LEN) {
			TimerRecData timer = new TimerRecData();
			timer.setAutoid("" + (datas[index] & 0xFF));
			// Records whose id is already in udpTimerData are skipped, so a repeated datagram adds
			// nothing.
			for (TimerRecData known : udpTimerData.getDatas()) {
				if (known.getAutoid().equals(timer.getAutoid())) {
					continue records;
				}
			}
			int rept = datas[index + 3] & 0xFF;
			StringBuilder weekday = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				// For example, REPT 0x03 sets bits 0 and 1 and gives the first two characters of
				// WEEK.
				if ((rept & (1 << i)) != 0) {
					weekday.append(WEEK.charAt(i));
				}
			}
			timer.setWeekday(weekday.toString());
			int time = UDPTooles.bytesToInt(datas, index + 4);
			// The seconds are split into hours mod 24, minutes and seconds, so 3661 becomes
			// "01:01:01".
			timer.setTime(String.format(Locale.US, "%02d:%02d:%02d", time / 3600 % 24, time / 60 % 60, time % 60));
			timer.uid = UDPTooles.bytesToInt(datas, index + 12);
			timer.setStatus((datas[index + 16] & 0xFF) == 0xA1 ? "true" : "false");
			StringBuilder channel = new StringBuilder();
			for (int i = index + 17; i < index + RECORD_LEN; i++) {
				// Zero bytes are gaps; line numbers are read unsigned and joined with commas, so
				// bytes 1, 0, 3 give "1,3".
				if (datas[i] != 0) {
					channel.append(channel.length() > 0 ? "," : "").append(datas[i] & 0xFF);
				}
			}
			timer.setChannel(channel.toString());
			// Always type "1", so TimerAdapter shows the plain clock time.
			timer.setType("1");
			udpTimerData.setData(timer);
		}
	}

	private void sendTimer(TimerData timerData) {
		Intent intent = new Intent();
		intent.setAction("cn.update.timer");
		intent.putExtra("TimerData", timerData);
		context.sendBroadcast(intent);
	}
}
