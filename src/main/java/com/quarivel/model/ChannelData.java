/*
 * Serializable snapshot of one line of a box: identity, model and version, state flags, settings
 * and readings in plain fields with accessors and no logic of their own. ControlSwitchsDB fills
 * indexId, infoId, name, type, oc, enablectrl and power from its rows, and it writes name, type,
 * oc, enablectrl and power back. Every other field keeps its Java default of null, false or 0
 * until a caller sets it. Every value is stored as given, with no parsing, range check or unit
 * conversion.
 */
package com.quarivel.model;

import java.io.Serializable;

public class ChannelData implements Serializable {
	/**
	 * An explicit id, so serialized copies do not depend on a compiler-computed default.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Key of the line: ControlSwitchsDB matches it against the addr given to check, and uses it
	 * with the current box id to choose the rows updateDevice changes.
	 */
	private String infoId;
	private String name;
	private String type;
	/**
	 * model and MODEL are separate fields that differ only in case; getModel and getMODEL read
	 * different storage, so setting the string leaves the int at its old value, for example 0.
	 */
	private String model;
	private int MODEL;
	/**
	 * The same split holds for ver and VER.
	 */
	private String ver;
	private int VER;
	private String specification;
	private String iconUrl;
	private String alarm;
	/**
	 * Text, stored and read unchanged by ControlSwitchsDB in a TEXT column.
	 */
	private String power;
	/**
	 * ControlSwitchsDB writes this as 1 or 0 and reads any nonzero value back as true.
	 */
	private boolean oc;
	/**
	 * Follows the same 1 or 0 rule as oc in ControlSwitchsDB.
	 */
	private boolean enablectrl;
	/**
	 * The flags from here to deadLine start false on a new instance and are set independently,
	 * with none derived from another.
	 */
	private boolean localLock;
	private boolean remoteLock;
	private boolean lockFlag;
	private boolean abnormalUnlockEnable;
	private boolean validity;
	private boolean deadLine;
	/**
	 * The ints from here to position start at 0, so a value of 0 cannot be told apart from one
	 * never set.
	 */
	private int control;
	private int visibility;
	private int leakageFlag;
	private int autoClose;
	private int level;
	private int wiringType;
	private int cunit;
	private int position;
	/**
	 * Row id from control_switchs, filled by ControlSwitchsDB.getDatas and passed to its
	 * delete(int). That column autoincrements from 1, so the default 0 matches no row and such a
	 * delete returns false.
	 */
	private int indexId;
	/**
	 * Shares its name with the column WiringDB keeps per line, but this class neither reads nor
	 * writes that table.
	 */
	private String totalChannelId;
	/**
	 * enableAlarm and enableTrip are strings, not booleans, and no conversion happens here.
	 */
	private String enableAlarm;
	private String enableTrip;
	/**
	 * The mx-prefixed settings are strings stored verbatim.
	 */
	private String mxgy;
	private String mxqy;
	private String mxgw;
	private String mxdw;
	private String mxld;
	private String mxgl;
	private String mxgg;
	/**
	 * The A_ readings are strings too, set and returned as given.
	 */
	private String A_v;
	private String A_a;
	private String A_t;
	private String A_ld;
	private String A_p;
	private String A_cosinp;
	/**
	 * Prefixes a, b and c each carry V, A, T, W and PF strings, while n carries only A and T.
	 */
	private String aV;
	private String aA;
	private String aT;
	private String aW;
	private String aPF;
	private String bV;
	private String bA;
	private String bT;
	private String bW;
	private String bPF;
	private String cV;
	private String cA;
	private String cT;
	private String cW;
	private String cPF;
	private String nA;
	private String nT;

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Returns the int field, which is still 0 when only setModel was called.
	 */
	public int getMODEL() {
		return MODEL;
	}

	public void setMODEL(int MODEL) {
		this.MODEL = MODEL;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public int getVER() {
		return VER;
	}

	public void setVER(int VER) {
		this.VER = VER;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public boolean isOc() {
		return oc;
	}

	public void setOc(boolean oc) {
		this.oc = oc;
	}

	public boolean isEnablectrl() {
		return enablectrl;
	}

	public void setEnablectrl(boolean enablectrl) {
		this.enablectrl = enablectrl;
	}

	public boolean isLocalLock() {
		return localLock;
	}

	public void setLocalLock(boolean localLock) {
		this.localLock = localLock;
	}

	public boolean isRemoteLock() {
		return remoteLock;
	}

	public void setRemoteLock(boolean remoteLock) {
		this.remoteLock = remoteLock;
	}

	public boolean isLockFlag() {
		return lockFlag;
	}

	public void setLockFlag(boolean lockFlag) {
		this.lockFlag = lockFlag;
	}

	public void setAbnormalUnlockEnable(boolean abnormalUnlockEnable) {
		this.abnormalUnlockEnable = abnormalUnlockEnable;
	}

	public void setValidity(boolean validity) {
		this.validity = validity;
	}

	public boolean isDeadLine() {
		return deadLine;
	}

	public void setDeadLine(boolean deadLine) {
		this.deadLine = deadLine;
	}

	public int getControl() {
		return control;
	}

	public void setControl(int control) {
		this.control = control;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public int getLeakageFlag() {
		return leakageFlag;
	}

	public void setLeakageFlag(int leakageFlag) {
		this.leakageFlag = leakageFlag;
	}

	public int getAutoClose() {
		return autoClose;
	}

	public void setAutoClose(int autoClose) {
		this.autoClose = autoClose;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getWiringType() {
		return wiringType;
	}

	public void setWiringType(int wiringType) {
		this.wiringType = wiringType;
	}

	public int getCunit() {
		return cunit;
	}

	public void setCunit(int cunit) {
		this.cunit = cunit;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Zero for a channel that did not come from ControlSwitchsDB.getDatas.
	 */
	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public String getTotalChannelId() {
		return totalChannelId;
	}

	public void setTotalChannelId(String totalChannelId) {
		this.totalChannelId = totalChannelId;
	}

	public String getEnableAlarm() {
		return enableAlarm;
	}

	public void setEnableAlarm(String enableAlarm) {
		this.enableAlarm = enableAlarm;
	}

	public String getEnableTrip() {
		return enableTrip;
	}

	public void setEnableTrip(String enableTrip) {
		this.enableTrip = enableTrip;
	}

	public String getMxgy() {
		return mxgy;
	}

	public void setMxgy(String mxgy) {
		this.mxgy = mxgy;
	}

	public String getMxqy() {
		return mxqy;
	}

	public void setMxqy(String mxqy) {
		this.mxqy = mxqy;
	}

	public String getMxgw() {
		return mxgw;
	}

	public void setMxgw(String mxgw) {
		this.mxgw = mxgw;
	}

	public void setMxdw(String mxdw) {
		this.mxdw = mxdw;
	}

	public String getMxld() {
		return mxld;
	}

	public void setMxld(String mxld) {
		this.mxld = mxld;
	}

	public String getMxgl() {
		return mxgl;
	}

	public void setMxgl(String mxgl) {
		this.mxgl = mxgl;
	}

	public String getMxgg() {
		return mxgg;
	}

	public void setMxgg(String mxgg) {
		this.mxgg = mxgg;
	}

	public String getA_v() {
		return A_v;
	}

	public void setA_v(String A_v) {
		this.A_v = A_v;
	}

	public String getA_a() {
		return A_a;
	}

	public void setA_a(String A_a) {
		this.A_a = A_a;
	}

	public String getA_t() {
		return A_t;
	}

	public void setA_t(String A_t) {
		this.A_t = A_t;
	}

	public String getA_ld() {
		return A_ld;
	}

	public void setA_ld(String A_ld) {
		this.A_ld = A_ld;
	}

	public String getA_p() {
		return A_p;
	}

	public void setA_p(String A_p) {
		this.A_p = A_p;
	}

	public void setA_cosinp(String A_cosinp) {
		this.A_cosinp = A_cosinp;
	}

	/**
	 * Accessor names keep the field's lower-case first letter, as in getaV for aV.
	 */
	public String getaV() {
		return aV;
	}

	public void setaV(String aV) {
		this.aV = aV;
	}

	public String getaA() {
		return aA;
	}

	public void setaA(String aA) {
		this.aA = aA;
	}

	public String getaT() {
		return aT;
	}

	public void setaT(String aT) {
		this.aT = aT;
	}

	public String getaW() {
		return aW;
	}

	public void setaW(String aW) {
		this.aW = aW;
	}

	public void setaPF(String aPF) {
		this.aPF = aPF;
	}

	public String getbV() {
		return bV;
	}

	public void setbV(String bV) {
		this.bV = bV;
	}

	public String getbA() {
		return bA;
	}

	public void setbA(String bA) {
		this.bA = bA;
	}

	public String getbT() {
		return bT;
	}

	public void setbT(String bT) {
		this.bT = bT;
	}

	public String getbW() {
		return bW;
	}

	public void setbW(String bW) {
		this.bW = bW;
	}

	public void setbPF(String bPF) {
		this.bPF = bPF;
	}

	public String getcV() {
		return cV;
	}

	public void setcV(String cV) {
		this.cV = cV;
	}

	public String getcA() {
		return cA;
	}

	public void setcA(String cA) {
		this.cA = cA;
	}

	public String getcT() {
		return cT;
	}

	public void setcT(String cT) {
		this.cT = cT;
	}

	public String getcW() {
		return cW;
	}

	public void setcW(String cW) {
		this.cW = cW;
	}

	public void setcPF(String cPF) {
		this.cPF = cPF;
	}

	public String getnA() {
		return nA;
	}

	public void setnA(String nA) {
		this.nA = nA;
	}

	public String getnT() {
		return nT;
	}

	public void setnT(String nT) {
		this.nT = nT;
	}
}
