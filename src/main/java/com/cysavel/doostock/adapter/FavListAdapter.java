/*
 * Binds a list of StockListModel rows to a ListView, one inflated listview_main row per item with
 * the symbol text and the company text. getView reuses recycled row views together with the
 * ViewHolder stored in their tag, so findViewById runs only once per inflated row.
 */
package com.cysavel.doostock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavel.doostock.R;
import com.cysavel.doostock.model.StockListModel;

import java.util.ArrayList;

/**
 * Adapter for the starred stocks: symbol and company rows over the caller's own list.
 */
public class FavListAdapter extends BaseAdapter {
    private ArrayList<StockListModel> mDataSource;
    private LayoutInflater mInflater;

    public FavListAdapter(Context context, ArrayList<StockListModel> items){
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Holds the caller's list itself. Changes to it appear only after notifyDataSetChanged.
        mDataSource = items;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as id, so an item's id changes whenever the list order changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        final ViewHolder holder;

        // A null view means no recycled row is available; otherwise the tagged holder is reused,
        // which works because every row comes from the same layout.
        if (view == null) {
            view = mInflater.inflate(R.layout.listview_main, parent, false);

            holder = new ViewHolder();
            holder.tvSymbol = view.findViewById(R.id.tvSymbol);
            holder.tvCompany = view.findViewById(R.id.tvCompany);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        StockListModel stockListModel = (StockListModel) getItem(i);
        holder.tvSymbol.setText(stockListModel.getStrTvSymbol());
        holder.tvCompany.setText(stockListModel.getStrTvCompany());
        return view;
    }

    /**
     * Caches the two text views of one row so rebinding needs no view lookups.
     */
    static class ViewHolder {
        TextView tvSymbol, tvCompany;
    }
}
