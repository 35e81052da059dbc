/*
 * Runs a UDP client that asks a networked switch device for its node configuration and live
 * readings, then turns the replies into ChannelData objects shared through StaticDatas and a local
 * wiring database. getInstance starts the socket on a fixed local port; sendSwitchConfig and
 * sendSwitchDatas build framed packets with getDatas and send them to the device's address.
 * Replies reach onReceive, which checks version, CRC, length and device identity before passing
 * the payload to the config parser or to one of two live-data parsers. The config parser must fill
 * channelDatas first: a live reply that arrives while it is empty triggers a config request
 * instead, and live records for unknown nodes trigger one after processing. Each live pass then
 * syncs the database, publishes a RealTimeData snapshot and sends a broadcast.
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
import com.quarivel.db.WiringDB;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;
import com.quarivel.model.RealTimeData;
import com.quarivel.model.UDPSendData;
import com.quarivel.toole.L;
import com.quarivel.toole.Tooles;
import com.quarivel.toole.UDPTooles;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Registered as its own UdpClientListener, so start, stop, send, error and receive events of the
 * shared XUdp client all come back into this object.
 */
public class RealTimeUDP implements UdpClientListener{
    /**
     * Single shared instance; getInstance creates and starts it on demand, and stop sets it back
     * to null so the next getInstance builds and starts a fresh one.
     */
    private static RealTimeUDP instance = null;

    /**
     * Android context used by the live-data parsers to open WiringDB and send the update
     * broadcast; the caller assigns it after getInstance, and analyticalRealTimeData uses it
     * without a null check, so it has to be set before any 0xA1 reply arrives.
     */
    public Context context;

    /**
     * Shared client obtained in start; start fetches it only while this field is null, so later
     * calls to start reuse the same client.
     */
    private XUdp mXUdp = null;
    /**
     * Local port the UDP server binds to in start; device replies must reach this port to be seen
     * by onReceive.
     */
    private int udpPort = 1672;

    /**
     * Node configuration keyed by node number as a decimal string, e.g. node 3 under "3". Filled
     * only by analyticaConfigData and read by both live-data parsers, which skip any node missing
     * here; the same ChannelData objects are also put into StaticDatas.channelDatas, so later live
     * updates change those shared objects in place. Emptied by stop.
     */
    private HashMap<String,ChannelData> channelDatas = new HashMap<>();

    /**
     * Returns the running instance, creating it and starting its UDP server on first use or after
     * stop.
     */
    public static RealTimeUDP getInstance(){
        if(instance == null){
            instance = new RealTimeUDP();
            instance.start();
        }

        return instance;
    }
    /**
     * Chooses the live-data command in sendSwitchDatas: 0xAD while true, 0xA1 once onError has set
     * it false. Nothing in this class sets it back to true, so after the first error the instance
     * keeps asking with 0xA1 until a new instance is made.
     */
    private boolean isNew = true;//是否请求新开关实时数据
    /**
     * Attaches this listener only when the client is first fetched, so repeated calls do not
     * register it twice; the configuration and server start run on every call.
     */
    private void start(){
        if(mXUdp==null){
            mXUdp = XUdp.getUdpClient();
            mXUdp.addUdpClientListener(this);
        }

        // Only the local port is set; every other client setting keeps the builder's default.
        UdpClientConfig udpClientConfig = new UdpClientConfig.Builder()
                .setLocalPort(udpPort)
                .create();
        mXUdp.config(udpClientConfig);

        // After this the server listens on udpPort and delivers incoming datagrams to onReceive.
        mXUdp.startUdpServer();
    }


    /**
     * Clears the singleton reference first so the next getInstance starts over, then stops the
     * server, detaches the listener and drops all cached node configuration; entries already
     * copied into StaticDatas stay there.
     */
    public void stop(){
        instance = null;

        if(mXUdp!=null){
            mXUdp.stopUdpServer();
            mXUdp.removeUdpClientListener(this);
        }

        channelDatas.clear();
    }


    /**
     * Frames a request as a 16-byte header, the DATA1 payload of LEN bytes, and a 4-byte CRC32, so
     * the array is 20 + LEN bytes. With LEN 0, as both senders use, the packet is 20 bytes and the
     * CRC over bytes 0–15 lands in bytes 16–19. Byte order inside each field is whatever
     * UDPTooles.shortToBytes and intToBytes produce, and onReceive reads replies with the matching
     * UDPTooles readers.
     */
    private byte[] getDatas(UDPSendData udpSendData){
        /**      UDP数据包的结构如下：
         *
         * 类型 字节 数
         * Byte      1     PVER         //协议版本号
         * Byte      1     CMD           //命令字，0xB5为获取设备配置
         * byte     2     CMD_VER   //版本号
         * Byte     2     LEN            //数据长度DATA1 的长度。当LEN为0 时，[DATA1]不存在。
         * Word     2     RANDOM    //上位机生成的随机数
         * DWORD    4     TIME        //时间，自1970 年1 月1 日以来的秒数
         * DWORD    4     UID           //用户ID
         * Bytes    VAR    DATA1     //上位机向设备发送的数据
         * DWORD    4     CRC32        //CRC 校验值
         * */
        byte[] data = new byte[20+udpSendData.getLen()];
        // 第0位 1字节
        data[0] = (byte)udpSendData.getPVER();
        // 第1位 1字节
        data[1] = (byte)udpSendData.getCMD();
        // 第2位 1字节
        data[2] = (byte)udpSendData.getCMD_VER();
        // 第3位 1字节
        data[3] = (byte)udpSendData.getCMD_VER2();
        // 第4位 2字节
        int len = udpSendData.getLen();
        // LEN is narrowed to short before encoding so it fits the two bytes at offsets 4–5.
        byte[] dlbyte = UDPTooles.shortToBytes((short) len);
        data[4] = dlbyte[0];
        data[5] = dlbyte[1];
        // 第6位 2字节
        byte[] sjbt = UDPTooles.shortToBytes((short) UDPTooles.getRandomNumber(1,65535));
        // Bytes 6–7 hold a fresh random number for every packet, drawn with the bounds 1 and 65535
        // and then narrowed to short.
        data[6] = sjbt[0];
        data[7] = sjbt[1];
        // 第8位 4字节
        long time = (new Date().getTime())/1000;
        // Current time in whole seconds since the epoch, narrowed to int for the 4-byte TIME field
        // at offsets 8–11.
        int sj = (int)time;
        byte[] sjbytes = UDPTooles.intToBytes(sj);
        data[8] = sjbytes[0];
        data[9] = sjbytes[1];
        data[10] = sjbytes[2];
        data[11] = sjbytes[3];
        // 第12位 4字节
        byte[] uidbyte = UDPTooles.intToBytes(udpSendData.getUID());
        // UID fills bytes 12–15; the senders pass the numeric user id, or 0 when it is missing or
        // not a number.
        data[12] = uidbyte[0];
        data[13] = uidbyte[1];
        data[14] = uidbyte[2];
        data[15] = uidbyte[3];

        // DATA1
        if(udpSendData.getData()!=null&&udpSendData.getData().length>0){
            // DATA1 is copied directly after the header; a null or empty payload copies nothing,
            // which matches LEN 0 where the region has no bytes at all.
            System.arraycopy(udpSendData.getData(), 0, data, 16, udpSendData.getData().length);
        }

        //CRC校验
        CRC32 crc32 = new CRC32();;
        // The checksum covers the header plus DATA1, that is every byte except the trailing four
        // that receive it; onReceive verifies incoming packets the same way, over all bytes but
        // the last four.
        crc32.update(data,0,len+16);
        byte[] crcbyte = UDPTooles.intToBytes((int) crc32.getValue());

        data[data.length-4] = crcbyte[0];
        data[data.length-3] = crcbyte[1];
        data[data.length-2] = crcbyte[2];
        data[data.length-1] = crcbyte[3];

        return  data;
    }

    /**
     * Requests the node configuration (CMD 0xB5, CMD_VER 0xFF, no payload) from the device held in
     * StaticDatas.deviceData, and does nothing without a device. The answer arrives later in
     * onReceive and is parsed by analyticaConfigData; onReceive and both live-data parsers call
     * this again whenever the configuration is empty or lacks a node.
     */
    public void sendSwitchConfig(){
        if(StaticDatas.deviceData==null)return;
        DeviceData deviceData = StaticDatas.deviceData;
        String ip = deviceData.getIp();
        String loginId = StaticDatas.userId;
        if(loginId==null)loginId = "";
        // Fallback device port, used unless the device's port string is non-empty and numeric;
        // e.g. "6000" gives 6000 while "abc" keeps 5918.
        int port = 5918;
        // Stays 0 when the login id is empty or not numeric.
        int uid = 0;

        if(deviceData.getPort()!=null&&deviceData.getPort().length()>0){
            if(Tooles.isNumber(deviceData.getPort())){
                port = Integer.parseInt(deviceData.getPort());
            }
        }
        if(loginId!=null&&loginId.length()>0){
            if(Tooles.isNumber(loginId)){
                uid = Integer.parseInt(loginId);
            }
        }

        UDPSendData udpSend = new UDPSendData();
        udpSend.setCMD((short) 0xB5);
        udpSend.setCMD_VER((short) 0xFF);
        udpSend.setUID(uid);

        udpSend.setLen((short) 0);

        byte[] bytes = getDatas(udpSend);
        TargetInfo info = new TargetInfo(ip,port);

        UdpMsg msg = new UdpMsg(bytes,info,TcpMsg.MsgType.Send);
        mXUdp.sendMsg(msg,false);
    }

    /**
     * Asks for live switch readings with the same target, port and UID rules as sendSwitchConfig;
     * only the command differs, chosen by isNew. The reply is parsed only once channelDatas holds
     * configuration, otherwise onReceive sends a config request instead.
     */
    public void sendSwitchDatas(){
        if(StaticDatas.deviceData==null)return;
        DeviceData deviceData = StaticDatas.deviceData;
        String ip = deviceData.getIp();
        String loginId = StaticDatas.userId;
        if(loginId==null)loginId = "";

        int port = 5918;
        int uid = 0;

        if(deviceData.getPort()!=null&&deviceData.getPort().length()>0){
            if(Tooles.isNumber(deviceData.getPort())){
                port = Integer.parseInt(deviceData.getPort());
            }
        }
        if(loginId!=null&&loginId.length()>0){
            if(Tooles.isNumber(loginId)){
                uid = Integer.parseInt(loginId);
            }
        }

        UDPSendData udpSend = new UDPSendData();
        if(isNew){
            udpSend.setCMD((short) 0xAD);
        }
        else {
            udpSend.setCMD((short) 0xA1);
        }
        // Both live commands use command version 0x00 and an empty payload, so the packet is
        // always 20 bytes.
        udpSend.setCMD_VER((short) 0x00);
        udpSend.setUID(uid);

        udpSend.setLen((short) 0);

        byte[] bytes = getDatas(udpSend);
        TargetInfo info = new TargetInfo(ip,port);

        UdpMsg msg = new UdpMsg(bytes,info,TcpMsg.MsgType.Send);
        mXUdp.sendMsg(msg,false);
    }

    @Override
    public void onStarted(XUdp xUdp) {
    }

    @Override
    public void onStoped(XUdp xUdp) {
    }

    @Override
    public void onSended(XUdp xUdp, UdpMsg udpMsg) {
    }

    /**
     * Any client error switches later live requests to the 0xA1 command by clearing isNew; the
     * error text goes to addMsg, whose body is empty.
     */
    @Override
    public void onError(XUdp xUdp, String info,Exception e) {
        addMsg("错误信息："+xUdp+info+e);
        isNew = false;
    }

    /**
     * Lookup table indexed by a nibble value 0–15 for bytesToHexFun1.
     */
    private final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    /**
     * Renders each byte as two uppercase hex digits, high nibble first; a negative byte is shifted
     * into 0–255 first, so -1 becomes 255 and prints "FF", and 10 prints "0A". The result is
     * always twice as long as the input.
     */
    private String bytesToHexFun1(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for(byte b : bytes) {
            int a = b;
            if (a<0) {
                a = b+256;
            }
            buf[index++] = HEX_CHAR[a / 16];
            buf[index++] = HEX_CHAR[a % 16];
        }

        return new String(buf);
    }

    /**
     * Validates and dispatches each incoming datagram. It is dropped without notice when shorter
     * than 20 bytes, when its first byte is not 0xf1, when the CRC32 of all but the last four
     * bytes differs from the int in those four bytes, when LEN is not positive or exceeds what
     * arrived, or when the 6-byte address at offsets 8–13 is non-empty and differs from the
     * upper-cased login id of StaticDatas.deviceData, which must be non-null by then.
     */
    @Override
    public void onReceive(XUdp xUdp, UdpMsg udpMsg) {
        byte[] bytes = udpMsg.getSourceDataBytes();
        if(bytes==null)return;

        // A frame needs at least the 16-byte header plus the 4-byte CRC.
        if(bytes.length<20)return;

        //协议版本号
        int pver = bytes[0] & 0xff;
        //命令字，0xB5为获取设备配置
        int cmd = bytes[1] & 0xff;
        //命令版本号
        int cmdVer = bytes[2];

        // Only this protocol version is accepted; any other value ends processing before the CRC
        // is computed.
        if(pver!=0xf1){
            return;
        }

        //CRC校验
        int oldCRC = UDPTooles.bytesToInt(
                bytes, bytes.length-4);
        // Recomputes CRC32 over everything before the trailing four bytes, mirroring getDatas, and
        // compares it with the transmitted value read as an int; the position of those four bytes
        // comes from the datagram length, not from LEN.
        CRC32 crc32 = new CRC32();;
        crc32.update(bytes,0,bytes.length-4);
        int CRC = (int) crc32.getValue();
        if(oldCRC!=CRC){
            return;
        }

        // 第4至5字节为数据长度
        int len = UDPTooles.bytesToShort(bytes, 4);
        // LEN comes from bytes 4–5. A zero or negative LEN, or a datagram shorter than 16 + LEN
        // bytes, ends processing; e.g. LEN 44 needs at least 60 bytes.
        if(len <= 0||bytes.length<(16+len)){
            //数据接收长度不足
            return;
        }

        // Replies carry a 6-byte address at offsets 8–13, where requests carry TIME and the first
        // half of UID; UDPTooles.getMac turns it into text for the comparison with the device
        // login id, and an empty result counts as a match.
        byte[] macBytes = new byte[6];//mac地址
        System.arraycopy(bytes, 8, macBytes, 0, macBytes.length);
        String mac = UDPTooles.getMac(macBytes);
        String loginId = StaticDatas.deviceData.getLoginId();
        loginId = loginId.toUpperCase();
        boolean isMac = false;
        if(mac.length()==0||loginId.equals(mac)){
            isMac = true;
        }

        if(!isMac){
            return;
        }

        // DATA1 is the LEN bytes starting at offset 16, handed to the parser chosen by the command
        // byte.
        byte[] sjbytle = new byte[len];
        System.arraycopy(bytes,16, sjbytle, 0, sjbytle.length);

        // 0xB5 replies always rebuild configuration; 0xA1 and 0xAD replies are parsed with the 22-
        // and 32-byte record layouts, but only when channelDatas is non-empty, otherwise a config
        // request is sent and that live data is dropped. Other command values are ignored.
        if(cmd==0xb5){
            //设备配置
            L.i("0xB5：：：获取开关配置："+channelDatas.size());
            analyticaConfigData(sjbytle);
        }
        else if(cmd==0xa1){
            //开关数据
            if(channelDatas.size()==0){
                //配置数据未更新，先去请求开关配置
                sendSwitchConfig();
            }
            else {
                //开始解析
                analyticalRealTimeData(sjbytle);
            }
        }
        else if(cmd==0xad){
            //开关新版数据
            if(channelDatas.size()==0){
                //配置数据未更新，先去请求开关配置
                sendSwitchConfig();
            }
            else {
                //开始解析
                analyticalNewRealTimeData(sjbytle);
            }
        }


    }

    //解析获取设备配置，每个节点80字节
    private void analyticaConfigData(byte[] sjbytle){
        // Parses 80-byte configuration records, each giving node number, product type,
        // specification, MODEL, version, current ratio, control bits, parent node, limits and
        // name. Product type decides the line type and whether the node is kept; only kept nodes
        // with a positive number and a non-empty name are created or updated in channelDatas.
        // Existing entries are updated in place and never removed here, so a node absent from a
        // newer reply keeps its old configuration. Bytes that do not fill a whole record are
        // ignored: 250 bytes give 3 records.
        int ybsl = sjbytle.length/80;

        for(int i = 0;i<ybsl;i++){
            //检查数据是否完整
            if((i+1)*80>sjbytle.length){
                //配置数据不完整
                break;
            }
            // Record offsets: 0 node, 1 product type, 2 specification, 3 MODEL, 4–5 version, 11
            // current ratio, 12–13 control bits, 13 parent node, 14 over-voltage, 16
            // under-voltage, 20 leakage, 24 over-current, 30 temperature, 34 power, 38–41 alarm
            // enable, 42–45 alarm time, 46–49 trip time, 50–53 trip enable, 56–79 name.
            int rodeNo = sjbytle[i*80]&0xff;//节点号
            int productType = sjbytle[i*80+1]&0xff;//产品类型
            int specification = sjbytle[i*80+2]&0xff;//规格

            int MODEL = sjbytle[i*80+3]&0xff;

            byte[] verBytes = new byte[2];
            System.arraycopy(sjbytle, i*80+4, verBytes, 0, verBytes.length);
            int VER = UDPTooles.bytesToShort(verBytes,0);//版本号

            // Defaults to 1; only replaced from the version bits for product types 0x80 and
            // 0x84–0x87.
            int leakageFlag = 1;//是否探测漏电

            int lver = VER&0xff;
            // Version bit flags apply only when VER exceeds one byte and its low byte is neither
            // 200 nor 103. getBinaryByDecimal lists bits lowest first, so charAt(10) is bit 10:
            // VER 0x0500 has bits 8 and 10 set and gives leakageFlag 1, while VER 0x0100 gives 0.
            if(VER>255&&lver!=200&&lver!=103){
                if(productType==0x80||productType == 0x84||productType == 0x85||productType == 0x86
                        ||productType == 0x87){
                    String binaryBits = "" + getBinaryByDecimal(VER,16).charAt(10);
                    leakageFlag = Integer.parseInt(binaryBits);
                }
            }

            // Current ratio; forced to 1 further down when out of range, then used to scale
            // over-current and power.
            int CUnit = sjbytle[i*80+11]&0xff;//电流变比
            byte[] alarmByte1 = new byte[2];
            System.arraycopy(sjbytle, i*80+12, alarmByte1, 0, alarmByte1.length);
            int alarm1 = UDPTooles.bytesToShort(alarmByte1,0);//控制位
            // Parent node number; it shares byte 13 with the second byte of the control bits read
            // just above.
            int upperNo = sjbytle[i*80+13]&0xff;//总路节点号

            byte[] maxyBytes = new byte[2];
            System.arraycopy(sjbytle, i*80+14, maxyBytes, 0, maxyBytes.length);
            int maxgy = UDPTooles.bytesToShort(maxyBytes,0);//最大过压
            byte[] maxqyBytes = new byte[2];
            System.arraycopy(sjbytle, i*80+16, maxqyBytes, 0, maxqyBytes.length);
            int maxqy = UDPTooles.bytesToShort(maxqyBytes,0);//最大欠压

            byte[] maxldBytes = new byte[4];
            System.arraycopy(sjbytle, i*80+20, maxldBytes, 0, maxldBytes.length);
            // Leakage limit is stored in tenths: a raw 125 becomes 12.5, and it is later truncated
            // to "12" when written to the channel.
            float maxld = UDPTooles.bytesToShort(maxldBytes,0)*0.1f;//最大漏电
            byte[] maxggBytes = new byte[4];
            System.arraycopy(sjbytle, i*80+24, maxggBytes, 0, maxggBytes.length);
            int maxgg = UDPTooles.bytesToShort(maxggBytes,0);//最大过流
            UDPTooles.bytesToShort(sjbytle, i*80+26);

            byte[] maxwdBytes = new byte[4];
            System.arraycopy(sjbytle, i*80+30, maxwdBytes, 0, maxwdBytes.length);
            // Temperature limit in tenths, later truncated to an integer string: raw 853 becomes
            // 85.3 and is stored as "85".
            float maxwd = UDPTooles.bytesToShort(maxwdBytes,0)*0.1f;//最大温度

            byte[] maxglBytes = new byte[4];
            System.arraycopy(sjbytle, i*80+34, maxglBytes, 0, maxglBytes.length);
            // Power limit in hundredths; types 0x94–0x97 multiply it by 10 and every kept type by
            // the current ratio before it is rounded into mxgl.
            float maxgl = UDPTooles.bytesToShort(maxglBytes,0)* 0.01f;//最大功率

            byte[] enAlarmByte = new byte[4];
            System.arraycopy(sjbytle, i*80+38, enAlarmByte, 0, enAlarmByte.length);
            int alarmSet = UDPTooles.bytesToInt(enAlarmByte,0);
            // Alarm enable as a 32-character bit string, highest bit first, which is the reverse
            // of getBinaryByDecimal's order; left empty for types other than 0x80, 0x84 and 0xa0
            // unless the E-series branch below fills it.
            String enAlarm = "";//报警使能，32位二进制
            if(productType==0x80||productType == 0x84||productType == 0xa0){
                enAlarm = Integer.toBinaryString(alarmSet);
                // Left-pads to 32 characters: alarmSet 5 gives "101" with 29 zeros in front. A
                // negative value already yields 32 characters, so nothing is added.
                int pad = 32-enAlarm.length();
                for(int j = 0;j<pad;j++){
                    enAlarm = "0"+enAlarm;
                }
            }
            byte[] baojsjbytes = new byte[4];
            System.arraycopy(sjbytle, i*80+42, baojsjbytes, 0, baojsjbytes.length);
            // Alarm time field; for product types 0xe0 and 0xe4 it is reused below as the alarm
            // enable bits.
            int baojsj = UDPTooles.bytesToInt(baojsjbytes,0);//报警时间

            if((baojsj+"").length()==13){
                baojsj = baojsj/1000;
            }
            String sjstring = timeStampDate((baojsj+""),"yyyy-MM-dd");
            byte[] tipsjbytes = new byte[4];
            System.arraycopy(sjbytle, i*80+46, tipsjbytes, 0, tipsjbytes.length);
            // Trip time field; for 0xe0 and 0xe4 it is reused below as the trip enable bits.
            int tipsj = UDPTooles.bytesToInt(tipsjbytes,0);//跳闸时间

            if((tipsj+"").length()==13){
                tipsj = tipsj/1000;
            }
            sjstring = timeStampDate((tipsj+""),"d/H/m");

            byte[] enTripByte = new byte[4];
            System.arraycopy(sjbytle, i*80+50, enTripByte, 0, enTripByte.length);
            int tripSet = UDPTooles.bytesToInt(enTripByte,0);
            // Built the same way as enAlarm, from the 4 bytes at offset 50, highest bit first and
            // padded to 32 characters.
            String enableTrip = "";//跳闸使能，32位二进制
            if(productType==0x80||productType == 0x84||productType == 0xa0){
                enableTrip = Integer.toBinaryString(tripSet);
                int pad = 32-enableTrip.length();
                for(int j = 0;j<pad;j++){
                    enableTrip = "0"+enableTrip;
                }
            }
            byte[] name = new byte[24];
            System.arraycopy(sjbytle, i*80+56, name, 0, name.length);
            // Name from the 24-byte field via UDPTooles.readString; an empty name gets a default
            // just below when the node number is positive.
            String sjname = UDPTooles.readString(name);

            // Node 1 gets the main-line name and node n above 1 becomes line n−1, e.g. node 4
            // becomes "线路3".
            if(rodeNo>0&&(sjname==null||sjname.length()==0)){
                if(rodeNo == 1){
                    sjname = "总路";
                }
                else {
                    sjname = "线路"+(rodeNo-1);
                }
            }

            // Model defaults from the MODEL byte: 6 or 7 select JZK2L100, anything else JFK2L103.
            // When the version carries bit flags, bit 9 of VER decides instead, e.g. VER 0x0200
            // selects JZK2L100 and VER 0x0100 JFK2L103. JZK2L100 nodes are later listed as
            // total-road data in the live snapshot.
            String model = "JFK2L103";
            if(MODEL==6||MODEL==7){
                model = "JZK2L100";
            }
            if(VER>255&&lver!=200&&lver!=103){
                //型号以版本号中的判断为准
                String binaryBits = "" + getBinaryByDecimal(VER,16).charAt(9);
                int type = Integer.parseInt(binaryBits);
                if(type==1){
                    model = "JZK2L100";
                }
                else {
                    model = "JFK2L103";
                }
            }

            //总路节点号等于本节点号时为线路总开关
            String totalChannelId = "";
            // Parent link as text: "-1" when the parent equals this node, which marks a line head
            // switch; the parent's number when it is positive; otherwise empty, which later
            // deletes the node's row in WiringDB.
            if(upperNo==rodeNo){
                totalChannelId = "-1";
            }
            else if(upperNo>0){
                totalChannelId = upperNo+"";
            }

            // Control flags read from the lowest-first bit string of alarm1: bit 8 set means not
            // controllable, bit 9 set means not visible, bit 11 clear disables auto close, and bit
            // 12 set enables alarms. The string always has 16 characters, so the length check
            // passes. E.g. alarm1 0x1100 sets bits 8 and 12, giving control 0 with alarms enabled.
            String binaryBits = getBinaryByDecimal(alarm1,16);
            boolean canControl = true;//可控
            boolean canVisibility = true;//可视
            boolean autoClose = true;//自动合闸
            boolean enableAlarm = false;
            if(binaryBits!=null&&binaryBits.length()>15){
                String controlStr = binaryBits.charAt(8)+"";
                String visibilityStr = binaryBits.charAt(9)+"";
                String autoCloseStr = binaryBits.charAt(11)+"";//自动分合闸
                String enableAlarmStr = binaryBits.charAt(12)+"";//使能报警
                if(controlStr.equals("1")){
                    canControl = false;
                }
                if(visibilityStr.equals("1")){
                    canVisibility = false;//不可视
                }
                if(autoCloseStr.equals("0")){
                    autoClose = false;
                }
                if(!enableAlarmStr.equals("0")){
                    enableAlarm = true;//使能报警
                }
            }

            // Product type decides line type and whether the node is kept: 0x80 ("220"), 0x84 and
            // 0x94 ("380"), 0xe0 ("120") and 0xe4 (default "180") are kept; 0x85–0x87, 0x95–0x97
            // and 0xe5–0xe7 are read but dropped at the isSaveCurrent check; any other type is
            // skipped at once.
            String type = "180";
            boolean isSaveCurrent = false;//是否需要保存配置参数
            if(productType==0x80){
                type = "220";
                isSaveCurrent = true;
            }
            else if(productType==0x84){
                type = "380";
                isSaveCurrent = true;
            }
            else  if(productType==0x85||productType==0x86||productType==0x87){
                type = "380";//三相
                isSaveCurrent = false;
            }
            else if(productType==0x94){
                type = "380";//塑壳
                isSaveCurrent = true;
                // For 0x94–0x97 power is scaled by 10 and over-current by 20, the latter narrowed
                // to short: raw 40 becomes 800 before the current ratio applies.
                maxgl = maxgl*10;
                maxgg = (short) (maxgg * 20);
            }
            else  if(productType==0x95||productType==0x96||productType==0x97){
                type = "380";//三相 塑壳
                isSaveCurrent = false;
                maxgl = maxgl*10;
                maxgg = (short) (maxgg * 20);
            }
            else if(productType==0xe0||productType==0xe4){
                if(productType==0xe0){
                    type = "120";//电子式，只有单相
                }
                //E系列的报警、跳闸使能取自报警时间和跳闸时间字段
                enAlarm = Integer.toBinaryString(baojsj);
                int pad = 32-enAlarm.length();
                for(int j = 0;j<pad;j++){
                    enAlarm = "0"+enAlarm;
                }
                enableTrip = Integer.toBinaryString(tipsj);
                pad = 32-enableTrip.length();
                for(int j = 0;j<pad;j++){
                    enableTrip = "0"+enableTrip;
                }
                enableAlarm = true;
                isSaveCurrent = true;
            }
            else  if(productType==0xe5||productType==0xe6||productType==0xe7){
                isSaveCurrent = false;
            }
            else {
                continue;
            }

            // The ratio is used only when MODEL has a non-zero high nibble and the ratio is 1–20;
            // otherwise it becomes 1. E.g. MODEL 0x16 with ratio 5 turns over-current 63 into 315
            // and power 2.5 into 12.5, while MODEL 0x06 leaves both unchanged.
            if((MODEL&0xf0)==0||CUnit<1||CUnit>20){
                CUnit = 1;
            }

            if(CUnit>0){
                maxgg = maxgg * CUnit;
                maxgl = maxgl * (float)CUnit;
            }

            // Only kept product types with a positive node number and a non-empty name reach
            // channelDatas; every other record ends here.
            if(!isSaveCurrent||rodeNo<=0||sjname==null||sjname.length()==0){
                continue;
            }

            String infoId = rodeNo+"";
            // Reuses an existing entry so the object already shared through
            // StaticDatas.channelDatas, with its live readings, is updated rather than replaced.
            ChannelData channelData = channelDatas.get(infoId);
            if(channelData==null){
                channelData = new ChannelData();
                channelDatas.put(infoId,channelData);
            }
            channelData.setInfoId(infoId);
            channelData.setName(sjname);
            channelData.setModel(model);

            channelData.setSpecification(specification+"");

            if(canControl){
                channelData.setControl(1);
            }
            else {
                channelData.setControl(0);
            }
            if(canVisibility){
                channelData.setVisibility(1);
            }
            else {
                channelData.setVisibility(0);
            }
            channelData.setAutoClose(autoClose?1:0);
            channelData.setLeakageFlag(leakageFlag);
            channelData.setType(type);
            channelData.setCunit(CUnit);
            // Enable strings are written only when alarms are enabled; otherwise the entry keeps
            // whatever it held before.
            if(enableAlarm){
                //使能报警
                channelData.setEnableAlarm(enAlarm);
                channelData.setEnableTrip(enableTrip);
            }
            // A "-1" parent marks the node as a line head switch; any other value clears that
            // mark.
            if(totalChannelId!=null&&totalChannelId.equals("-1")){
                channelData.setDeadLine(true);
            }
            else {
                channelData.setDeadLine(false);
            }
            channelData.setTotalChannelId(totalChannelId);
            channelData.setMxgy(maxgy + "");
            channelData.setMxqy(maxqy + "");
            // Temperature and leakage limits are truncated toward zero, not rounded: 85.9 is
            // stored as "85".
            channelData.setMxgw(((int) maxwd) + "");
            channelData.setMxld(((int) maxld) + "");

            // Power limit is rounded to the nearest whole number, e.g. 12.5 gives 13 and 12.4
            // gives 12.
            int mxgl = 0;
            try {
                mxgl = Math.round(maxgl);
            } catch (Exception e) {
            }
            channelData.setMxgl(mxgl + "");
            channelData.setMxgg(maxgg + "");
            channelData.setMODEL(MODEL);
            channelData.setVER(VER);

        }

    }

    //解析普通开关实时数据，每个节点22字节
    private void analyticalRealTimeData(byte[] sjbytle){
        // Parses a 0xA1 live reply: a 4-byte timestamp followed by 22-byte node records. Each
        // record whose node is configured in channelDatas has its readings formatted and written
        // into that ChannelData, choosing main-line or A, B, C phase fields by product type;
        // records for unconfigured nodes only set isnew. Afterwards every configured node, not
        // only those in this reply, is synced to WiringDB, copied into StaticDatas and collected
        // into a sorted RealTimeData snapshot, followed by a broadcast and, when needed, a config
        // request. Payloads under 4 bytes are ignored.
        if(sjbytle==null||sjbytle.length<4)return;
        byte[] tishitimbyte = new byte[4];
        System.arraycopy(sjbytle, 0, tishitimbyte, 0, tishitimbyte.length);
        // Timestamp in seconds, formatted as the snapshot's date-time; updateRealTimeData compares
        // these strings to keep only the newer snapshot.
        int tishitime = UDPTooles.bytesToInt(tishitimbyte,0);
        if((tishitime+"").length()==13){
            tishitime = tishitime/1000;
        }
        String dateTime = timeStampDate(tishitime+"","yyyy-MM-dd HH:mm:ss");
        int jd = 22;
        // Whole records only: a 48-byte payload holds (48 − 4) / 22 = 2 records.
        int ybsl = (sjbytle.length-4)/jd;
        boolean isnew = false;//是否存在未配置的节点

        for(int i = 0;i<ybsl;i++){
            //检查数据是否完整
            if((i+1)*jd+4>sjbytle.length){
                //数据不完整
                break;
            }
            // Record offsets after the 4-byte timestamp: 0 node, 1 product type, 2 voltage, 4
            // leakage in tenths, 6 power, 8 temperature in tenths read with bytesToShort1, 10
            // current and 12 N current in hundredths, 14 alarm bits, 18 energy in thousandths.
            int rodeNo = sjbytle[i*jd+4]&0xff;//节点号
            int productType = sjbytle[i*jd+4+1]&0xff;//产品类型
            byte[] diannybytes = new byte[2];
            System.arraycopy(sjbytle, i*jd+4+2, diannybytes, 0, diannybytes.length);
            int dianny = UDPTooles.bytesToShort(diannybytes,0);//电压
            byte[] louddlbytes = new byte[2];
            System.arraycopy(sjbytle, i*jd+4+4, louddlbytes, 0, louddlbytes.length);

            float louddl = UDPTooles.bytesToShort(louddlbytes,0)*0.1f;//漏电
            byte[] gonglbytes = new byte[2];
            System.arraycopy(sjbytle, i*jd+4+6, gonglbytes, 0, gonglbytes.length);
            int gongl = UDPTooles.bytesToShort(gonglbytes,0);//功率
            byte[] wenbytes = new byte[2];
            System.arraycopy(sjbytle, i*jd+4+8, wenbytes, 0, wenbytes.length);
            float wend = UDPTooles.bytesToShort1(wenbytes,0)*0.1f;//温度
            byte[] diannlbytes = new byte[2];
            System.arraycopy(sjbytle, i*jd+4+10, diannlbytes, 0, diannlbytes.length);
            float dianndl = UDPTooles.bytesToShort(diannlbytes,0)*0.01f;//电流
            byte[] dianndoabytes = new byte[2];
            System.arraycopy(sjbytle, i*jd+4+12, dianndoabytes, 0, dianndoabytes.length);
            float ndianndl = UDPTooles.bytesToShort(dianndoabytes,0)*0.01f;//N相电流
            byte[] baojbytes = new byte[4];
            System.arraycopy(sjbytle, i*jd+4+14, baojbytes, 0, baojbytes.length);
            int baoj = UDPTooles.bytesToInt(baojbytes,0);//报警信息

            byte[] leijbytes = new byte[4];
            System.arraycopy(sjbytle, i*jd+4+18, leijbytes, 0, leijbytes.length);
            float leijdl = UDPTooles.bytesToInt(leijbytes,0)*0.001f;//累计电量
            // Alarm bits lowest first: bit 16 set means the switch was turned off by hand, bit 30
            // clear means it is off. E.g. 0x40000000 has only bit 30 set, giving on and not
            // manually off.
            String alarmBits = getBinaryByDecimal(baoj,32);

            boolean notManualOff = true;//是否未手动关闭
            boolean enablectrl = true;//开关状态，true打开
            if(alarmBits!=null&&alarmBits.length()>31){
                String manualOffStr = alarmBits.charAt(16)+"";//手动关闭位
                String enablectrlStr = alarmBits.charAt(30)+"";//开关状态位

                if(manualOffStr.equals("1")){
                    notManualOff = false;
                }
                if(!enablectrlStr.equals("1")){
                    enablectrl = false;
                }
            }

            // Readings are applied only to configured nodes, looked up by the same node-number key
            // analyticaConfigData uses.
            String key = rodeNo+"";
            ChannelData channelData = channelDatas.get(key);

            if(channelData!=null){

                String dianny1 = dianny+ "";

                // Current text is rounded to two decimals, then ".00" is removed and a trailing
                // zero in a two-digit fraction is cut: 5.0 stays "5.0", 1.236 becomes "1.24", and
                // a string "1.20" would become "1.2". Zero or negative current stays "0".
                String dianndl1 = "0";
                if(dianndl>0){
                    dianndl = floatDot(dianndl,"0.00");
                    dianndl1 = dianndl+"";
                }
                dianndl1 = dianndl1.replace(".00","");

                if(dianndl1.split("\\.").length==2){
                    String[] split = dianndl1.split("\\.");
                    String str = split[split.length-1];
                    String ww = str.charAt(str.length()-1)+"";
                    if(str.length()==2&&ww.equals("0")){
                        dianndl1 = split[0]+"."+str.charAt(0);
                    }
                }

                // N current text, formatted exactly like the phase current above.
                String nA = "0";
                if(ndianndl>0){
                    ndianndl = floatDot(ndianndl,"0.00");
                    nA = ndianndl+"";
                }
                nA = nA.replace(".00","");

                if(nA.split("\\.").length==2){
                    String[] split = nA.split("\\.");
                    String str = split[split.length-1];
                    String ww = str.charAt(str.length()-1)+"";
                    if(str.length()==2&&ww.equals("0")){
                        nA = split[0]+"."+str.charAt(0);
                    }
                }

                // Leakage text is rounded to one decimal with ".0" removed, e.g. 3.0 gives "3" and
                // 2.46 gives "2.5".
                String louddl1 = "0";
                if(louddl>0){
                    louddl = floatDot(louddl,"0.0");
                    louddl1 = louddl+"";
                }
                louddl1 = louddl1.replace(".0","");

                String wendu1 = wend+ "";
                // Energy text is rounded to three decimals and printed through Float.toString, so
                // 12.5 stays "12.5" without padding zeros.
                String leijdl1 = "0";
                if(leijdl>0){
                    leijdl = floatDot(leijdl,"0.000");
                    leijdl1 = leijdl+"";
                }
                String dlyzxtxt = "0";
                float dlyzx = 0;
                // Power factor is power / (current × voltage) using the already rounded current:
                // power 200 at current 1.00 and voltage 220 gives 0.909. It stays "0" when current
                // or voltage is zero.
                if(dianndl>0&&dianny>0){
                    dlyzx = gongl/(dianndl*dianny);
                }
                if(dlyzx>0){
                    dlyzxtxt = floatDot(dlyzx,"0.000")+ "";
                }

                String sjstring;
                // Product type picks the field set: 0x80, 0x84, 0x94, 0xe0 and 0xe4 fill the main
                // A_ fields plus energy, with nA also for 0x84, 0x94 and 0xe4; 0x85/0x95/0xe5,
                // 0x86/0x96/0xe6 and 0x87/0x97/0xe7 fill the a, b and c phase fields. Other types
                // leave the entry untouched and skip its status update.
                if(productType==0x80){
                    //单相
                    channelData.setA_v(dianny1);
                    channelData.setA_a(dianndl1);
                    channelData.setA_t(wendu1);
                    channelData.setA_ld(louddl1);
                    channelData.setA_p(gongl+"");
                    channelData.setPower(leijdl1);
                    channelData.setA_cosinp(dlyzxtxt);
                    sjstring = "单相节点";
                }
                else if(productType == 0x84){
                    //三相主路
                    channelData.setA_v(dianny1);
                    channelData.setA_a(dianndl1);
                    channelData.setA_t(wendu1);
                    channelData.setA_ld(louddl1);
                    channelData.setA_p(gongl+"");
                    channelData.setPower(leijdl1);
                    channelData.setA_cosinp(dlyzxtxt);
                    channelData.setnA(nA);
                    sjstring = "三相节点主路";
                }
                else if(productType == 0x85){
                    channelData.setaV(dianny1);
                    channelData.setaA(dianndl1);
                    channelData.setaT(wendu1);
                    channelData.setaW(gongl+"");
                    channelData.setaPF(dlyzxtxt);
                    sjstring = "三相节点A相";
                }
                else if(productType == 0x86){
                    channelData.setbV(dianny1);
                    channelData.setbA(dianndl1);
                    channelData.setbT(wendu1);
                    channelData.setbW(gongl+"");
                    channelData.setbPF(dlyzxtxt);
                    sjstring = "三相节点B相";
                }
                else if(productType == 0x87){
                    channelData.setcV(dianny1);
                    channelData.setcA(dianndl1);
                    channelData.setcT(wendu1);
                    channelData.setcW(gongl+"");
                    channelData.setcPF(dlyzxtxt);
                    sjstring = "三相节点C相";
                }
                else if(productType == 0x94){
                    channelData.setA_v(dianny1);
                    channelData.setA_a(dianndl1);
                    channelData.setA_t(wendu1);
                    channelData.setA_ld(louddl1);
                    channelData.setA_p(gongl+"");
                    channelData.setPower(leijdl1);
                    channelData.setA_cosinp(dlyzxtxt);
                    channelData.setnA(nA);
                    sjstring = "塑壳主路";
                }
                else if(productType == 0x95){
                    channelData.setaV(dianny1);
                    channelData.setaA(dianndl1);
                    channelData.setaT(wendu1);
                    channelData.setaW(gongl+"");
                    channelData.setaPF(dlyzxtxt);
                    sjstring = "塑壳A相";
                }
                else if(productType == 0x96){
                    channelData.setbV(dianny1);
                    channelData.setbA(dianndl1);
                    channelData.setbT(wendu1);
                    channelData.setbW(gongl+"");
                    channelData.setbPF(dlyzxtxt);
                    sjstring = "塑壳B相";
                }
                else if(productType == 0x97){
                    channelData.setcV(dianny1);
                    channelData.setcA(dianndl1);
                    channelData.setcT(wendu1);
                    channelData.setcW(gongl+"");
                    channelData.setcPF(dlyzxtxt);
                    sjstring = "塑壳C相";
                }
                else {
                    if(productType == 0xe0){
                        //单相，电子式，只有一路
                        channelData.setA_v(dianny1);
                        channelData.setA_a(dianndl1);
                        channelData.setA_t(wendu1);
                        channelData.setA_ld(louddl1);
                        channelData.setA_p(gongl+"");
                        channelData.setPower(leijdl1);
                        channelData.setA_cosinp(dlyzxtxt);
                        sjstring = "E系列单相节点";
                    }
                    else if(productType == 0xe4){
                        //三相主路
                        channelData.setA_v(dianny1);
                        channelData.setA_a(dianndl1);
                        channelData.setA_t(wendu1);
                        channelData.setA_ld(louddl1);
                        channelData.setA_p(gongl+"");
                        channelData.setPower(leijdl1);
                        channelData.setA_cosinp(dlyzxtxt);
                        channelData.setnA(nA);
                        sjstring = "E系列三相节点主路";
                    }
                    else if(productType == 0xe5){
                        channelData.setaV(dianny1);
                        channelData.setaA(dianndl1);
                        channelData.setaT(wendu1);
                        channelData.setaW(gongl+"");
                        channelData.setaPF(dlyzxtxt);
                        sjstring = "E系列三相节点A相";
                    }
                    else if(productType == 0xe6){
                        channelData.setbV(dianny1);
                        channelData.setbA(dianndl1);
                        channelData.setbT(wendu1);
                        channelData.setbW(gongl+"");
                        channelData.setbPF(dlyzxtxt);
                        sjstring = "E系列三相节点B相";
                    }
                    else if(productType == 0xe7){
                        channelData.setcV(dianny1);
                        channelData.setcA(dianndl1);
                        channelData.setcT(wendu1);
                        channelData.setcW(gongl+"");
                        channelData.setcPF(dlyzxtxt);
                        sjstring = "E系列三相节点C相";
                    }
                    else {
                        continue;
                    }
                    //E系列开关状态固定为打开
                    enablectrl = true;
                }

                // Status, raw alarm value as decimal text, level -1 and wiring type 3 are written
                // for every handled record; for 0xe0–0xe7 the on state was forced just above,
                // whatever bit 30 said.
                channelData.setOc(enablectrl);
                channelData.setEnablectrl(notManualOff);
                channelData.setAlarm(baoj+"");
                channelData.setLevel(-1); //层级
                channelData.setWiringType(3);//动态数据

                try {
                    // Lock flags and the leakage flag are taken from the entry stored under the
                    // same key in StaticDatas.channelDatas; when there is none, the null access
                    // throws and the empty catch leaves the current values in place.
                    if(StaticDatas.channelDatas!=null&&StaticDatas.channelDatas.size()>0){
                        //沿用已有的锁定及漏电标志
                        ChannelData oldData = StaticDatas.channelDatas.get(key);
                        channelData.setRemoteLock(oldData.isRemoteLock());
                        channelData.setLockFlag(oldData.isLockFlag());
                        channelData.setLocalLock(oldData.isLocalLock());
                        channelData.setLeakageFlag(oldData.getLeakageFlag());
                    }
                }catch (Exception e){}

                addMsg("节点号："+rodeNo);
                addMsg("产品类型："+sjstring);
                addMsg("产品xinghao:"+productType);
                addMsg("电压值："+dianny);
                addMsg("漏电流值："+louddl);
                addMsg("功率值："+gongl);
                addMsg("温度值："+wend);
                addMsg("电流值："+dianndl);
                addMsg("N相电流值："+ndianndl);
                addMsg("累计电量："+leijdl);
                addMsg("报警位："+alarmBits);
                addMsg("是否手动关闭："+(notManualOff?"否":"是"));

                addMsg("开关状态："+(enablectrl?"打开":"关闭"));
                addMsg("-----------------");
            }
            else {
                //缺少该节点配置参数，需要重新获取配置
                isnew = true;
            }

        }

        // The snapshot covers every configured node, including ones absent from this reply, with
        // their last known readings.
        RealTimeData realTimeData = new RealTimeData();
        realTimeData.setDateTime(dateTime);
        realTimeData.setDeviceId(StaticDatas.deviceData.getLoginId());

        // Syncs each node's parent link to WiringDB: a non-empty link is inserted when no row
        // exists and updated when it differs, and an empty link deletes the row. The database
        // stays open for the whole loop and is closed after it.
        WiringDB db = new WiringDB(context);
        db.open();
        for(String key : channelDatas.keySet()){
            ChannelData channelData = channelDatas.get(key);
            String infoId = channelData.getInfoId();
            String sjtzTxt = channelData.getTotalChannelId();
            String name = channelData.getName();
            String model = channelData.getModel();

            if(sjtzTxt!=null&&sjtzTxt.length()>0){
                String id = db.getTotalChannelId(infoId);
                if(id!=null&&id.length()>0){
                    if(!sjtzTxt.equals(id)){
                        db.update(infoId,sjtzTxt);
                    }
                }else {
                    db.insert(infoId,sjtzTxt);
                }
            }
            else {
                db.delete(infoId);
            }
            // Runs once per configured node, not once per reply.
            if(StaticDatas.mainActivity!=null){
                StaticDatas.mainActivity.updateTotalChannelElectricity();
            }

            // Publishes the name and the shared ChannelData object into the global maps under the
            // node id.
            StaticDatas.nodeDatas.put(infoId,name);
            StaticDatas.channelDatas.put(infoId,channelData);


            realTimeData.setData(channelData);

            // JZK2L100 nodes also go into the total-road list, and nodes with parent "-1" become
            // line data; one node can appear in several lists.
            if(model!=null&&model.contains("JZK2L100")){
                //总路参数
                realTimeData.setTotalRoadData(channelData);
            }

            if(sjtzTxt!=null&&sjtzTxt.equals("-1")){
                //线路总开关
                realTimeData.setLineData(channelData);
            }
        }
        db.close();

        // Both lists are ordered by ascending numeric node id, so 10, 2, 1 becomes 1, 2, 10 rather
        // than string order.
        if (realTimeData.getDatas().size()>1){
            //排序
            Collections.sort(realTimeData.getDatas(), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ChannelData channelData1 = (ChannelData) o1;
                    ChannelData channelData2 = (ChannelData) o2;
                    String infoId1 = channelData1.getInfoId();
                    String infoId2 = channelData2.getInfoId();
                    if(infoId1!=null&&infoId2!=null){
                        if(Tooles.isNumber(infoId1)&&Tooles.isNumber(infoId2)){
                            if(Integer.parseInt(infoId1) < Integer.parseInt(infoId2)){
                                return -1;
                            }
                        }
                    }
                    return 1;
                }
            });
        }
        if (realTimeData.getTotalRoadDatas().size()>1){
            //排序
            Collections.sort(realTimeData.getTotalRoadDatas(), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ChannelData channelData1 = (ChannelData) o1;
                    ChannelData channelData2 = (ChannelData) o2;
                    String infoId1 = channelData1.getInfoId();
                    String infoId2 = channelData2.getInfoId();
                    if(infoId1!=null&&infoId2!=null){
                        if(Tooles.isNumber(infoId1)&&Tooles.isNumber(infoId2)){
                            if(Integer.parseInt(infoId1) < Integer.parseInt(infoId2)){
                                return -1;
                            }
                        }
                    }
                    return 1;
                }
            });
        }

        // Stores the snapshot only if it is not older than the current one, then announces the
        // "cn.update.realtime" action even when the snapshot was not stored.
        updateRealTimeData(realTimeData);

        Intent intent = new Intent();
        intent.setAction("cn.update.realtime");
        context.sendBroadcast(intent);

        // Unconfigured nodes seen in this reply trigger a new config request after the snapshot is
        // published.
        if(isnew){
            sendSwitchConfig();
        }

    }

    //解析新开关实时数据，每个节点32字节
    private void analyticalNewRealTimeData(byte[] sjbytle){
        // Parses a 0xAD live reply like analyticalRealTimeData but with 32-byte records, 4-byte
        // power and current, a 64-bit energy field and an N temperature where the other layout has
        // N current. Other differences: the N value feeds nT rather than nA, 0x94 gets no N value,
        // a configured 0x83 record sets only nA, each node's database and publishing steps have
        // their own catch so one failing node does not stop the rest, and the broadcast is skipped
        // while context is null.
        if(sjbytle==null||sjbytle.length<4)return;
        byte[] tishitimbyte = new byte[4];
        System.arraycopy(sjbytle, 0, tishitimbyte, 0, tishitimbyte.length);
        int tishitime = UDPTooles.bytesToInt(tishitimbyte,0);
        if((tishitime+"").length()==13){
            tishitime = tishitime/1000;
        }
        String dateTime = timeStampDate(tishitime+"","yyyy-MM-dd HH:mm:ss");
        int jd = 32;
        // Whole records only: a 68-byte payload holds (68 − 4) / 32 = 2 records.
        int ybsl = (sjbytle.length-4)/jd;
        boolean isnew = false;//是否存在未配置的节点

        for(int i = 0;i<ybsl;i++){
            //检查数据是否完整
            if((i+1)*jd+4>sjbytle.length){
                //数据不完整
                break;
            }
            // Record offsets after the timestamp: 0 node, 1 product type, 2 voltage, 4 leakage in
            // tenths, 6–9 power, 10 temperature and 16 N temperature in tenths via bytesToShort1,
            // 12–15 current in hundredths, 20–23 alarm bits, 24 energy via bytesToLong in
            // thousandths.
            int rodeNo = sjbytle[i*jd+4]&0xff;//节点号
            int productType = sjbytle[i*jd+4+1]&0xff;//产品类型
            byte[] diannybytes = new byte[2];
            System.arraycopy(sjbytle, i*jd+4+2, diannybytes, 0, diannybytes.length);
            int dianny = UDPTooles.bytesToShort(diannybytes,0);//电压
            byte[] louddlbytes = new byte[2];
            System.arraycopy(sjbytle, i*jd+4+4, louddlbytes, 0, louddlbytes.length);

            float louddl = UDPTooles.bytesToShort(louddlbytes,0)*0.1f;//漏电

            byte[] gonglbytes = new byte[4];
            System.arraycopy(sjbytle, i*jd+4+6, gonglbytes, 0, gonglbytes.length);
            int gongl = UDPTooles.bytesToInt(gonglbytes,0);//功率
            byte[] wenbytes = new byte[2];
            System.arraycopy(sjbytle, i*jd+4+10, wenbytes, 0, wenbytes.length);
            float wend = UDPTooles.bytesToShort1(wenbytes,0)*0.1f;//温度

            float dianndl = UDPTooles.bytesToInt(sjbytle,i*jd+4+12)*0.01f;//电流
            float nwend = UDPTooles.bytesToShort1(sjbytle,i*jd+4+16)*0.1f;//N相温度
            byte[] baojbytes = new byte[4];
            System.arraycopy(sjbytle, i*jd+4+20, baojbytes, 0, baojbytes.length);
            int baoj = UDPTooles.bytesToInt(baojbytes,0);//报警信息

            float leijdl = UDPTooles.bytesToLong(sjbytle,i*jd+4+24)*0.001f;//累计电量
            // Same bit meanings as the 22-byte layout: bit 16 set means manually off, bit 30 set
            // means on.
            String alarmBits = getBinaryByDecimal(baoj,32);

            boolean notManualOff = true;//是否未手动关闭
            boolean enablectrl = true;//开关状态，true打开
            if(alarmBits!=null&&alarmBits.length()>31){
                String manualOffStr = alarmBits.charAt(16)+"";//手动关闭位
                String enablectrlStr = alarmBits.charAt(30)+"";//开关状态位

                if(manualOffStr.equals("1")){
                    notManualOff = false;
                }
                if(!enablectrlStr.equals("1")){
                    enablectrl = false;
                }
            }

            String key = rodeNo+"";
            ChannelData channelData = channelDatas.get(key);

            if(channelData!=null){

                String dianny1 = dianny+ "";

                String dianndl1 = "0";
                if(dianndl>0){
                    dianndl = floatDot(dianndl,"0.00");
                    dianndl1 = dianndl+"";
                }
                dianndl1 = dianndl1.replace(".00","");

                if(dianndl1.split("\\.").length==2){
                    String[] split = dianndl1.split("\\.");
                    String str = split[split.length-1];
                    String ww = str.charAt(str.length()-1)+"";
                    if(str.length()==2&&ww.equals("0")){
                        dianndl1 = split[0]+"."+str.charAt(0);
                    }
                }
                // N temperature is always formatted, even at zero or below, unlike current: 36.0
                // gives "36.0" and 0 gives "0.0".
                float floatDot = floatDot(nwend, "0.00");
                String nT = floatDot+"";
                nT = nT.replace(".00","");

                if(nT.split("\\.").length==2){
                    String[] split = nT.split("\\.");
                    String str = split[split.length-1];
                    String ww = str.charAt(str.length()-1)+"";
                    if(str.length()==2&&ww.equals("0")){
                        nT = split[0]+"."+str.charAt(0);
                    }
                }

                String louddl1 = "0";
                if(louddl>0){
                    louddl = floatDot(louddl,"0.0");
                    louddl1 = louddl+"";
                }
                louddl1 = louddl1.replace(".0","");

                String wendu1 = wend+ "";
                String leijdl1 = "0";
                if(leijdl>0){
                    leijdl = floatDot(leijdl,"0.000");
                    leijdl1 = leijdl+"";
                }

                String dlyzxtxt = "0";
                float dlyzx = 0;
                if(dianndl>0&&dianny>0){
                    // Uses the 4-byte power value; the ratio is otherwise computed as in the
                    // 22-byte parser, e.g. 200 at 1.00 and 220 gives 0.909.
                    dlyzx = gongl/(dianndl*dianny);
                }
                if(dlyzx>0){
                    dlyzxtxt = floatDot(dlyzx,"0.000")+ "";
                }

                String sjstring;
                // Same field mapping as the 22-byte parser, with nT set for 0x80, 0x84, 0xe0 and
                // 0xe4 and no N value for 0x94.
                if(productType==0x80){
                    //单相
                    channelData.setA_v(dianny1);
                    channelData.setA_a(dianndl1);
                    channelData.setA_t(wendu1);
                    channelData.setA_ld(louddl1);
                    channelData.setA_p(gongl+"");
                    channelData.setPower(leijdl1);
                    channelData.setA_cosinp(dlyzxtxt);
                    channelData.setnT(nT);
                    sjstring = "单相节点";
                }
                else if(productType == 0x84){
                    //三相主路
                    channelData.setA_v(dianny1);
                    channelData.setA_a(dianndl1);
                    channelData.setA_t(wendu1);
                    channelData.setA_ld(louddl1);
                    channelData.setA_p(gongl+"");
                    channelData.setPower(leijdl1);
                    channelData.setA_cosinp(dlyzxtxt);
                    channelData.setnT(nT);
                    sjstring = "三相节点主路";
                }
                else if(productType == 0x85){
                    channelData.setaV(dianny1);
                    channelData.setaA(dianndl1);
                    channelData.setaT(wendu1);
                    channelData.setaW(gongl+"");
                    channelData.setaPF(dlyzxtxt);
                    sjstring = "三相节点A相";
                }
                else if(productType == 0x86){
                    channelData.setbV(dianny1);
                    channelData.setbA(dianndl1);
                    channelData.setbT(wendu1);
                    channelData.setbW(gongl+"");
                    channelData.setbPF(dlyzxtxt);
                    sjstring = "三相节点B相";
                }
                else if(productType == 0x87){
                    channelData.setcV(dianny1);
                    channelData.setcA(dianndl1);
                    channelData.setcT(wendu1);
                    channelData.setcW(gongl+"");
                    channelData.setcPF(dlyzxtxt);
                    sjstring = "三相节点C相";
                }
                else if(productType == 0x94){
                    channelData.setA_v(dianny1);
                    channelData.setA_a(dianndl1);
                    channelData.setA_t(wendu1);
                    channelData.setA_ld(louddl1);
                    channelData.setA_p(gongl+"");
                    channelData.setPower(leijdl1);
                    channelData.setA_cosinp(dlyzxtxt);
                    sjstring = "塑壳主路";
                }
                else if(productType == 0x95){
                    channelData.setaV(dianny1);
                    channelData.setaA(dianndl1);
                    channelData.setaT(wendu1);
                    channelData.setaW(gongl+"");
                    channelData.setaPF(dlyzxtxt);
                    sjstring = "塑壳A相";
                }
                else if(productType == 0x96){
                    channelData.setbV(dianny1);
                    channelData.setbA(dianndl1);
                    channelData.setbT(wendu1);
                    channelData.setbW(gongl+"");
                    channelData.setbPF(dlyzxtxt);
                    sjstring = "塑壳B相";
                }
                else if(productType == 0x97){
                    channelData.setcV(dianny1);
                    channelData.setcA(dianndl1);
                    channelData.setcT(wendu1);
                    channelData.setcW(gongl+"");
                    channelData.setcPF(dlyzxtxt);
                    sjstring = "塑壳C相";
                }
                else {
                    if(productType == 0xe0){
                        //单相，电子式，只有一路
                        channelData.setA_v(dianny1);
                        channelData.setA_a(dianndl1);
                        channelData.setA_t(wendu1);
                        channelData.setA_ld(louddl1);
                        channelData.setA_p(gongl+"");
                        channelData.setPower(leijdl1);
                        channelData.setA_cosinp(dlyzxtxt);
                        channelData.setnT(nT);
                        sjstring = "E系列单相节点";
                    }
                    else if(productType == 0xe4){
                        //三相主路
                        channelData.setA_v(dianny1);
                        channelData.setA_a(dianndl1);
                        channelData.setA_t(wendu1);
                        channelData.setA_ld(louddl1);
                        channelData.setA_p(gongl+"");
                        channelData.setPower(leijdl1);
                        channelData.setA_cosinp(dlyzxtxt);
                        channelData.setnT(nT);
                        sjstring = "E系列三相节点主路";
                    }
                    else if(productType == 0xe5){
                        channelData.setaV(dianny1);
                        channelData.setaA(dianndl1);
                        channelData.setaT(wendu1);
                        channelData.setaW(gongl+"");
                        channelData.setaPF(dlyzxtxt);
                        sjstring = "E系列三相节点A相";
                    }
                    else if(productType == 0xe6){
                        channelData.setbV(dianny1);
                        channelData.setbA(dianndl1);
                        channelData.setbT(wendu1);
                        channelData.setbW(gongl+"");
                        channelData.setbPF(dlyzxtxt);
                        sjstring = "E系列三相节点B相";
                    }
                    else if(productType == 0xe7){
                        channelData.setcV(dianny1);
                        channelData.setcA(dianndl1);
                        channelData.setcT(wendu1);
                        channelData.setcW(gongl+"");
                        channelData.setcPF(dlyzxtxt);
                        sjstring = "E系列三相节点C相";
                    }
                    else {
                        // Type 0x83 updates only nA, from the int at record offset 4 in hundredths
                        // (raw 200 becomes "2.0"); it then, like 0x81, 0xA1 and unknown types,
                        // skips the status update, flag copy and trace.
                        if(productType == 0x83){
                            double temp = UDPTooles.bytesToInt(sjbytle, i*jd+4+4);
                            channelData.setnA(temp*0.01+"");
                        }
                        else if(productType == 0x81||productType==0xA1){
                            UDPTooles.bytesToShort1(sjbytle, i*jd+4+8);
                            UDPTooles.bytesToShort1(sjbytle, i*jd+4+10);
                        }
                        continue;
                    }
                    //E系列开关状态固定为打开
                    enablectrl = true;
                }

                channelData.setOc(enablectrl);//开关状态，true打开，false关闭
                channelData.setEnablectrl(notManualOff);//是否手动关闭，true否，false是手动关闭
                channelData.setAlarm(baoj+"");
                channelData.setLevel(-1); //层级
                channelData.setWiringType(3);//动态数据

                try {
                    if(StaticDatas.channelDatas!=null&&StaticDatas.channelDatas.size()>0){
                        //沿用已有的锁定及漏电标志
                        ChannelData oldData = StaticDatas.channelDatas.get(key);
                        channelData.setRemoteLock(oldData.isRemoteLock());
                        channelData.setLockFlag(oldData.isLockFlag());
                        channelData.setLocalLock(oldData.isLocalLock());
                        channelData.setLeakageFlag(oldData.getLeakageFlag());
                    }
                }catch (Exception e){}

                addMsg("节点号："+rodeNo);
                addMsg("产品类型："+sjstring);
                addMsg("产品xinghao:"+productType);
                addMsg("电压值："+dianny);
                addMsg("漏电流值："+louddl);
                addMsg("功率值："+gongl);
                addMsg("温度值："+wend);
                addMsg("电流值："+dianndl);
                addMsg("N相电流值："+floatDot);
                addMsg("累计电量："+leijdl);
                addMsg("报警位："+alarmBits);
                addMsg("是否手动关闭："+(notManualOff?"否":"是"));
                addMsg("开关状态："+(enablectrl?"打开":"关闭"));
                addMsg("-----------------");
            }
            else {
                //缺少该节点配置参数，需要重新获取配置
                isnew = true;
            }

        }


        RealTimeData realTimeData = new RealTimeData();
        realTimeData.setDateTime(dateTime);
        realTimeData.setDeviceId(StaticDatas.deviceData.getLoginId());

        WiringDB db = new WiringDB(context);
        db.open();
        // The inner catch makes a failure on one node skip only that node's remaining steps; the
        // outer catch guards the iteration itself, and db.close runs after both.
        try {
            Iterator<String> iterator = channelDatas.keySet().iterator();
            while(iterator.hasNext()){
                try {
                    String key = iterator.next();
                    ChannelData channelData = channelDatas.get(key);
                    String infoId = channelData.getInfoId();
                    String sjtzTxt = channelData.getTotalChannelId();
                    String name = channelData.getName();
                    String model = channelData.getModel();

                    if(sjtzTxt!=null&&sjtzTxt.length()>0){
                        String id = db.getTotalChannelId(infoId);
                        if(id!=null&&id.length()>0){
                            if(!sjtzTxt.equals(id)){
                                db.update(infoId,sjtzTxt);
                            }
                        }else {
                            db.insert(infoId,sjtzTxt);
                        }
                    }
                    else {
                        db.delete(infoId);
                    }
                    if(StaticDatas.mainActivity!=null){
                        StaticDatas.mainActivity.updateTotalChannelElectricity();
                    }

                    StaticDatas.nodeDatas.put(infoId,name);
                    StaticDatas.channelDatas.put(infoId,channelData);


                    realTimeData.setData(channelData);

                    if(model!=null&&model.contains("JZK2L100")){
                        //总路参数
                        realTimeData.setTotalRoadData(channelData);
                    }

                    if(sjtzTxt!=null&&sjtzTxt.equals("-1")){
                        //线路总开关
                        realTimeData.setLineData(channelData);
                    }
                }catch (Exception e){}
            }
        }catch (Exception e){}
        db.close();

        if (realTimeData.getDatas().size()>1){
            //排序
            Collections.sort(realTimeData.getDatas(), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ChannelData channelData1 = (ChannelData) o1;
                    ChannelData channelData2 = (ChannelData) o2;
                    String infoId1 = channelData1.getInfoId();
                    String infoId2 = channelData2.getInfoId();
                    if(infoId1!=null&&infoId2!=null){
                        if(Tooles.isNumber(infoId1)&&Tooles.isNumber(infoId2)){
                            if(Integer.parseInt(infoId1) < Integer.parseInt(infoId2)){
                                return -1;
                            }
                        }
                    }
                    return 1;
                }
            });
        }
        if (realTimeData.getTotalRoadDatas().size()>1){
            //排序
            Collections.sort(realTimeData.getTotalRoadDatas(), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ChannelData channelData1 = (ChannelData) o1;
                    ChannelData channelData2 = (ChannelData) o2;
                    String infoId1 = channelData1.getInfoId();
                    String infoId2 = channelData2.getInfoId();
                    if(infoId1!=null&&infoId2!=null){
                        if(Tooles.isNumber(infoId1)&&Tooles.isNumber(infoId2)){
                            if(Integer.parseInt(infoId1) < Integer.parseInt(infoId2)){
                                return -1;
                            }
                        }
                    }
                    return 1;
                }
            });
        }

        updateRealTimeData(realTimeData);
        // The broadcast needs a context, so it is skipped while none has been assigned.
        if(context!=null){
            Intent intent = new Intent();
            intent.setAction("cn.update.realtime");
            context.sendBroadcast(intent);
        }

        // As in the 22-byte parser, any record for an unconfigured node leads to a fresh config
        // request.
        if(isnew){
            sendSwitchConfig();
        }

    }

    /**
     * Keeps the newest snapshot in StaticDatas.realTimeData. The new snapshot replaces the stored
     * one outright when there is none yet, when either time string is missing or empty, or when
     * the device is not in UDP mode or has an empty IP; otherwise it replaces only when its time
     * is strictly later, so a stored 10:00:05 survives a new 10:00:03 or 10:00:05. Unparseable
     * times leave the stored snapshot unchanged. StaticDatas.deviceData must be non-null once the
     * time checks pass.
     */
    private void updateRealTimeData(RealTimeData realTimeData){
        //无法比较时间时直接赋值，否则只保留时间较新的数据
        if(StaticDatas.realTimeData==null||StaticDatas.realTimeData.getDateTime()==null
                ||realTimeData.getDateTime()==null||StaticDatas.realTimeData.getDateTime().length()<=0
                ||realTimeData.getDateTime().length()<=0||!StaticDatas.deviceData.isUDP()
        ||StaticDatas.deviceData.getIp().isEmpty()){
            StaticDatas.realTimeData = realTimeData;
            return;
        }
        try {
            String dateString1 = StaticDatas.realTimeData.getDateTime();
            String dateString2 = realTimeData.getDateTime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = sdf.parse(dateString1);
            Date date2 = sdf.parse(dateString2);

            if (date1.compareTo(date2) < 0) {
                StaticDatas.realTimeData = realTimeData;
            }
        }catch (Exception e){

        }
    }

    //转为二进制字符串，低位在前
    private String getBinaryByDecimal(int n, int length) {

        // Builds the bit string lowest bit first: n = 6 with length 4 gives "0110", where bit 0 is
        // 0 and bits 1 and 2 are 1. Callers index it by bit number, so charAt(10) is bit 10.
        String str = "";
        for(int i = 0;i<length;i++){
            str = str+((n >> i) & 1);
        }
        return str;
    }

    /**
     * Formats a seconds timestamp given as text by appending "000" to make milliseconds, e.g. "60"
     * becomes 60000. Null, empty or "null" input yields an empty string, and an empty pattern
     * falls back to yyyy-MM-dd HH:mm:ss. Formatting uses the default time zone and locale, and
     * non-numeric text makes Long.valueOf throw.
     */
    private String timeStampDate(String timestampString, String formats) {
        String date = "";
        if(timestampString==null||timestampString.isEmpty()||timestampString.equals("null")){
            return date;
        }
        if(formats==null||formats.isEmpty()){
            formats = "yyyy-MM-dd HH:mm:ss";
        }
        // 秒转为毫秒
        timestampString = timestampString+"000";
        long timestamp = Long.valueOf(timestampString).longValue();
        // 转换为日期

        Date d = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat(formats);
        date = formatter.format(d);

        return date;
    }

    /**
     * Rounds f to the pattern's decimals by formatting and parsing back: 1.236 with "0.00" gives
     * 1.24. Locale.US keeps '.' as the separator so the parse works under any device locale; if
     * Tooles.isNumber rejects the text, f comes back unrounded. The result is still a float, so
     * its string form may drop the pattern's trailing zeros.
     */
    private float floatDot(float f,String fStr){
        DecimalFormat fnum  = new DecimalFormat(fStr,new DecimalFormatSymbols(Locale.US));

        String s = fnum.format(f);
        if(Tooles.isNumber(s)){
            f = Float.parseFloat(s);
        }
        return f;
    }

    /**
     * Body is empty, so every trace call in the parsers and in onError produces no output.
     */
    private void addMsg(String str){
    }

}
