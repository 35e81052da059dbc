/*
 * Serializable marker type with no fields, so instances carry no data of their own.
 */
package com.quarivel.model;

import java.io.Serializable;

public class ChannelStateData implements Serializable {
	private static final long serialVersionUID = 1L;
}
