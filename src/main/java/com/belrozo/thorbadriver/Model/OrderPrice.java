/*
 * Holds a price as a String, read and written through getPrice and setPrice.
 */
package com.belrozo.thorbadriver.Model;

public class OrderPrice {

  String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
