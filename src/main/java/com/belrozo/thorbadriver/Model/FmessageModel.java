/*
 * Plain message record: a user id, the text, a type, a Date, and two int delete flags, one for the
 * sender and one for the receiver.
 */
package com.belrozo.thorbadriver.Model;

import java.util.Date;

public class FmessageModel {
    public int iduser;
    public String msg;
    public String type;
    public Date date;
    public int delete_sender;
    public int delete_receiver;

}
