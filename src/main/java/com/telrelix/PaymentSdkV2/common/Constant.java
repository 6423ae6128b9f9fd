/*
 * Holds one compile-time debug switch, which is set to false.
 */
package com.telrelix.PaymentSdkV2.common;

public class Constant {
    public static final boolean isDebug = false;
}
