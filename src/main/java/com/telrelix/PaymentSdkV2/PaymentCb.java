package com.telrelix.PaymentSdkV2;

public interface PaymentCb {
    /**
     * @param id  1 success, 2 failed
     * @param msg msg[0] the charge point, msg[1] a message
     */
    void PaymentResult(int id, String[] msg);
}
