/*
 * Listens for UDP datagrams on local port 1677 and checks each one against a framed binary format:
 * version byte 0xF1, a command byte, a payload length at offset 4, a 6-byte MAC at offset 8, the
 * payload from offset 16, and a CRC32 in the last four bytes. Payloads of command 0xA3 whose MAC
 * matches the current device are split into 28-byte alarm records. Each record is turned into
 * labelled AlarmRecData entries, which are published through StaticDatas.alarmData before a
 * "cn.update.alarm" broadcast is sent. Outgoing frames are built by getDatas in a matching
 * header/payload/CRC layout, and sendAlarmConfig uses it to send a 0xA3 request to the device's
 * address.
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
import com.quarivel.model.AlarmData;
import com.quarivel.model.AlarmRecData;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;
import com.quarivel.model.UDPSendData;
import com.quarivel.toole.Tooles;
import com.quarivel.toole.UDPTooles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmUDP implements UdpClientListener {

    /**
     * Single shared listener; stop() sets it back to null so the next getInstance builds and
     * starts a fresh one.
     */
    private static AlarmUDP instance;
    private XUdp mXUdp;
    /**
     * Must be assigned by the caller before any 0xA3 packet is parsed, because
     * analyticalRealAlarmData ends with context.sendBroadcast.
     */
    public Context context;
    @Override
    public void onStarted(XUdp xUdp) {

    }

    @Override
    public void onStoped(XUdp xUdp) {

    }

    @Override
    public void onReceive(XUdp xUdp, UdpMsg udpMsg) {
        byte[] data = udpMsg.getSourceDataBytes();
        // A frame needs at least the 16-byte header plus the 4-byte CRC, 20 bytes, so anything of
        // 19 bytes or fewer is dropped.
        if(data == null || data.length <= 19)
            return;

        int pver = data[0] & 0xFF;
        if(pver != 0xF1)
            return;

        int cmd = data[1] & 0xFF;
        int cmdhv = data[2] & 0xFF;
        // The trailer is compared as an int: CRC32.getValue keeps the checksum in the low 32 bits
        // of a long, and the cast keeps exactly those bits.
        int crc = UDPTooles.bytesToInt(data,data.length-4);

        java.util.zip.CRC32  crc32=new  java.util.zip.CRC32();
        crc32.update(data,0,data.length-4);
        if(crc != ((int) crc32.getValue()))
            return;

        // A zero length is rejected, as is a datagram too short to hold the header plus the
        // declared payload.
        int len = UDPTooles.bytesToShort(data,4);
        if(len == 0 || data.length < 16 + len)
            return ;

        byte[] _mac= new byte[6];
        System.arraycopy(data,8,_mac,0,6);

        String mac = UDPTooles.getMac(_mac);
        // StaticDatas.deviceData must already be set here. Only the login id is upper-cased before
        // the comparison with the formatted MAC.
        String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
        boolean isOK = true;
        // 非空且与当前设备不一致的MAC不处理
        if(mac.length() != 0 && !loginId.equals(mac))
            isOK = false;

        if(!isOK)
            return;

        // The payload is copied out of the datagram starting at offset 16, just after the header.
        byte[] cont = new byte[len];
        System.arraycopy(data,16,cont,0,len);

        // Other commands pass every check but are ignored.
        if(cmd == 0xA3)
            analyticalRealAlarmData(cont,mac);
    }

    @Override
    public void onSended(XUdp xUdp, UdpMsg udpMsg) {

    }

    @Override
    public void onError(XUdp xUdp, String s, Exception e) {

    }

    /**
     * Creates the instance lazily on first use and starts listening immediately, so
     * sendAlarmConfig always finds mXUdp set when reached through here.
     */
    public static AlarmUDP getInstance(){
        if(instance == null){
            instance = new AlarmUDP();
            instance.start();
        }
        return instance;
    }
    /**
     * The listener is registered only once per instance, when the shared client is first fetched.
     * The port configuration and server start are then applied on every call.
     */
    private void start(){
        if(mXUdp == null){
            mXUdp = XUdp.getUdpClient();
            mXUdp.addUdpClientListener(this);
        }
        UdpClientConfig build = new UdpClientConfig.Builder()
                .setLocalPort(1677).create();
        mXUdp.config(build);
        mXUdp.startUdpServer();
    }

    /**
     * Clears the singleton before stopping, so a later getInstance does not hand back this stopped
     * object.
     */
    public void stop(){
        instance = null;
        if(mXUdp != null){
            mXUdp.stopUdpServer();
            mXUdp.removeUdpClientListener(this);
        }

    }

    /**
     * Builds a frame of payload length + 20 bytes. For a length of 8 that gives 28 bytes: bytes
     * 0–3 are version, command and two command versions; 4–5 the length; 6–7 a random sequence
     * number; 8–11 the current Unix time in seconds; 12–15 the UID; 16–23 the payload; and 24–27
     * the CRC32 of bytes 0–23.
     */
    private byte[] getDatas(UDPSendData entity){
        int len2= entity.getLen() + 20;
        byte[] data = new  byte[len2];
        data[0] = (byte)entity.getPVER();
        data[1] = (byte)entity.getCMD();
        data[2] = (byte)entity.getCMD_VER();
        data[3] = (byte)entity.getCMD_VER2();

        int index=4;
        short len = entity.getLen();
        byte[] b = UDPTooles.shortToBytes(len);
        data[index] = b[0];data[index + 1] = b[1];index+=2;
        //随机序号
        b = UDPTooles.shortToBytes(UDPTooles.getRandomNumber( 1,0xFFFF));
        data[index] = b[0];data[index + 1] = b[1];index+=2;
        b = UDPTooles.intToBytes((int)(new Date().getTime() / 1000));
        data[index] = b[0];data[index + 1] = b[1];data[index + 2] = b[2];data[index + 3] = b[3];index+=4;
        b = UDPTooles.intToBytes(entity.getUID());
        data[index] =b[0];data[index + 1] = b[1];data[index + 2] = b[2];data[index + 3] = b[3];index+=4;
        // The payload array must be no longer than getLen, because it is copied straight into the
        // buffer sized from that length.
        if(entity.getData() != null && entity.getData().length > 0){
            System.arraycopy(entity.getData(), 0, data, index, entity.getData().length);
        }
        java.util.zip.CRC32  crc32=new  java.util.zip.CRC32();
        // The checksum covers the header and the declared payload, that is everything except the
        // 4-byte trailer it is written into.
        crc32.update(data,0,16 + len);
        b = UDPTooles.intToBytes((int) crc32.getValue());
        data[len2-4] = b[0];
        data[len2-3] = b[1];
        data[len2-2] = b[2];
        data[len2-1] = b[3];
        return data;
    }

    /**
     * Does nothing until a device is known. The destination IP comes from the device, and an empty
     * or non-numeric port or user id falls back to the defaults below.
     */
    public void sendAlarmConfig(){
        if(StaticDatas.deviceData == null)
            return ;
        DeviceData deviceData = StaticDatas.deviceData;
        String ip = deviceData.getIp();
        String port = deviceData.getPort();
        String uid = StaticDatas.userId;
        if(uid == null)
            uid = "";

        // Default destination port, used when the device's port is missing or not numeric.
        int h_port = 5918;

        if(port != null && port.length() > 0){
            if(Tooles.isNumber(port)){
                h_port = Integer.parseInt(port);
            }
        }

        // The UID field stays 0 when no numeric user id is available.
        int h_uid = 0;
        if(uid != null && uid.length() > 0){
            if(Tooles.isNumber(uid)){
                h_uid = Integer.parseInt(uid);
            }
        }


        UDPSendData sdata = new UDPSendData();
        sdata.setCMD((short)0xA3);
        sdata.setCMD_VER((short)1);
        sdata.setUID(h_uid);//接入ID

        // The declared length and the payload array are both 8, as getDatas requires. Only byte 2
        // is non-zero.
        sdata.setLen((short)8);
        byte[] d = new byte[8];
        d[0] = 0;
        d[1] = 0;
        d[2] = 20;//配置数据
        d[3] = 0;
        d[4] = 0;
        d[5] = 0;
        d[6] = 0;
        d[7] = 0;
        sdata.setData(d);

        byte[] datas = getDatas(sdata);
        TargetInfo info = new TargetInfo(ip, h_port);
        // mXUdp is only set by start(), so this must run on an instance obtained from getInstance.
        mXUdp.sendMsg(new UdpMsg(datas, info, TcpMsg.MsgType.Send), false);
    }

    /**
     * Entries for the packet currently being parsed; the list is cleared at the start of every
     * 0xA3 payload and filled by getAlarmDatas.
     */
    private List<AlarmRecData> dataList = new ArrayList<>();
    private int sumCount = 0;
    /**
     * Running id for autoid values; it restarts at 0 for each packet.
     */
    private int alarmID = 0;

    /**
     * Splits the payload into 28-byte records and drops any trailing partial record, so a 60-byte
     * payload gives 2 records and its last 4 bytes are ignored. Per record: bytes 0–1 a short, 2
     * type, 3 subtype, 4 zone, 5 pzone, 6 obj (the channel), 7–10 four single bytes, 11–14 the
     * record time, and 15–27 the 13 bytes copied to btim.
     */
    private void analyticalRealAlarmData(byte[] data,String mac){
        dataList.clear();
        int dataLen = 28;
        int len = data.length / dataLen;
        sumCount = 0;
        alarmID = 0;
        for (int i = 0; i < len; i++) {
            if((i+1) * dataLen <= data.length){
                int index = i * dataLen;

                int tp = UDPTooles.bytesToShort(data,index);
                byte[] _talmdata = new byte[dataLen];
                System.arraycopy(data,index,_talmdata,0,dataLen);

                index+=2;
                int type = data[index] & 0xFF;
                index+=1;
                int subtype = data[index] & 0xFF;
                index+=1;
                int zone = data[index];
                index+=1;
                int pzone = data[index] & 0xFF;
                index+=1;
                int obj = data[index] & 0xFF;
                index+=1;

                int mtn = data[index];
                index += 1;
                int mtyp = data[index];
                index += 1;
                int direct = data[index];
                index += 1;
                int mod = data[index];
                index += 1;
                int rtime = UDPTooles.bytesToInt(data,index);

                // A 13-digit decimal value is treated as milliseconds and reduced to seconds,
                // because timeStampDate expects seconds.
                String rtimeStr = "" + rtime;
                if(rtimeStr.length() == 13){
                    rtime = rtime / 1000;
                    rtimeStr = "" + rtime;
                }

                String sDate = timeStampDate(rtimeStr,"yyyy-MM-dd HH:mm:ss");

                index += 4;
                long recTimeMS = UDPTooles.bytesToLong1(data,index);

                byte[] btim = new byte[13];
                System.arraycopy(data,index,btim,0,13);
                // The first two 4-byte words of btim are read. Their XOR is passed as alarm and
                // int1 as alarmType, so getAlarm reports a bit only when it is set in int1 and
                // clear in int2. For example, int1 = 0x21 and int2 = 0x01 give XOR 0x20, so only
                // the 0x20 entry is produced.
                int int1 = UDPTooles.bytesToInt(btim,0);
                int int2 = UDPTooles.bytesToInt(btim,4);

                int alrmState = int1 ^ int2;//警报类型
                ChannelData channelData = null;
                String cName = "";
                // Looks the channel up by obj as a decimal string. cName stays empty when there is
                // no map, no entry, or an entry whose infoId is null.
                if(StaticDatas.channelDatas != null && StaticDatas.channelDatas.size() > 0){
                    channelData = StaticDatas.channelDatas.get("" + obj);
                    if(channelData != null && channelData.getInfoId() != null)
                        cName = channelData.getName();
                }

                // Subtypes 0x33–0x38 are decoded as bit masks, with 0x35–0x38 adding a phase
                // prefix. 0x3A is decoded from the pzone code and 0x3E from the raw btim bytes.
                // Any other type/subtype pair adds nothing.
                if(type == 0x45 && subtype == 0x34)
                    getAlarm(mac, obj,sDate,alrmState,"",int1,cName);
                else if(type == 0x45 && subtype == 0x35)
                    getAlarm(mac, obj,sDate,alrmState,"A相",int1,cName);
                else if(type == 0x45 && subtype == 0x36)
                    getAlarm(mac, obj,sDate,alrmState,"B相",int1,cName);
                else if(type == 0x45 && subtype == 0x37)
                    getAlarm(mac, obj,sDate,alrmState,"C相",int1,cName);
                else if(type == 0x45 && subtype == 0x38)
                    getAlarm(mac, obj,sDate,alrmState,"N相",int1,cName);
                else if(type == 0x45 && subtype == 0x33)
                    getAlarm(mac, obj,sDate,alrmState,"",int1,cName);
                else if(type == 0x45 && subtype == 0x3A)
                    getAlarmWithValue(mac,cName,obj,sDate,pzone,int1,int2);
                else if(type == 0x45 && subtype == 0x3E)
                    getLoadIdentAlarm(mac, cName,obj,sDate,pzone,btim);

            }
        }
        // The broadcast is sent after every parsed 0xA3 payload, including one that produced no
        // entries.
        Intent intent = new Intent();
        intent.setAction("cn.update.alarm");
        context.sendBroadcast(intent);
    }


    /**
     * Checks each bit independently, so one record can add several entries. The tail prefix is
     * applied only to the first thirteen labels; the later bits use fixed labels.
     */
    private void getAlarm(String mac,int channel,String datetime,int alarm,String tail,int alarmType,String cname){
        if(datetime.isEmpty() || datetime.length() == 0)
            return ;

        //短路告警
        if((alarm & 0x01) == 0x01 && (alarmType & 0x01) == 0x01){
            getAlarmDatas(mac,channel,datetime,tail + "短路报警",cname);
        }
        //浪涌告警
        if((alarm & 0x02) == 0x02 && (alarmType & 0x02) == 0x02){
            getAlarmDatas(mac,channel,datetime,tail + "浪涌报警",cname);
        }
        //过温预警
        if((alarm & 0x08) == 0x08 && (alarmType & 0x08) == 0x08){
            getAlarmDatas(mac,channel,datetime,tail + "温度预警",cname);
        }
        //过温报警
        if((alarm & 0x200000) == 0x200000 && (alarmType & 0x200000) == 0x200000){
            getAlarmDatas(mac,channel,datetime,tail + "温度报警",cname);
        }
        //漏电预警
        if((alarm & 0x4000) == 0x4000 && (alarmType & 0x4000) == 0x4000){
            getAlarmDatas(mac,channel,datetime,tail + "漏电预警",cname);
        }
        //漏电报警
        if((alarm & 0x10) == 0x10 && (alarmType & 0x10) == 0x10){
            getAlarmDatas(mac,channel,datetime,tail + "漏电报警",cname);
        }
        //电流预警
        if((alarm & 0x8000) == 0x8000 && (alarmType & 0x8000) == 0x8000){
            getAlarmDatas(mac,channel,datetime,tail + "电流预警",cname);
        }
        //过流报警
        if((alarm & 0x20) == 0x20 && (alarmType & 0x20) == 0x20){
            getAlarmDatas(mac,channel,datetime,tail + "过流报警",cname);
        }
        //过载报警
        if((alarm & 0x04) == 0x04 && (alarmType & 0x04) == 0x04){
            getAlarmDatas(mac,channel,datetime,tail + "过载报警",cname);
        }
        //过压预警
        if((alarm & 0x1000) == 0x1000 && (alarmType & 0x1000) == 0x1000){
            getAlarmDatas(mac,channel,datetime,tail + "过压预警",cname);
        }
        //过压报警
        if((alarm & 0x40) == 0x40 && (alarmType & 0x40) == 0x40){
            getAlarmDatas(mac,channel,datetime,tail + "过压报警",cname);
        }
        //欠压预警
        if((alarm & 0x2000) == 0x2000 && (alarmType & 0x2000) == 0x2000){
            getAlarmDatas(mac,channel,datetime,tail + "欠压预警",cname);
        }
        //欠压报警
        if((alarm & 0x800) == 0x800 && (alarmType & 0x800) == 0x800){
            getAlarmDatas(mac,channel,datetime,tail + "欠压报警",cname);
        }

        if((alarm & 0x80) == 0x80 && (alarmType & 0x80) == 0x80){
            getAlarmDatas(mac,channel,datetime,"漏电保护功能正常",cname);
        }

        if((alarm & 0x100) == 0x100 && (alarmType & 0x100) == 0x100){
            getAlarmDatas(mac,channel,datetime,"漏电保护自检未完成",cname);
        }

        if((alarm & 0x200) == 0x200 && (alarmType & 0x200) == 0x200){
            getAlarmDatas(mac,channel,datetime,"电压缺相报警",cname);
        }

        if((alarm & 0x400) == 0x400 && (alarmType & 0x400) == 0x400){
            getAlarmDatas(mac,channel,datetime,"打火报警",cname);
        }
        //恶性负载报警/电流缺相报警，按通道型号和版本区分
        if((alarm & 0x100000) == 0x100000 && (alarmType & 0x100000) == 0x100000){
            String warn = "";
            ChannelData channelData = StaticDatas.channelDatas.get("" + channel);
            if(channelData != null && channelData.getMODEL() > 0 && channelData.getVER() > 0){
                int model = channelData.getMODEL() & 0x0F;
                int ver = channelData.getVER() & 0xFF;

                if (model == 0x08 && ver > 0x54){
                    warn = "恶性负载报警";
                }else if(model == 0x06 && ver > 0x57){
                    warn = "电流缺相报警";
                }
            }
            if(warn.length() > 0)
                getAlarmDatas(mac,channel,datetime,warn,cname);
        }

        //三相负载不平衡报警
        if((alarm & 0x400000) == 0x400000 && (alarmType & 0x400000) == 0x400000){
            getAlarmDatas(mac,channel,datetime,"三相负载不平衡报警",cname);
        }

        //三相相序报警
        if((alarm & 0x800000) == 0x800000 && (alarmType & 0x800000) == 0x800000){
            getAlarmDatas(mac,channel,datetime,"三相相序报警",cname);
        }

        // Unlike the bits above, this one needs only the XOR bit set. int1 then picks the label:
        // set gives the closing warning, clear (so the bit came from int2) gives the opening
        // warning.
        if((alarm & 0x40000000) == 0x40000000){
            if((alarmType & 0x40000000) == 0x40000000){//合闸告警
                getAlarmDatas(mac,channel,datetime,"合闸警示",cname);
            }else if((alarmType & 0x40000000) == 0){//分闸告警
                getAlarmDatas(mac,channel,datetime,"分闸警示",cname);
            }
        }
    }

    /**
     * The alarm parameter is overwritten, and the decoding uses only pzone (alarmtip). Bits 5–7
     * give the phase (0x20 A, 0x40 B, 0x60 C, anything else none) and bits 0–4 give the code. For
     * example, pzone 0x46 yields phase 0x40 and code 0x06, which produces a B-phase over-current
     * alarm.
     */
    private void getAlarmWithValue(String mac,String cname, int channel,String time,int alarmtip,int alarm,int alarmtype) {
        if(time == null || time.length() == 0)
            return;
        String stip = "";

        //位5-7为相位，位0-4为报警类型
        alarm = alarmtip & 0xE0;
        if(alarm == 0x20)
            stip = "A相";
        else if(alarm == 0x40)
            stip = "B相";
        else if(alarm == 0x60)
            stip = "C相";

        alarmtip = alarmtip &0x1F;

        // The two leakage codes are reported only when no phase prefix was found.
        if(stip == null || stip.length() == 0){
            if(alarmtip == 0x0F)
                getAlarmDatas(mac,channel,time,stip + "漏电预警",cname);
            else if(alarmtip == 0x05)
                getAlarmDatas(mac,channel,time,stip + "漏电报警",cname);
        }
        if(alarmtip == 0x03)
            getAlarmDatas(mac,channel,time,stip + "过载报警",cname);
        else if(alarmtip == 0x04 || alarmtip == 0x16)
        {
            if(alarmtip == 0x04)
                getAlarmDatas(mac,channel,time,stip + "温度报警",cname);
            else
                getAlarmDatas(mac,channel,time,stip + "温度预警",cname);
        }
        else if(alarmtip == 0x06 || alarmtip == 0x10)
        {
            if(alarmtip == 0x06)
                getAlarmDatas(mac,channel,time,stip + "过流报警",cname);
            else
                getAlarmDatas(mac,channel,time,stip + "过流预警",cname);

        }
        else if(alarmtip == 0x0E ||alarmtip == 0x0d || alarmtip == 0x0c || alarmtip == 0x07)
        {
            if(alarmtip == 0x07)
                getAlarmDatas(mac,channel,time,stip + "过压报警",cname);
            else if(alarmtip == 0x0C)
                getAlarmDatas(mac,channel,time,stip + "欠压报警",cname);
            else if(alarmtip == 0x0D)
                getAlarmDatas(mac,channel,time,stip + "过压预警",cname);
            else{
                getAlarmDatas(mac,channel,time,stip + "欠压预警",cname);
            }

        }
    }

    /**
     * Acts only when pzone is exactly 0x1F, all 13 bytes are present and cname is non-null; an
     * empty name still passes. The power value is the short at btim bytes 10–11, and only the two
     * exact values below produce entries.
     */
    private void getLoadIdentAlarm(String mac, String cname, int channel,String time, int alarm, byte[] value){
        if(time == null || time.length() == 0)
            return;
        if(alarm != 0x1F)
            return;

        if(value == null || value.length != 13)
            return;

        if(cname == null)
            return;

        int int1 = UDPTooles.bytesToInt(value,0);
        int int2 = UDPTooles.bytesToInt(value,4);

        int type = value[8] & 0xFF;
        int alrm = value[9] & 0xFF;
        int pwr = UDPTooles.bytesToShort(value,10);

        if(pwr == 481)
            getAlarmDatas(mac,channel,time,"电动车功率超上限报警",cname);

        if(pwr == 489)
            getAlarmDatas(mac,channel,time,"恶性负载功率超上限报警",cname);
    }

    /**
     * Stops adding once the list holds more than 30 entries, so one packet yields at most 31.
     * Empty labels, such as an unmatched model in getAlarm, are skipped before an id is used. The
     * same dataList is handed to StaticDatas.alarmData after each addition, and AlarmData is
     * created on the first addition.
     */
    private void getAlarmDatas(String mac, int channel, String dateTime, String info, String cname) {
        if(dataList.size() > 30)
            return ;
        if(info == null || info.length() <= 0)
            return ;
        AlarmRecData aData = new AlarmRecData();
        aData.setAutoid("" + alarmID);
        alarmID++;
        aData.setMac(mac);
        aData.setDatetime(dateTime);
        aData.setType("2");
        aData.setInfo(info);
        aData.setDevice(mac);
        aData.setNode(cname);

        dataList.add(aData);

        if(StaticDatas.alarmData == null)
            StaticDatas.alarmData = new AlarmData();
        StaticDatas.alarmData.setAlarmDatas(dataList);
    }

    /**
     * Returns an empty string for null, empty or "null" input. Otherwise it appends three zeros to
     * turn a seconds value into milliseconds and formats it with a new SimpleDateFormat in the
     * default time zone.
     */
    private String timeStampDate(String pTime, String pFormat) {
        if(pTime == null || pTime.isEmpty() || pTime.equals("null")) {
            return "";
        }
        if(pFormat == null || pFormat.isEmpty()) {
            pFormat = "yyyy-MM-dd HH:mm:ss";
        }
        // padding the timestamp with "000" in order to make the timestamp length to 13, or the returned data be 1970
        return (new SimpleDateFormat(pFormat)).format(new Date(Long.valueOf(pTime+"000")));
    }

}
