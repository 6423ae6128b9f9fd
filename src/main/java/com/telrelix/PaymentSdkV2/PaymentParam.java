/*
 * Immutable holder of the charge point that startCharge puts into the exchange screen's intent.
 */
package com.telrelix.PaymentSdkV2;

public class PaymentParam {
    private final int mChgPt;

    public PaymentParam(int chgPt) {
        mChgPt = chgPt;
    }

    public int getChgPt() {
        return mChgPt;
    }
}
