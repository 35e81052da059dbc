/*
 * Polls a device-data URL every 3 seconds for the device in StaticDatas.deviceData and publishes
 * the parsed result. Each loop posts with login credentials in LAN mode, or autoid=0 otherwise.
 * responseHandler parses the reply into StaticDatas.eleApplData, broadcasts cn.update.electricapp
 * and writes a cache file. Requests go out only while the device is online, except the first after
 * start; kill stops the loop and clears StaticDatas.channelEleAppDatas.
 */
package com.quarivel.common;

import android.content.Context;
import android.content.Intent;

import com.quarivel.model.EleApplData;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class ElectricAppliance extends Thread{
    private Context context;
    private boolean ThreadRun = true;
    /**
     * Lets the first request go out even while the device is offline.
     */
    private boolean isFirstRun = true;
    /**
     * Login id the current client was created for; when it changes, a fresh AsyncHttpClient is
     * made.
     */
    private String deviceId = "";
    public ElectricAppliance(Context context){
        this.context = context;
    }
    public void kill(){
        ThreadRun = false;
        try{
            this.interrupt();
        }catch (Exception e){

        }
        StaticDatas.channelEleAppDatas.clear();
    }

    @Override
    public void run() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        while(ThreadRun && !Thread.interrupted()){
            try {
                if( StaticDatas.deviceData == null){
                }else{
                    if( StaticDatas.deviceData.isOnline() || isFirstRun){
                        if(deviceId != null && StaticDatas.deviceData.getLoginId() != null){
                            if(!deviceId.equals(StaticDatas.deviceData.getLoginId())){
                                deviceId = StaticDatas.deviceData.getLoginId();
                                client = new AsyncHttpClient();
                            }
                        }
                        // A shared client in StaticDatas, when set, overrides the per-device
                        // client chosen above.
                        if(StaticDatas.client != null){
                            client = StaticDatas.client;
                        }
                        isFirstRun = false;
                        // params is reused across iterations, so old keys are removed first.
                        // Otherwise a switch from LAN to WAN would still send LGID and LGPW.
                        params.remove("autoid");
                        params.remove("LGID");
                        params.remove("LGPW");
                        String URL = GetURL.getDevicesURL();
                        if(StaticDatas.WanORLan.equals("LAN")){
                            params.put("LGID", StaticDatas.deviceData.getLoginId());
                            params.put("LGPW",StaticDatas.deviceData.getPasswork());
                        }else{
                            params.put("autoid", "0");
                        }
                        // The post is asynchronous; its result arrives in responseHandler, not in
                        // this loop.
                        client.post(URL, params, responseHandler);
                    }
                }
                Thread.sleep( 3000);
                System.gc();
            }catch(Exception e){

            }
        }
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            String response ="";
            try {
                response = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            if( StaticDatas.deviceData == null ){
                return;
            }
            EleApplData eleApplData = AnalyticalTooles.analyticalEleApplData(response);
            String verId = eleApplData.getVerId();
            // Replies whose parsed verId is null or empty are discarded without any broadcast or
            // caching.
            if( verId == null || verId.length() <= 0 ){
                return;
            }
            if( StaticDatas.deviceData != null){
                // Data is stored only while the device is online, but the broadcast below goes out
                // regardless.
                if(StaticDatas.deviceData.isOnline()){
                    StaticDatas.eleApplData = null;
                    StaticDatas.eleApplData = eleApplData;
                }
            }
            Intent intent = new Intent();
            intent.setAction( "cn.update.electricapp" );
            context.sendBroadcast( intent );
            if(StaticDatas.deviceData.getLoginId() != null){
                // The raw response is cached per login id under
                // baseSaveUrl/Cache/electricApp_<id>, only when it is non-empty and the device is
                // online.
                if(response.length() > 0 && StaticDatas.deviceData.isOnline()){
                    Tooles.saveCacheFile( StaticDatas.baseSaveUrl + "/Cache/electricApp_"+StaticDatas.deviceData.getLoginId(),response);
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {

        }

    };
}
