/*
 * Serializable set of header fields and a payload byte array for one outgoing UDP command, with
 * plain accessors and no encoding of its own.
 */
package com.quarivel.model;

import java.io.Serializable;

public class UDPSendData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 0xF1 rather than 0. Every other numeric field starts at 0, and Data starts null.
	 */
	private short PVER = 0xF1;
	private short CMD;
	private short CMD_VER;
	private short CMD_VER2;
	/**
	 * Len is set separately from Data, so changing the payload does not update it.
	 */
	private short Len;
	private int UID;
	/**
	 * The array is kept by reference, so later writes to the caller's array change the stored
	 * payload.
	 */
	private byte[] Data;
	private int TIME;
	private short CMD_No;

	public short getPVER() {
		return PVER;
	}

	public void setPVER(short PVER) {
		this.PVER = PVER;
	}

	public short getCMD() {
		return CMD;
	}

	public void setCMD(short CMD) {
		this.CMD = CMD;
	}

	public short getCMD_VER() {
		return CMD_VER;
	}

	public void setCMD_VER(short CMD_VER) {
		this.CMD_VER = CMD_VER;
	}

	public short getCMD_VER2() {
		return CMD_VER2;
	}

	public void setCMD_VER2(short CMD_VER2) {
		this.CMD_VER2 = CMD_VER2;
	}

	public short getLen() {
		return Len;
	}

	public void setLen(short Len) {
		this.Len = Len;
	}

	public int getUID() {
		return UID;
	}

	public void setUID(int UID) {
		this.UID = UID;
	}

	public byte[] getData() {
		return Data;
	}

	public void setData(byte[] Data) {
		this.Data = Data;
	}

	public void setTIME(int TIME) {
		this.TIME = TIME;
	}

	public void setCMD_No(short CMD_No) {
		this.CMD_No = CMD_No;
	}
}
