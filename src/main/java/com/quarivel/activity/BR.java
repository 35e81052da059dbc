/*
 * Holds one constant, _all, whose value is 0.
 */
package com.quarivel.activity;

public class BR {
  public static final int _all = 0;
}
