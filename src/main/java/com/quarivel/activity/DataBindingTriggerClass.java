/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.quarivel.activity;

public class DataBindingTriggerClass {
}
