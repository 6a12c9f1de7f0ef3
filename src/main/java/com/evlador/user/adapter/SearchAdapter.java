/*
 * Search-history list that behaves exactly like AreaAdapter.
 */
package com.evlador.user.adapter;

import android.content.Context;

/**
 * 搜索历史列表，与AreaAdapter相同
 */
public class SearchAdapter extends AreaAdapter {

    public SearchAdapter(Context context) {
        super(context);
    }
}
