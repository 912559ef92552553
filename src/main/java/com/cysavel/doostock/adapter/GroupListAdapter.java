package com.cysavel.doostock.adapter;

import android.content.Context;

import com.cysavel.doostock.model.StockListModel;

import java.util.ArrayList;

/**
 * Adapter for the industry list: FavListAdapter's rows, with the industry in the symbol line and
 * the category in the company line, over the caller's own list.
 */
public class GroupListAdapter extends FavListAdapter {

    public GroupListAdapter(Context context, ArrayList<StockListModel> items) {
        super(context, items);
    }
}
