/*
 * Sends command frames over UDP to the device whose address is held in StaticDatas.deviceData, and
 * routes each reply back to the Android Handler given by the most recent caller. Each send method
 * builds a payload (sometimes empty), fills a UDPSendData with command bytes, the payload and its
 * length, and passes it to getDatas. getDatas wraps the payload in a 16-byte header and a CRC32
 * trailer before XUdp sends it. Replies come in through the UdpClientListener callbacks: onReceive
 * checks length, protocol byte and CRC, then posts either the raw bytes or a failure code to the
 * stored handler. A single shared handler field links requests to replies, so each new send
 * replaces the previous caller's handler. The manager is a lazily created singleton whose socket
 * is set up in start and released in stop.
 */
package com.quarivel.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.UdpClientConfig;
import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;
import com.quarivel.model.CommonData;
import com.quarivel.model.DeviceData;
import com.quarivel.model.UDPSendData;
import com.quarivel.toole.L;
import com.quarivel.toole.Tooles;
import com.quarivel.toole.UDPTooles;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * Registers itself as the XUdp listener, so the same object both sends frames and receives the
 * device's replies. The send methods and the callbacks share state through the handler, CMD and
 * isFirst fields.
 */
public class UDPManager implements UdpClientListener {

    /**
     * The shared manager. getInstance sets it and stop clears it, so the next getInstance builds
     * and starts a fresh one.
     */
    private static UDPManager instance;

    /**
     * The UDP client, obtained from XUdp.getUdpClient in start. Every send method calls sendMsg on
     * it, so start must have run before any send.
     */
    private XUdp mXUdp = null;

    /**
     * Reply target for the request in flight. Each send method overwrites it with its caller's
     * Handler. onReceive, onError or the udpHandle timer set it back to null, and any reply that
     * arrives after that reaches nobody.
     */
    private Handler handler;

    /**
     * Static flag that lets onReceive schedule the delayed clearing of handler only once for
     * replies with command 0xA7. Every getInstance call resets it to true.
     */
    private static boolean isFirst = true;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the manager. Its only job is to drop the stored reply handler when onReceive posts
     * message 1.
     */
    Handler udpHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onReceive posts message 1 300 ms after the first 0xA7 reply. Further 0xA7 replies
            // inside that window still reach the caller; later ones find handler null.
            if (msg.what == 1) {
                handler = null;
            }
        }
    };

    /** 最近一次收到的有效应答命令字 */
    int CMD = 0;

    public static UDPManager getInstance() {
        // Resets isFirst on every call, even when an instance already exists, so the next 0xA7
        // reply starts the 300 ms clearing timer again.
        isFirst = true;
        // Creates and starts the manager on first use, or after stop has cleared instance. Later
        // calls return the same object and do not reconfigure the socket.
        if (instance == null) {
            instance = new UDPManager();
            instance.start();
        }
        return instance;
    }

    private void start() {
        L.i("==============================================================");
        L.i("===============================start===========================");
        L.i("==============================================================");
        // Reuses an existing client and its listener registration, so a repeated start only
        // reconfigures the port and timeout.
        if (mXUdp == null) {
            mXUdp = XUdp.getUdpClient();
            mXUdp.addUdpClientListener(this);
        }
        // The local port is 1680 plus a random value from 0 to 999, so it lies between 1680 and
        // 2679 and changes on each start.
        Random random = new Random();
        int a = random.nextInt(1000);
        mXUdp.config(new UdpClientConfig.Builder()
                .setLocalPort(1680+a)
                .setReceiveTimeout(12000)
                .create());
        // Starts the client's receiving side on the configured local port. Replies then arrive
        // through onReceive.
        mXUdp.startUdpServer();
    }

    /**
     * Stops the UDP client and detaches this listener. The object stops being the shared instance,
     * so callers fetch a new manager through getInstance before sending again.
     */
    public void stop() {
        L.i("==============================================================");
        L.i("===============================stop===========================");
        L.i("==============================================================");
        // With instance cleared, the next getInstance creates and starts a new manager on a new
        // random local port.
        instance = null;
        if (mXUdp != null) {
            mXUdp.stopUdpServer();
            mXUdp.removeUdpClientListener(this);
        }
    }


    /**
     * Turns a MAC address string into six bytes. It accepts either six colon-separated hex parts
     * or at least 12 characters read as six two-character hex pairs; any other input yields the
     * array as new byte[6] created it.
     */
    private byte[] getMacBytes(String str) {
        byte[] bytes = new byte[6];
        String[] hex = null;
        // The colon form is used only when splitting gives exactly six parts, e.g.
        // "A1:B2:C3:D4:E5:F6".
        if (str.contains(":") && str.split(":").length == 6) {
            hex = str.split(":");
        } else {
            // Fallback for text without separators, which reads only the first 12 characters. For
            // example, "A1B2C3D4E5F6XX" gives pairs A1, B2, C3, D4, E5, F6 and ignores the rest.
            // Strings of 11 characters or fewer leave hex null.
            if (str.length() > 11) {
                hex = new String[6];
                String temp = "";
                int n = 0;
                for (int i = 0; i < 12; i++) {
                    temp += str.charAt(i);
                    if ((i + 1) % 2 == 0) {
                        hex[n] = temp;
                        n++;
                        temp = "";
                    }
                }
            }
        }
        // Skipped when neither form matched, so the result keeps its initial zero bytes.
        if (hex != null && hex.length == 6) {
            for (int i = 0; i < hex.length; i++) {
                int a = 0;
                try {
                    // A part that is not valid hex becomes 0 instead of failing. This happens, for
                    // example, when a colon string with the wrong part count falls through to the
                    // pair split and a pair contains a colon.
                    a = Integer.parseInt(hex[i], 16);
                } catch (NumberFormatException e) {
                    a = 0;
                }
                // The cast keeps only the low eight bits, so 0xFF becomes byte -1 and a longer
                // colon part such as "1FF" also ends up as 0xFF.
                bytes[i] = (byte) a;
            }
        }
        return bytes;
    }

    /** 获取密码对应的字节数组 */
    private byte[] getPasswordBytes(String password) {
        // Produces the 8-byte password field. A null or blank password gives eight zero bytes;
        // otherwise the MD5 hex text from UDPTooles is converted to bytes and only the first eight
        // are kept.
        byte[] pwds = new byte[8];
        if (password == null || password.trim().length() == 0) {
            return pwds;
        }
        try {
            String pwd = UDPTooles.md5(password);
            pwds = BytesHexStrTranslate.toBytes(pwd);
            // Arrays.copyOf truncates to eight bytes, and pads with zeros if the conversion
            // returned fewer.
            pwds = Arrays.copyOf(pwds, 8);
        } catch (Exception e) {
            // Any failure during hashing or conversion falls back to eight zero bytes, the same
            // result as an empty password.
            pwds = new byte[8];
        }
        return pwds;
    }


    /**组合数据,转字节数组*/
    private byte[] getDatas(UDPSendData sendData) {
        /**
         * 1		 1	1	 1	2		2		 4		  	4		   		4		 data		4
         * PVER		cmd	 ver  ver2 lenth   随机ID   时间			 		UID	 datas		CRC*/
        int pos = 20 + sendData.getLen();
        // The frame is always 20 bytes longer than Len: 16 header bytes in front and a 4-byte CRC
        // at the end. For example, Len 5 gives a 25-byte frame with the payload at offsets 16 to
        // 20 and the CRC at 21 to 24.
        byte[] frame = new byte[pos];
        // PVER, CMD and the two version values are each cut to their low byte by the cast.
        frame[0] = (byte) sendData.getPVER();
        frame[1] = (byte) sendData.getCMD();
        frame[2] = (byte) sendData.getCMD_VER();
        frame[3] = (byte) sendData.getCMD_VER2();
        // The length field carries getLen, not the payload array's length. A payload longer than
        // Len makes the arraycopy below throw, because the frame was sized from Len.
        byte[] lenth = UDPTooles.shortToBytes(sendData.getLen());
        frame[4] = lenth[0];
        frame[5] = lenth[1];
        // A fresh request id for every frame, drawn by UDPTooles.getRandomNumber with bounds 1 and
        // 65535 and stored in two bytes.
        byte[] randomID = UDPTooles.shortToBytes(UDPTooles.getRandomNumber(1, 65535));
        frame[6] = randomID[0];
        frame[7] = randomID[1];
        // Current time in whole seconds since the Unix epoch, narrowed to int.
        byte[] byteNum = UDPTooles.intToBytes((int) (new Date().getTime() / 1000));
        frame[8] = byteNum[0];
        frame[9] = byteNum[1];
        frame[10] = byteNum[2];
        frame[11] = byteNum[3];
        // The user id occupies header bytes 12 to 15, directly before the payload.
        byte[] uid = UDPTooles.intToBytes(sendData.getUID());
        frame[12] = uid[0];
        frame[13] = uid[1];
        frame[14] = uid[2];
        frame[15] = uid[3];
        // A null or empty payload copies nothing and leaves the payload region zero-filled. A
        // payload shorter than Len leaves its tail zero.
        if(sendData.getData()!=null&&sendData.getData().length>0) {
            System.arraycopy(sendData.getData(), 0, frame, 16, sendData.getData().length);
        }
        // Leaves out only the last four bytes, the same span onReceive uses when it checks replies
        // (all bytes except the trailer).
        CRC32 crc32Final = new CRC32();
        //从pos=0开始，截取 n=len+16 位
        crc32Final.update(frame, 0, sendData.getLen() + 16);
        // CRC32.getValue returns an unsigned 32-bit value in a long; the int cast keeps its bit
        // pattern for intToBytes.
        int crc = (int) crc32Final.getValue();
        byte[] crcBytes = UDPTooles.intToBytes(crc);
        frame[pos - 4] = crcBytes[0];
        frame[pos - 3] = crcBytes[1];
        frame[pos - 2] = crcBytes[2];
        frame[pos - 1] = crcBytes[3];
        return frame;
    }

    /**
     * 设备定时
     */
    public void sendTiming(HashMap<String,String> maps, Handler mHandler){
        // Adds a timer entry from decimal text in the map. Each key read must be present and
        // numeric, because Integer.parseInt throws NumberFormatException on null or non-numeric
        // text.
        handler=mHandler;
        // These defaults apply only when maps is null. NUM is read from the key "VAL" and LINK
        // from "Len". This local CMD hides the field of the same name, so the value sent here does
        // not touch the reply tracking in onReceive.
        int CID=0,NUM=1,LINK=1,REPT=0,TIME=0,EXCTIME=0,CMD=161;
        String NNOs="";
        if (maps!=null){
            CID=Integer.parseInt(maps.get("CID"));
            NUM = Integer.parseInt(maps.get("VAL"));
            LINK = Integer.parseInt(maps.get("Len"));
            REPT = Integer.parseInt(maps.get("REPT"));
            TIME = Integer.parseInt(maps.get("TIME"));
            EXCTIME = Integer.parseInt(maps.get("EXCTIME"));
            CMD = Integer.parseInt(maps.get("CMD"));
            NNOs=maps.get("NNO");
        }


        String ip = "";
        int uid=0;
        // StaticDatas.deviceData must be set, because this method reads its address without the
        // null check that getTimeMsg makes.
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        // A missing or non-numeric user id leaves uid at 0 instead of failing.
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        byte[] TIMEbytes = UDPTooles.intToBytes(TIME);
        byte[] EXCTIMEbytes = UDPTooles.intToBytes(EXCTIME);
        // Fixed constant packed by longToBytes; only the first four of the returned bytes go into
        // payload bytes 12 to 15.
        byte[] Resbytes = UDPTooles.longToBytes(4294967184L);
        // When maps is null, NNOs is empty and split returns one empty string, which the loop
        // below skips.
        String[] NNOs_arr = NNOs.split(",");

        // Payload layout: CID, NUM, LINK and REPT in bytes 0 to 3, TIME in 4 to 7, EXCTIME in 8 to
        // 11, the constant in 12 to 15, CMD in 16, and up to 31 numbers from NNO in 17 to 47.
        byte[] datas= new byte[48];
        datas[0] = (byte)CID;
        datas[1] = (byte)NUM;
        datas[2] = (byte)LINK;
        datas[3] = (byte)REPT;
        datas[4] = TIMEbytes[0];
        datas[5] = TIMEbytes[1];
        datas[6] = TIMEbytes[2];
        datas[7] = TIMEbytes[3];
        datas[8] = EXCTIMEbytes[0];
        datas[9] = EXCTIMEbytes[1];
        datas[10] = EXCTIMEbytes[2];
        datas[11] = EXCTIMEbytes[3];
        datas[12] = Resbytes[0];
        datas[13] = Resbytes[1];
        datas[14] = Resbytes[2];
        datas[15] = Resbytes[3];
        datas[16] = (byte)CMD;
        for(int i=0;i<NNOs_arr.length;i++){
            //校验是否为数字或有效
            if (NNOs_arr[i]!=null&&NNOs_arr[i].length()>0&&Tooles.isNumber(NNOs_arr[i])){
                // Entry i goes to byte 17 + i, so positions are kept. For example, "3,,5" writes 3
                // at 17, leaves 18 at 0 and writes 5 at 19. A numeric 32nd entry would index past
                // 47 and throw.
                datas[17+i]= (byte) Integer.parseInt(NNOs_arr[i]);
            }
        }

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xA6);
        sendData.setUID(uid);
        sendData.setLen((short) datas.length);
        sendData.setData(datas);
        byte[] frame = getDatas(sendData);

        // Sent to the fixed port 5918, not to the device's configured port as most other send
        // methods do.
        TargetInfo targetInfo = new TargetInfo(ip, 5918);//目标地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);

        // Sends without waiting; any reply comes back through onReceive to the handler stored
        // above.
        mXUdp.sendMsg(mUdpMsg, false);

        L.i("添加定时====>"+bytesToHexFun1(frame));
    }

    /**删除设备定时*/
    public void sendMultipleTiming(List<Integer> list, Handler mHandler){
        // Deletes timer entries. The payload is a count byte followed by one byte per id, so the
        // list [3, 7] gives {2, 3, 7} and a 23-byte frame.
        handler=mHandler;
        String ip = "";
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        byte[] data= new byte[list.size()+1];
        // Count and ids are narrowed to one byte, so only their low eight bits reach the device
        // and values above 127 become negative bytes.
        data[0] = (byte) list.size();
        for(int i=0;i<list.size();i++){
            data[i+1]= list.get(i).byteValue();
        }

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xAA);
        sendData.setUID(uid);
        sendData.setLen((short)data.length);
        sendData.setData(data);
        byte[] frame = getDatas(sendData);

        // Also sent to the fixed port 5918, whatever the device's port setting.
        TargetInfo targetInfo = new TargetInfo(ip, 5918);//目标地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);

        mXUdp.sendMsg(mUdpMsg, false);
        L.i("删除定时bytesToHexFun1====>"+bytesToHexFun1(frame));

    }

    public void getTimeMsg(int Num,Handler mHandler){
        // Queries timers with no payload, so the frame is just the 16-byte header plus the 4-byte
        // CRC, 20 bytes in all.
        handler=mHandler;
        // Returns silently when no device is selected. The handler has already been stored, but
        // this method posts nothing to it.
        if(StaticDatas.deviceData == null){
            return;
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null)
            userId = "";
        // The device's own port is used only when it is non-empty numeric text; otherwise 5918
        // stays. Most of the send methods below repeat this rule.
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        UDPSendData sendData = new UDPSendData();
        // The only method here that sets PVER explicitly, to 0xF1, the same value onReceive
        // requires in replies.
        sendData.setPVER((short)0xF1);
        // onReceive keeps the handler alive for replies whose command byte is 0xA7, so more than
        // one answer can reach the caller of this query.
        sendData.setCMD((short)0xA7);
        sendData.setCMD_VER((short)0xFF);
        sendData.setCMD_VER2((short)0x00);
        sendData.setLen((short)0);
        sendData.setCMD_No((short)10);
        sendData.setUID(uid);

        sendData.setTIME(Num);
        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

        L.i("查询定时====>"+bytesToHexFun1(frame));
    }

    public void getProtocol(byte protocol, Handler mHandler){
        // Sends a one-byte payload holding the protocol code, which gives a 21-byte frame with
        // command 0xD3 and versions 0xE0 and 0x01.
        handler=mHandler;
        // As in getTimeMsg, a missing device ends the call quietly after the handler has been
        // stored.
        if(StaticDatas.deviceData == null){
            return;
        }
        String ip = "";
        int port = 5918;
        int VER=1,uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        try {
            VER = Integer.valueOf(deviceData.getVER());
        } catch (Exception e) {
        }
        String userId = StaticDatas.userId;
        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xE0);
        sendData.setCMD_VER2((short)0x01);
        // The protocol byte is passed through unchanged, so any value from -128 to 127 is
        // accepted.
        byte[] newdata= new byte[1];
        newdata[0]=  protocol;
        sendData.setData(newdata);
        sendData.setLen((short) newdata.length);

        byte[] frame = getDatas(sendData);

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

        L.i(protocol+"---网络协议切换====>"+bytesToHexFun1(frame));
    }


    private final char[] HEX_CHAR = new char[]{'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private String bytesToHexFun1(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for(byte b : bytes) {
            int a = b;
            if(a < 0)
                a = 256 + b;
            buf[index++] = HEX_CHAR[a / 16];
            buf[index++] = HEX_CHAR[a % 16];
        }

        return new String(buf);
    }

    /**
     * 获取附近的wifi列表
     */
    public void sendWifis(Handler mHandler){
        // Requests the nearby network list with an empty payload. The list comes back only through
        // onReceive, as the raw reply bytes in message 9.
        handler=mHandler;
        String ip = "";
        int port = 5918;
        String addr="";
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        addr = deviceData.getLoginId();
        String userId = StaticDatas.userId;
        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xD5);
        sendData.setUID(uid);
        sendData.setLen((short)0);

        byte[] frame = getDatas(sendData);

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 网络设置
     */
    public void sendNetWork(HashMap<String,String> params,Handler mHandler){
        // params must not be null; missing ssid or pwd entries become empty strings below.
        handler=mHandler;

        String ssid = params.get("ssid");
        String pwd = params.get("pwd");

        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (ssid == null)
            ssid = "";
        if (pwd == null)
            pwd = "";
        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        // The payload is two fixed 20-byte fields: ssid in bytes 0 to 19 and pwd in 20 to 39.
        // arraycopy takes exactly 20 bytes from each writeString result, so each result must be at
        // least 20 bytes long or the copy throws.
        byte[] datas1= new byte[40];
        byte[] ssid_bits = UDPTooles.writeString(ssid, 20);
        byte[] pwd_bits = UDPTooles.writeString(pwd, 20);

        System.arraycopy(ssid_bits,0,datas1,0,20);
        System.arraycopy(pwd_bits,0,datas1,20,20);

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xD2);
        sendData.setUID(uid);
        // Len 40 matches the datas1 array, so the whole payload is copied into a 60-byte frame.
        sendData.setLen((short) 40);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    public void sendLeak(String ch, Handler mHandler){
        // An empty or missing channel defaults to "1". Non-numeric text also ends up as channel 1
        // through the check further down.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }

        // Nine-byte payload whose first eight bytes stay zero and whose last byte holds the
        // channel; ch "4" gives {0,0,0,0,0,0,0,0,4}.
        byte[] datas1= new byte[9];
        datas1[8]=  (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xA3);
        sendData.setUID(uid);

        sendData.setLen((short) 9);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 自动设置开关地址
     */
    public void sendAutoAddress(int type,Handler mHandler){
        // Carries its argument in the header, not the payload: type is cast into CMD_VER2 and the
        // payload is empty.
        handler=mHandler;

        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xA5);
        // Only the low byte of type survives the cast in getDatas.
        sendData.setCMD_VER2((short)type);
        sendData.setUID(uid);

        sendData.setLen((short) 0);
        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 自动设置开关地址
     */
    public void sendAutoAddress1(List<CommonData> commonDataList, int type, Handler mHandler){
        // The payload is a 4-byte block followed by 8 bytes per device. Two devices give 4 + 16 =
        // 20 bytes and, with type 1, a 40-byte frame.
        handler=mHandler;

        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        // A null or empty list gives a payload of only the 4-byte block.
        int datalen = commonDataList!=null&&commonDataList.size()>0?commonDataList.size()*8:0;
        int datalentotal = 4+datalen;

        byte[] datas1= new byte[datalentotal];

        // With type 1 the list must not be null, because its size is read here without a check.
        // Other types write 0 for the count.
        if (type==0x01) {
            datas1[0] = (byte) commonDataList.size();//设备数量
        } else {
            datas1[0] = 0;
        }
        datas1[1] = 0;
        datas1[2] = 0;
        datas1[3] = 0;

        if (commonDataList != null && commonDataList.size()>0) {
            int num = 4;
            for (int i=0;i<commonDataList.size();i++) {
                CommonData bitData = commonDataList.get(i);
                // Each entry starts with its 1-based position, then a zero byte, then six bytes
                // from longToBytes6w.
                int val = i+1;
                datas1[num] = (byte) val;
                datas1[num + 1] = 0;
                // getValue must be decimal text that fits a long, or Long.parseLong throws
                // NumberFormatException.
                byte[] macData = UDPTooles.longToBytes6w(Long.parseLong(bitData.getValue()));
                datas1[num + 2] = macData[0];
                datas1[num + 3] = macData[1];
                datas1[num + 4] = macData[2];
                datas1[num + 5] = macData[3];
                datas1[num + 6] = macData[4];
                datas1[num + 7] = macData[5];

                num+=8;//每个设备占8个字节
            }
        }

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xF6);
        sendData.setUID(uid);
        // Only type 1 sends the payload built above. For other types Len is 0, so getDatas adds no
        // payload bytes and the frame is 20 bytes.
        if (type==0x01) {
            sendData.setLen((short) datalentotal);
            sendData.setData(datas1);
        }else {
            sendData.setLen((short) 0);
        }
        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 请求刷新开关操作
     */
    public void sendAutoRefresh(Handler mHandler){
        // Requests a refresh with an empty payload and command version 0xAB. The 20-byte frame
        // goes to the device's configured port, or 5918.
        handler=mHandler;
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xAB);
        sendData.setUID(uid);
        sendData.setLen((short)0);

        byte[] frame = getDatas(sendData);

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);
    }

    /**
     * 开关操作
     */
    public void sendOpenClose(String channels, boolean open, Handler mHandler){
        // The handler is stored before validation, so an empty channel list still leaves it set
        // until a later reply or error clears it.
        handler=mHandler;
        // A null or empty channel list is reported at once as failure code 10, and nothing is
        // sent.
        if (channels==null||channels.length()==0){
            if (mHandler!=null)
                mHandler.sendEmptyMessage(10);
            return;
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        // The payload is eight zero bytes followed by one byte per comma-separated channel; "1,3"
        // gives 10 bytes with 1 at offset 8 and 3 at offset 9.
        String[] channli = channels.split(",");
        int chdata = 8+channli.length;
        byte[] datas1= new byte[chdata];
        for (int i=0;i<channli.length;i++) {
            String ch = channli[i];
            //校验是否为数字或有效
            if (ch != null && ch.length() > 0 && Tooles.isNumber(ch)) {
                // Non-numeric entries keep their slot as 0, so positions stay aligned with the
                // input list. Numbers above 127 wrap when cast to byte.
                datas1[8 + i] = (byte) Integer.parseInt(ch);
            }
        }

        // Open selects command version 0xA1 and close selects 0xA2; onReceive logs both under the
        // same branch.
        short cmdVer = 0x00;
        if (open) {
            cmdVer = 0xA1;
        } else {
            cmdVer = 0xA2;
        }

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER(cmdVer);
        sendData.setUID(uid);

        sendData.setLen((short) chdata);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 开关锁定操作
     */
    public void sendLock(String channels, Handler mHandler){
        // Uses the same channel payload and the same empty-list failure as sendOpenClose, but with
        // command version 0xAD.
        handler=mHandler;
        if (channels==null||channels.length()==0){
            if (mHandler!=null)
                mHandler.sendEmptyMessage(10);
            return;
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        // userId is not defaulted to an empty string here, but the null test in this condition
        // gives the same result, uid 0.
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        String[] channli = channels.split(",");
        int chdata = 8+channli.length;
        byte[] datas1= new byte[chdata];
        for (int i=0;i<channli.length;i++) {
            String ch = channli[i];
            //校验是否为数字或有效
            if (ch != null && ch.length() > 0 && Tooles.isNumber(ch)) {
                datas1[8 + i] = (byte) Integer.parseInt(ch);
            }
        }

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xAD);
        sendData.setUID(uid);

        sendData.setLen((short) chdata);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 修改线路名称
     */
    public void sendModifyName(String ch, String str, Handler mHandler){
        // The payload is the channel byte followed by a 24-byte name field, 25 bytes in all,
        // giving a 45-byte frame.
        handler=mHandler;

        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (str == null)
            str = "";
        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }

        byte[] datas1= new byte[25];
        datas1[0]=  (byte) channel;
        // Only the first 24 bytes of the writeString result are copied, so it must be at least
        // that long.
        byte[] str_name = UDPTooles.writeString(str, 24);
        System.arraycopy(str_name,0,datas1,1,24);

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xC1);
        sendData.setUID(uid);

        sendData.setLen((short) 25);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);

        L.i("修改线路名称=="+bytesToHexFun1(frame));

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 报警开启关闭
     */
    public void sendAlarmEnable(String ch, String bitStr, Handler mHandler){
        // bitStr must be a binary string, because Long.parseLong with radix 2 throws
        // NumberFormatException on null, empty or other digits; "101" parses to 5.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }

        byte[] datas1= new byte[5];
        // Only the first four of the bytes from longToBytes go into the payload, followed by the
        // channel in byte 4.
        byte[] bitAll = UDPTooles.longToBytes(Long.parseLong(bitStr, 2));

        datas1[0]=  bitAll[0];
        datas1[1]=  bitAll[1];
        datas1[2]=  bitAll[2];
        datas1[3]=  bitAll[3];
        datas1[4]=  (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xDC);
        sendData.setUID(uid);

        sendData.setLen((short) 5);
        sendData.setData(datas1);

        // Logs only the 5-byte payload, not the whole frame as the limit setters do.
        L.i("修改报警使能=="+bytesToHexFun1(datas1));

        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 脱扣开启关闭
     */
    public void sendTripEnable(String ch, String bitStr, Handler mHandler){
        // Same 5-byte layout as sendAlarmEnable, with four bytes from the binary string plus the
        // channel, but with command version 0xDD.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }

        byte[] datas1= new byte[5];
        byte[] bitAll = UDPTooles.longToBytes(Long.parseLong(bitStr, 2));

        datas1[0]=  bitAll[0];
        datas1[1]=  bitAll[1];
        datas1[2]=  bitAll[2];
        datas1[3]=  bitAll[3];
        datas1[4]=  (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xDD);
        sendData.setUID(uid);

        sendData.setLen((short) 5);
        sendData.setData(datas1);

        L.i("修改脱扣使能=="+bytesToHexFun1(datas1));

        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 功率限额
     */
    public void sendModifyPWR(String ch, int val, Handler mHandler){
        // The limit goes in bytes 0 and 1, bytes 2 and 3 stay zero, and the channel goes in byte
        // 4, for a 25-byte frame.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }

        byte[] datas1= new byte[5];
        byte[] pwr = UDPTooles.shortToBytes(val);

        datas1[0]=  pwr[0];
        datas1[1]=  pwr[1];
        datas1[4]=  (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xC6);
        sendData.setUID(uid);

        sendData.setLen((short) 5);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);

        L.i("修改功率限额=="+bytesToHexFun1(frame));

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 电流限额
     */
    public void sendModifyCUR(String ch, int val, Handler mHandler){
        // Same payload layout as the power limit, sent with command version 0xC8.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }
        byte[] datas1= new byte[5];
        // The value is scaled by 100 before packing, so 32 becomes 3200. Above 655 the product no
        // longer fits in 16 bits.
        int cur = val*100;
        byte[] cur_bits = UDPTooles.shortToBytes(cur);

        datas1[0]=  cur_bits[0];
        datas1[1]=  cur_bits[1];
        datas1[4]=  (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xC8);
        sendData.setUID(uid);

        sendData.setLen((short) 5);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);

        L.i("修改电流限额=="+bytesToHexFun1(frame));

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 电压限额
     */
    public void sendModifyVOL(String ch, int min, int max, Handler mHandler){
        // Sends both bounds: min in bytes 0 to 1, max in 2 to 3 and the channel in byte 4, with
        // command version 0xC7.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }
        byte[] datas1= new byte[5];
        byte[] min_bits = UDPTooles.shortToBytes(min);
        byte[] max_bits = UDPTooles.shortToBytes(max);

        datas1[0]=  min_bits[0];
        datas1[1]=  min_bits[1];
        datas1[2]=  max_bits[0];
        datas1[3]=  max_bits[1];
        datas1[4]=  (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xC7);
        sendData.setUID(uid);

        sendData.setLen((short) 5);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);

        L.i("修改电压限额=="+bytesToHexFun1(frame));

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 漏电流限额
     */
    public void sendModifyLKI(String ch, int max, Handler mHandler){
        // Sends only the upper limit, in bytes 0 to 1, with bytes 2 to 3 zero and the channel in
        // byte 4; command version 0xC9.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }

        byte[] datas1= new byte[5];
        byte[] max_bits = UDPTooles.shortToBytes(max);

        datas1[0]=  max_bits[0];
        datas1[1]=  max_bits[1];
        datas1[4]=  (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xC9);
        sendData.setUID(uid);

        sendData.setLen((short) 5);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);

        L.i("修改漏电流限额=="+bytesToHexFun1(frame));

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 温度限额
     */
    public void sendModifyTMPH(String ch, int max, Handler mHandler){
        // Same single-limit layout as sendModifyLKI, sent with command version 0xCA.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }

        byte[] datas1= new byte[5];
        byte[] max_bits = UDPTooles.shortToBytes(max);

        datas1[0]=  max_bits[0];
        datas1[1]=  max_bits[1];
        datas1[4]=  (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xCA);
        sendData.setUID(uid);

        sendData.setLen((short) 5);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);

        L.i("修改温度限额=="+bytesToHexFun1(frame));

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 修改接线方式
     */
    public void sendModifyZNO(String ch, String zno, Handler mHandler){
        // Both ch and zno default to "1" when null or empty.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        if (zno==null||zno.length()==0){
            zno="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        int channel=1,channel2=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }
        // zno "-1" copies the channel number, other numeric text is used as given, and anything
        // else keeps 1. For example, ch "3" with zno "-1" gives the payload {3, 3}.
        if(zno!=null && zno.length()>0){
            if (zno.equals("-1")){
                channel2 = channel;
            } else if(Tooles.isNumber(zno)) {
                channel2 = Integer.parseInt(zno);
            }
        }

        // The wiring value comes first and the channel second, the reverse of the order in
        // sendModifyAutoClose.
        byte[] datas1= new byte[2];

        datas1[0] = (byte) channel2;
        datas1[1] = (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xC5);
        sendData.setUID(uid);
        sendData.setLen((short) 2);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 修改开关远程控制位
     */
    public void sendModifyControl(String ch, int opt, Handler mHandler){
        // opt 1 is sent as 0 and any other value as 1, so the first byte is the inverse of opt.
        // The channel follows in the second byte.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }

        int opt_bit = 0;
        if (opt==1){
            opt_bit = 0;
        } else {
            opt_bit = 1;
        }

        byte[] datas1= new byte[2];

        datas1[0] = (byte) opt_bit;
        datas1[1] = (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xC3);
        sendData.setUID(uid);
        sendData.setLen((short) 2);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 修改开关显示位
     */
    public void sendModifyVisibility(String ch, int opt, Handler mHandler){
        // Uses the same inverted opt mapping and byte order as sendModifyControl, with command
        // version 0xC4.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }

        int opt_bit = 0;
        if (opt==1){
            opt_bit = 0;
        } else {
            opt_bit = 1;
        }

        byte[] datas1= new byte[2];

        datas1[0] = (byte) opt_bit;
        datas1[1] = (byte) channel;

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xC4);
        sendData.setUID(uid);
        sendData.setLen((short) 2);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * 断电恢复是否自动分闸设置
     */
    public void sendModifyAutoClose(String ch, int opt, Handler mHandler){
        // The channel comes first and the flag second. opt 1 maps to 1 and anything else maps to
        // 0, without the inversion used in sendModifyControl.
        handler=mHandler;
        if (ch==null||ch.length()==0){
            ch="1";
        }
        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;

        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }
        int channel=1;
        if(ch!=null && ch.length()>0 && Tooles.isNumber(ch)) {
            channel = Integer.parseInt(ch);
        }

        byte[] datas1= new byte[2];

        datas1[0] = (byte) channel;
        datas1[1] = (byte) (opt == 1 ? 1 : 0);

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xCD);
        sendData.setUID(uid);
        sendData.setLen((short) 2);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);
        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

        L.i("断电恢复是否自动分闸保护设备====>"+bytesToHexFun1(frame));

    }


    /**
     * 修改密码
     */
    public void sendChangePassword(String oldPwd, String newPwd, Handler mHandler){
        // The payload is 16 bytes: the old password's 8-byte field from getPasswordBytes followed
        // by the new one's. Null passwords are treated as empty and so sent as zeros.
        handler=mHandler;

        String ip = "";
        int port = 5918;
        int uid=0;
        DeviceData deviceData = StaticDatas.deviceData;
        ip = deviceData.getIp();
        String userId = StaticDatas.userId;
        if (newPwd == null)
            newPwd = "";
        if (oldPwd == null)
            oldPwd = "";
        if (userId == null)
            userId = "";
        if(deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        if(userId!=null && userId.length()>0 && Tooles.isNumber(userId)) {
            uid = Integer.parseInt(userId);
        }

        byte[] datas1= new byte[16];
        byte[] oldPwd_bits = getPasswordBytes(oldPwd);
        byte[] newPwd_bits = getPasswordBytes(newPwd);

        System.arraycopy(oldPwd_bits,0,datas1,0,8);
        System.arraycopy(newPwd_bits,0,datas1,8,8);

        UDPSendData sendData = new UDPSendData();
        sendData.setCMD((short)0xD3);
        sendData.setCMD_VER((short)0xD4);
        sendData.setUID(uid);

        sendData.setLen((short) 16);
        sendData.setData(datas1);
        byte[] frame = getDatas(sendData);

        TargetInfo targetInfo = new TargetInfo(ip, port);//设备地址
        UdpMsg mUdpMsg = new UdpMsg(frame, targetInfo, TcpMsg.MsgType.Send);
        mXUdp.sendMsg(mUdpMsg, false);

    }

    /**
     * Start, send-complete and stop notifications need no action here; only onReceive and onError
     * reach the caller's handler.
     */
    @Override
    public void onStarted(XUdp xUdp) {

    }

    /**
     * Validates a reply and forwards it. Message 9 carries the raw bytes under the key "datas"
     * after 2000 ms. Message 10 signals failure: delayed for a bad size or version, immediate for
     * a CRC mismatch.
     */
    @Override
    public void onReceive(XUdp xUdp, UdpMsg msg) {
        byte[] data = msg.getSourceDataBytes();
        int CMDVER = 0;
        // Replies of 19 bytes or fewer are rejected, because even a frame with an empty payload is
        // 20 bytes.
        if (data==null||data.length<=19) {
            if (handler!=null) {
                handler.sendEmptyMessageDelayed(10,2000);
            }
        } else {
            int PVER = data[0] & 0xFF;//协议版本号
            if (PVER==0xF1) {
                // CMD is updated only for frames that pass the size and version tests, and before
                // the CRC check. A rejected frame leaves the previous value in place for the
                // clearing decision at the end.
                CMD = data[1] & 0xFF;
                CMDVER = data[2] & 0xFF;
                byte CMDVER2 = data[3];
                // The trailer is the last four bytes. bytesToInt gets offset 0, since
                // crcBytes.length - 4 is 0.
                byte[] crcBytes = new byte[4];
                System.arraycopy(data, data.length - 4, crcBytes, 0, 4);
                int frameCrc = UDPTooles.bytesToInt(crcBytes, crcBytes.length - 4);
                CRC32 crc32 = new CRC32();
                // Recomputes the CRC over every byte except the trailer, the same span getDatas
                // covers when it builds frames.
                crc32.update(data, 0, data.length - 4);
                int receive_crc = (int) crc32.getValue();
                if (frameCrc != receive_crc) {
                    if (handler!=null) {
                        handler.sendEmptyMessage(10);
                    }
                    // A checksum failure clears the handler and returns early, which skips the
                    // 0xA7 handling below.
                    handler=null;
                    return;
                }

                // These branches only log the kind of reply. Every reply that passes the checks is
                // forwarded the same way below, whatever its command.
                if (CMD == 0xB9) {
                    L.i("设备的用户注册");
                } else if (CMD == 0xD3 && CMDVER == 0xD2) {
                    L.i("网络设置");
                } else if (CMD == 0xD3 && CMDVER == 0xD5) {
                    L.i("获取附近的wifi列表");
                } else if (CMD == 0xD3 && CMDVER == 0xA3) {
                    L.i("漏电检测");
                } else if (CMD == 0xD3 && CMDVER == 0xA5) {
                    L.i("自动设置开关地址");
                } else if (CMD == 0xD3 && (CMDVER == 0xA1||CMDVER == 0xA2)) {
                    L.i("开关操作");
                } else if (CMD == 0xD3 && CMDVER == 0xC1) {
                    L.i("修改线路名称");
                } else if (CMD == 0xD3 && CMDVER == 0xC6) {
                    L.i("修改功率限额");
                } else if (CMD == 0xD3 && CMDVER == 0xC8) {
                    L.i("修改电流限额");
                } else if (CMD == 0xD3 && CMDVER == 0xC5) {
                    L.i("修改开关接线方式");
                } else if (CMD == 0xD3 && CMDVER == 0xC3) {
                    L.i("修改开关远程控制位");
                } else if (CMD == 0xD3 && CMDVER == 0xC4) {
                    L.i("修改开关显示位");
                } else if (CMD == 0xD3 && CMDVER == 0xD4) {
                    L.i("修改设备密码");
                } else if (CMD == 0xD3 && CMDVER == 0xA6) {
                    L.i("设定定时操作");
                } else if (CMD == 0xA7) {
                    L.i("查询定时操作");
                } else if (CMD == 0xA3) {
                    L.i("查询统计操作");
                } else if (CMD == 0xD3 && CMDVER == 0xAD) {
                    L.i("异常分闸解锁");
                }

                if (handler!=null) {
                    Message msg1 = new Message();
                    msg1.what = 9;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("datas",data);
                    msg1.setData(bundle);
                    // The bundle holds the whole frame, header and CRC included, and is delivered
                    // 2000 ms after arrival.
                    handler.sendMessageDelayed(msg1,2000);
                }

            } else {
                // Any protocol byte other than 0xF1 counts as a failure, reported after the same
                // 2000 ms delay.
                if (handler!=null) {
                    handler.sendEmptyMessageDelayed(10,2000);
                }
            }

        }

        //查询定时时保留handler，首次在300ms后清空；其余应答立即清空
        if (CMD!=0xA7) {
            // Any command other than 0xA7 ends the exchange at once, so a later reply finds no
            // handler.
            handler=null;
        } else {
            // For 0xA7 the handler survives so more replies can reach the caller. Only the first
            // such reply after getInstance starts the 300 ms timer that clears it through
            // udpHandle.
            if (isFirst) {
                isFirst = false;
                udpHandle.sendEmptyMessageDelayed(1, 300);
            }
        }

    }

    @Override
    public void onSended(XUdp xUdp, UdpMsg msg) {

    }

    /**
     * Client errors report failure code 10 at once and end the exchange. Nothing is logged when no
     * caller is waiting.
     */
    @Override
    public void onError(XUdp xUdp, String error_msg, Exception e) {
        if (handler!=null) {
            L.i("错误信息：" + xUdp + error_msg + e);
            handler.sendEmptyMessage(10);
        }
        // Cleared even when it was already null, so a reply arriving after an error is not
        // forwarded.
        handler=null;
    }

    /**
     * No cleanup happens here; stop removes the listener itself.
     */
    @Override
    public void onStoped(XUdp xUdp) {

    }


}
