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
 * Adapter for the stock list with symbol prefix search. The list view reads only the filtered
 * copy.
 */
public class StockListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<StockListModel> mDataSource, mDataSourceFilter;
    private LayoutInflater mInflater;
    
    public StockListAdapter(Context context, ArrayList<StockListModel> items){
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = items;
        // A separate list, so filtering never changes the caller's list. It starts with every item
        // visible.
        mDataSourceFilter = new ArrayList<StockListModel>();
        mDataSourceFilter.addAll(items);
    }
    
    @Override
    public int getCount() {
            // Count, items and positions all come from the filtered list, not the full one.
            return mDataSourceFilter.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataSourceFilter.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids change whenever the filter changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Use ViewHolder pattern for optimized
        final ViewHolder holder;

        // Use ViewHolder pattern for optimized
        // check if the view already exists
        // if so, no need to inflate and findViewById again!
        if (view == null) {
            // Inflate the custom row layout from your XML.
            view = mInflater.inflate(R.layout.listview_main, parent, false);

            // display the values using the view holder
            // cache view fields into the holder
            holder = new ViewHolder();
            holder.tvSymbol = view.findViewById(R.id.tvSymbol);
            holder.tvCompany = view.findViewById(R.id.tvCompany);

            // store the holder with the view
            view.setTag(holder);
        } else {
            // avoid calling findViewById
            holder = (ViewHolder) view.getTag();
        }

        // Get the StockList for this row.
        StockListModel stockListModel = (StockListModel) getItem(i);

        // Format each row, using the StockList object
        // Set values to TextView
        holder.tvSymbol.setText(stockListModel.getStrTvSymbol());
        holder.tvCompany.setText(stockListModel.getStrTvCompany());
        // Return the completed view to render on screen.
        return view;
    }

    // View holder pattern ลดการ inflate และ findViewById ให้น้อยลง
    static class ViewHolder {
        TextView tvSymbol, tvCompany;
    }

    // Search Data Function
    public void filter(String charText) {
        // Both sides are lowercased with the default locale, giving a case-insensitive match on
        // the start of the symbol only. The company name is not searched.
        charText = charText.toLowerCase();
        mDataSourceFilter.clear();
        // An empty query shows the whole list again.
        if (charText.length() == 0) {
            mDataSourceFilter.addAll(mDataSource);

        } else {
            for (StockListModel stock : mDataSource) {
                if (stock.getStrTvSymbol().toLowerCase().startsWith(charText)) {
                    mDataSourceFilter.add(stock);
                }
            }
        }
        // Without this, the list view keeps drawing the old rows.
        notifyDataSetChanged();
    }
}
