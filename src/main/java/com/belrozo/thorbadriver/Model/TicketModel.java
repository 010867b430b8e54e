/*
 * Support ticket parsed from JSON with its title, message, status, section and author reference.
 * The JSON key "attachment" fills photo. Replies arrive nested as ReplayModel objects, and the
 * class is Serializable so a whole ticket with its replies can be passed between components.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TicketModel implements Serializable {


    @Expose
    @SerializedName("created_at")
    public String createdAt;
    @Expose
    @SerializedName("id")
    public int id;
    /**
     * infraction and infractionId are Object, so they may be null, a Double or any other JSON
     * value.
     */
    @Expose
    @SerializedName("infraction")
    public Object infraction;
    @Expose
    @SerializedName("infraction_id")
    public Object infractionId;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("attachment")
    public String photo;
    /**
     * Object, so an unread ticket may carry null here.
     */
    @Expose
    @SerializedName("read_at")
    public Object readAt;
    @Expose
    @SerializedName("section_id")
    public int sectionId;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("updated_at")
    public String updatedAt;
    @Expose
    @SerializedName("userable_id")
    public int userableId;
    @Expose
    @SerializedName("userable_type")
    public String userableType;
    /**
     * Starts as null and stays null when the JSON has no replies key, so callers must check before
     * iterating.
     */
    @Expose
    @SerializedName("replies")
    public List<ReplayModel> replies = null;

}
