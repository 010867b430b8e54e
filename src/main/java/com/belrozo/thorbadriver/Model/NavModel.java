package com.belrozo.thorbadriver.Model;

/**
 * One navigation drawer entry. icon is a string resource holding the icon font glyph; type 1 marks
 * the entry that shows the unread notifications count.
 */
public class NavModel {
    private int icon;
    private String title;
    private String count;
    private int type;

    public NavModel(int icon, String title, String count, int type) {
        this.icon = icon;
        this.title = title;
        this.count = count;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
