/*
 * Event message carrying a type string and an optional payload. The TYPE_ constants give the
 * expected values for type. Receivers branch on type and cast data themselves.
 */
package com.belrozo.thorbadriver.Model;

public class MessageEvent {
    public static final String TYPE_PAGER ="pager";
    public static final String TYPE_DATA ="data";
    public static final String TYPE_VISIBILITY ="visibility";
    public static final String TYPE_POSITION ="position";
    public static final String TYPE_COUNTER ="counter";
    /**
     * Untyped payload; its runtime class depends on the sender for each type.
     */
    public Object data ;
    public String type ;


    public MessageEvent(String type,Object data) {
        this.data = data;
        this.type = type;
    }

    /**
     * Leaves data null, for events whose type alone is the message.
     */
    public MessageEvent(String type) {
        this.type = type;
    }

    public MessageEvent() {
    }
}
