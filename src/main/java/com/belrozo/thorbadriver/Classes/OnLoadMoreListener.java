/*
 * Single-method callback with no arguments, for a load-more request.
 */
package com.belrozo.thorbadriver.Classes;

public interface OnLoadMoreListener {
    void onLoadMore();
}
