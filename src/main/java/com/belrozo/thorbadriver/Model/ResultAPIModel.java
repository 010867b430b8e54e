/*
 * Generic API response envelope with a message, an error object and a typed data payload. With
 * Gson, the full parameterized type must be given for data to become T.
 */
package com.belrozo.thorbadriver.Model;

public class ResultAPIModel<T> {

    public String message ;
    public ErrorModel error ;
    public T data;
}
