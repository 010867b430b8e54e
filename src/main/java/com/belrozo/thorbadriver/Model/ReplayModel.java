/*
 * One reply in a support ticket thread, parsed from JSON; TicketModel holds a list of these under
 * replies. The JSON key "attachment" fills the field named photo, and userable_id with
 * userable_type record who wrote the reply. Serializable so it travels inside a serialized
 * TicketModel.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReplayModel implements Serializable {

    @Expose
    @SerializedName("comment")
    public String comment;
    @Expose
    @SerializedName("created_at")
    public String createdAt;
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("attachment")
    public String photo;
    /**
     * int flag, so a missing key reads as 0.
     */
    @Expose
    @SerializedName("seen")
    public int seen;
    @Expose
    @SerializedName("ticket_id")
    public int ticketId;
    @Expose
    @SerializedName("updated_at")
    public String updatedAt;
    @Expose
    @SerializedName("userable_id")
    public int userableId;
    @Expose
    @SerializedName("userable_type")
    public String userableType;
}
