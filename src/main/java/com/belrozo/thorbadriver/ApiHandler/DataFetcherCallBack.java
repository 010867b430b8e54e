/*
 * Callback through which DataFeacher reports payload, message and success.
 */
package com.belrozo.thorbadriver.ApiHandler;

public interface DataFetcherCallBack {
    public void Result(Object object, String notice_message, boolean success);
}
