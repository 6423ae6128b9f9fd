/*
 * Contract for a request that posts to a server and returns the reply as text.
 */
package com.telrelix.PaymentSdkV2.server;

public interface RequestServerInterface {
    String sendPostToServer() throws Exception;
}
