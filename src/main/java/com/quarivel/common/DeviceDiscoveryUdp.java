/*
 * Broadcasts a fixed 20-byte discovery frame every 10 seconds while StaticDatas.isDiscoveryUDP is
 * set, and turns each valid reply into a DeviceData entry in the shared StaticDatas.deviceDatas
 * map, keyed by the upper-cased login id. The constructor binds the UDP client to local port 1670
 * and registers this object as its listener, so replies reach onReceive while run keeps sending.
 * Start the thread after construction and call kill to stop both. Every eleventh send also prunes
 * entries whose last reply is more than 100 seconds old. Both paths update StaticDatas.deviceData
 * when its login id matches and send broadcast intents so other components refresh.
 */
package com.quarivel.common;

import android.content.Context;
import android.content.Intent;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.UdpClientConfig;
import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;
import com.quarivel.model.DeviceData;
import com.quarivel.toole.UDPTooles;

import java.util.ArrayList;
import java.util.Date;
import java.util.zip.CRC32;

public class DeviceDiscoveryUdp extends Thread implements UdpClientListener {
    /**
     * Loop flag for run; kill clears it so the loop ends after its current iteration.
     */
    private boolean ThreadRun = true;
    private XUdp mXUdp;
    private Context context;
    /**
     * Counts sends since the last stale-entry sweep and is reset to 0 after each sweep.
     */
    private int runNumber;
    public DeviceDiscoveryUdp(Context context){
        this.context = context;
        runNumber = 0;
        // Registers this object as listener so received datagrams are handed to onReceive, then
        // binds local port 1670 and starts receiving before the thread itself is started.
        if (mXUdp == null) {
            mXUdp = XUdp.getUdpClient();
            mXUdp.addUdpClientListener(this);
        }
        mXUdp.config(new UdpClientConfig.Builder()
                .setLocalPort(1670)
                .create());
        mXUdp.startUdpServer();
    }
    /**
     * Clears the flag first, then interrupts so a pending Thread.sleep throws; run catches that,
     * rechecks ThreadRun and exits. Stopping the server and removing the listener ends further
     * onReceive calls.
     */
    public void kill(){
        ThreadRun = false;
        try {
            this.interrupt();
        }catch (Exception e){
            this.stop();
        }
        if( mXUdp != null ){
            mXUdp.stopUdpServer();
            mXUdp.removeUdpClientListener(this);
        }
    }
    public void run(){
        byte[] bt;
        byte[] fieldBytes;
        int randomNumber;
        CRC32 crc32;
        TargetInfo targetInfo;
        int time;
        UdpMsg msg;
        // Any exception, including the InterruptedException raised by kill, is swallowed, so the
        // loop stops only when ThreadRun is false.
        while(ThreadRun){
            try {
                if( StaticDatas.isDiscoveryUDP ){
                    // Frame layout: bytes 0-1 are a fixed header, 2-5 stay zero, 6-7 hold a random
                    // value, 8-11 the current time in seconds, 12-15 the command bytes, and 16-19
                    // a CRC32 of bytes 0-15. onReceive checks replies against the same header and
                    // the same trailing-CRC rule.
                    bt=new byte[20];//发送的数据
                    bt[0]=(byte)0xf1;
                    bt[1]=(byte)0xb1;
                    randomNumber = UDPTooles.getRandomNumber(1, 65535);//随机数
                    fieldBytes=UDPTooles.shortToBytes(randomNumber);
                    bt[6]=fieldBytes[0];
                    bt[7]=fieldBytes[1];
                    // Epoch seconds truncated to int; the sweep below compares this same value
                    // with each device's stored time.
                    time = (int) (new Date().getTime()/1000);
                    fieldBytes=UDPTooles.intToBytes(time);//原始时间
                    bt[8]=fieldBytes[0];
                    bt[9]=fieldBytes[1];
                    bt[10]=fieldBytes[2];
                    bt[11]=fieldBytes[3];
                    bt[12]=(byte)0xff;//发送的命令
                    bt[13]=(byte)0xff;
                    bt[14]=(byte)0xff;
                    bt[15]=(byte)0x90;
                    // The CRC covers only the first 16 bytes, so the checksum field is not part of
                    // its own input.
                    crc32 = new CRC32();
                    crc32.update(bt, 0, 16);
                    fieldBytes=UDPTooles.intToBytes((int)crc32.getValue());
                    bt[16]=fieldBytes[0];
                    bt[17]=fieldBytes[1];
                    bt[18]=fieldBytes[2];
                    bt[19]=fieldBytes[3];
                    // Sent to StaticDatas.DiscoveryIP on port 5918, the same number onReceive uses
                    // as the default device port.
                    targetInfo = new TargetInfo(StaticDatas.DiscoveryIP, 5918);
                     mXUdp.sendMsg(new UdpMsg(bt, targetInfo, TcpMsg.MsgType.Send), false);
                     runNumber++;
                     // With the 10-second sleep, runNumber reaches 11 on the eleventh send, so the
                     // sweep runs about every 110 seconds.
                     if(runNumber > 10){
                         // Iterates a copy of the map's values so entries can be removed from the
                         // live map inside the loop.
                         ArrayList<DeviceData> datas = new ArrayList<>();
                         datas.addAll(StaticDatas.deviceDatas.values());
                         for(DeviceData data :  datas){
                             String LoginId = data.getLoginId();
                             int times = data.getTime();
                             // A stored time of 0 or less is never pruned. Example: time 1000 and
                             // stored time 890 give 110 > 100, so the entry is removed; a stored
                             // time of 950 gives 50 and it stays.
                             if(times > 0){
                                 if(time - times > 100){
                                     StaticDatas.deviceDatas.remove(LoginId);
                                     if( StaticDatas.deviceData != null){
                                         String loginId = StaticDatas.deviceData.getLoginId();
                                         // Map keys are upper-cased in onReceive, so the current
                                         // device's id is upper-cased before comparing; a match
                                         // marks it as no longer reachable over UDP.
                                         if(loginId != null && loginId.toUpperCase().equals( LoginId)){
                                             StaticDatas.deviceData.setUDP(false);
                                         }
                                     }
                                 }
                             }
                         }
                         runNumber = 0;
                     }

                }
                // The sleep runs even while discovery is off, so the flag is rechecked every 10
                // seconds.
                Thread.sleep(10000);
                System.gc();
            }catch(Exception e){

            }
        }

    }

    @Override
    public void onStarted(XUdp xUdp) {
        addMsg( "udp搜索设备开启" );
    }

    @Override
    public void onStoped(XUdp xUdp) {
        addMsg( "udp搜索设备关闭" );
    }

    @Override
    public void onSended(XUdp xUdp, UdpMsg udpMsg) {

    }

    /**
     * A datagram is dropped if it is shorter than 20 bytes, lacks the two header bytes, or has
     * last four bytes that differ from the CRC32 of everything before them. Only then is the
     * payload parsed.
     */
    @Override
    public void onReceive(XUdp xUdp, UdpMsg udpMsg) {
        try {
            String ipString = udpMsg.getTarget().getIp();
            byte[] data = udpMsg.getSourceDataBytes();
            if (data == null || data.length < 20) {
                return;
            }
            if ((data[0] & 0xff) != 0xf1 || (data[1] & 0xff) != 0xb1) {
                return;
            }
            //读校验码
            int checkValue = UDPTooles.bytesToInt(data, data.length - 4);
            CRC32 crc32 = new CRC32();
            crc32.update(data, 0, data.length - 4);
            if (checkValue != (int) crc32.getValue()) {
                return;
            }
            // Bytes 4-5 give the payload length. The payload starts at offset 16 and must fit
            // inside the datagram, or the packet is ignored.
            int dataLength = UDPTooles.bytesToShort(data, 4);//数据字节数
            if (dataLength == 0 || data.length < 16 + dataLength) {
                return;
            }
            byte[] machineData = new byte[dataLength];
            System.arraycopy(data, 16, machineData, 0, dataLength);
            // Each field below is read only if the payload is long enough to reach it; otherwise
            // it keeps its default.
            int type = 0;
            if (dataLength > 1) {
                type = machineData[1] & 0xff;
            }
            String MC = "";
            if (dataLength > 7) {
                byte[] mcX = new byte[2];
                System.arraycopy(machineData, 2, mcX, 0, 2);
                MC = UDPTooles.getMac(mcX);

            }
            String VER = "";
            if (dataLength > 9) {
                byte[] verX = new byte[2];
                System.arraycopy(machineData, 4, verX, 0, 2);
                VER = UDPTooles.getMac(verX);
            }
            String loginId = "";
            // Payload bytes 6-11 form the login id, which becomes the map key for this device.
            if (dataLength > 11) {
                byte[] loginIdX = new byte[6];
                System.arraycopy(machineData, 6, loginIdX, 0, 6);
                loginId = UDPTooles.getMac(loginIdX);
            }
            // Defaults to 5918 when payload bytes 38-39 are absent.
            String deviceport = "5918";
            if (dataLength > 39) {
                deviceport = "" + UDPTooles.bytesToShort(machineData, 38);
            }
            int deviceZone = 0;
            if (dataLength > 40) {
                deviceZone = machineData[40] & 0xff;
            }
            String devicePasswork = "";
            // Payload bytes 45-52 become 16 upper-case hex characters. Each byte is zero-padded,
            // so 0x0a yields "0A" rather than "A".
            if (dataLength > 52) {
                byte[] devicePass = new byte[8];
                System.arraycopy(machineData, 45, devicePass, 0, 8);
                for (int i = 0; i < 8; i++) {
                    String kk = Integer.toHexString(devicePass[i] & 0xff);
                    if (kk.length() == 1) {
                        kk = "0" + kk;
                    }
                    devicePasswork += kk;
                }
                devicePasswork = devicePasswork.toUpperCase();
            }
            String wifiSSID = "";
            // The SSID is payload bytes 84-103 and the Wi-Fi password is bytes 104-123; each
            // 20-byte field is decoded by UDPTooles.readString.
            if (dataLength > 103) {
                byte[] wifiSSIDX = new byte[20];
                System.arraycopy(machineData, 84, wifiSSIDX, 0, 20);
                wifiSSID = UDPTooles.readString(wifiSSIDX);
            }
            String wifiPasswork = "";
            if (dataLength > 123) {
                byte[] wifiPass = new byte[20];
                System.arraycopy(machineData, 104, wifiPass, 0, 20);
                wifiPasswork = UDPTooles.readString(wifiPass);
            }
            // Details are logged only on the first sighting of a login id; later replies from the
            // same device update the map silently.
            if (loginId != null && !StaticDatas.deviceDatas.containsKey(loginId.toUpperCase())) {
                addMsg("设备号：" + loginId);
                addMsg("ip地址：" + ipString);
                addMsg("端口：" + deviceport);
                // passwords are masked so they never reach the log
                addMsg("设备密码：" + mask(devicePasswork));
                addMsg("wifi SSID：" + wifiSSID);
                addMsg("WiFi 密码：" + mask(wifiPasswork));
                addMsg("时区：" + deviceZone);
                addMsg("模块类型：" + type);
                addMsg("型号：" + MC);
                addMsg("-----------------------------");

            }
            // Replies without an address or a login id may still be logged above, but they are not
            // stored.
            if(ipString == null || ipString.length() <= 0 ||
                    loginId == null || loginId.length() <= 0 ){
                return;
            }
            loginId = loginId.toUpperCase();
            // Each reply refreshes the stored time, which the sweep in run uses to judge
            // staleness.
            int time = (int) (new Date().getTime() / 1000);
            DeviceData deviceData = new DeviceData();
            deviceData.setIp(ipString);
            deviceData.setLoginId(loginId);
            deviceData.setPort(deviceport);
            deviceData.setSsID(wifiSSID);
            deviceData.setPasswork(devicePasswork);
            deviceData.setUDP(true);
            deviceData.setModel(MC);
            deviceData.setTime(time);
            deviceData.setVER(VER);
            // Replaces any earlier entry for the same id, so the map holds one entry per device.
            StaticDatas.deviceDatas.put(loginId,deviceData);
            if( StaticDatas.deviceData != null){
                if(StaticDatas.deviceData.getLoginId() != null && StaticDatas.deviceData.getLoginId().toUpperCase().equals(loginId)){
                    StaticDatas.deviceData.setIp( ipString );
                    StaticDatas.deviceData.setPort( deviceport );
                    StaticDatas.deviceData.setSsID( wifiSSID );
                    StaticDatas.deviceData.setUDP( true);
                    StaticDatas.deviceData.setVER( VER );
                    StaticDatas.deviceData.setModel( MC );
                    // When the current device is not online, its message is set to the LAN-online
                    // text. The state broadcast is sent only when that text was not already set,
                    // so repeated replies do not resend it.
                    if(!StaticDatas.deviceData.isOnline()){
                        String nowMessage =  StaticDatas.deviceData.getFailMessage();
                        boolean isUpdteState = true;
                        if(nowMessage != null && nowMessage.equals("局域网在线")){
                            isUpdteState = false;
                        }
                        StaticDatas.deviceData.setFailMessage("局域网在线");
                        if(isUpdteState && context != null){
                            Intent intent = new Intent();
                            intent.setAction("cn.update.devicestate");
                            context.sendBroadcast(intent);
                        }
                    }
                }
            }
            // Sent for every stored reply so listeners can refresh the device list.
            if(context != null){
                Intent intent = new Intent();
                intent.setAction("cn.search.device");
                context.sendBroadcast(intent);
            }

        }catch (Exception e){

        }
    }

    @Override
    public void onError(XUdp xUdp, String s, Exception e) {

    }
    /**
     * Any non-empty secret becomes the same six asterisks, so neither its content nor its length
     * reaches the log.
     */
    private String mask( String secret ){
        return secret == null || secret.length() == 0 ? "" : "******";
    }
    private void addMsg( String msg ){
        System.out.println("-------"+msg);
    }
}
