package com.cysavel.doostock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavel.doostock.R;
import com.cysavel.doostock.model.ChatListModel;

import java.util.ArrayList;

/**
 * Adapter for chat rows: a colored initial badge, the user name, the date and the comment.
 */
public class ChatListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ChatListModel> mDataSource;
    private LayoutInflater mInflater;

    public ChatListAdapter(Context context, ArrayList<ChatListModel> items){
        mContext = context;
        // Holds the caller's list itself. Changes to it appear only after notifyDataSetChanged.
        mDataSource = items;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        final ChatListAdapter.ViewHolder holder;

        if (view == null) {
            // Inflate the custom row layout from your XML.
            view = mInflater.inflate(R.layout.listview_chat, parent, false);

            // display the values using the view holder
            // cache view fields into the holder
            holder = new ChatListAdapter.ViewHolder();
            holder.lvTvProfile = view.findViewById(R.id.lvTvProfile);
            holder.lvTvUser = view.findViewById(R.id.lvTvUser);
            holder.lvTvDate = view.findViewById(R.id.lvTvDate);
            holder.lvTvComment = view.findViewById(R.id.lvTvComment);
            // store the holder with the view
            view.setTag(holder);
        } else {
            // avoid calling findViewById
            holder = (ChatListAdapter.ViewHolder) view.getTag();
        }

        // Every field is set on each call, so a recycled row never keeps values from its previous
        // item.
        TextView lvTvProfile = holder.lvTvProfile;
        TextView lvTvUser = holder.lvTvUser;
        TextView lvTvDate = holder.lvTvDate;
        TextView lvTvComment = holder.lvTvComment;

        // Get the chat item for this row.
        // Set values to TextView
        ChatListModel chatListModel = (ChatListModel) getItem(i);
        String strUser = chatListModel.getName();
        String strColor = chatListModel.getColor();

        // The badge background in listview_chat must be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) lvTvProfile.getBackground();
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as an
        // empty one. It accepts forms like "#RRGGBB" and "#AARRGGBB".
        gradientDrawable.setColor(Color.parseColor(strColor));

        // The badge shows the first character of the name. An empty name throws
        // StringIndexOutOfBoundsException.
        lvTvProfile.setText(strUser.substring(0,1));
        lvTvUser.setText(strUser);
        lvTvDate.setText(chatListModel.getDate());
        lvTvComment.setText(chatListModel.getComment());

        // Return the completed view to render on screen.
        return view;
    }

    // View holder pattern ลดการ inflate และ findViewById ให้น้อยลง
    private static class ViewHolder {
        TextView lvTvProfile;
        TextView lvTvUser;
        TextView lvTvDate;
        TextView lvTvComment;
    }

}
