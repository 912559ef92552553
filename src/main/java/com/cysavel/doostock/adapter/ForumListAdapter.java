/*
 * Binds a list of forum posts to rows. Each row has a colored circle with the author's first
 * letter, the post title, and a "by name date" line. Recycled rows reuse a ViewHolder kept in the
 * view's tag, so findViewById runs once per inflated row.
 */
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
import com.cysavel.doostock.model.ForumListModel;

import java.util.ArrayList;

public class ForumListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This holds the caller's list itself rather than a copy, so getCount and getItem always read
     * whatever that list currently contains.
     */
    private ArrayList<ForumListModel> mDataSource;
    private LayoutInflater mInflater;

    public ForumListAdapter(Context context, ArrayList<ForumListModel> items){
        mContext = context;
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
        // The row position doubles as the item id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        final ViewHolder holder;

        // A null view means there is no recycled row, so a new one is inflated and its holder is
        // attached. Otherwise the holder is taken back from the tag.
        if (view == null) {
            // Inflate the custom row layout from your XML.
            view = mInflater.inflate(R.layout.listview_forum_main, parent, false);

            // display the values using the view holder
            // cache view fields into the holder
            holder = new ViewHolder();
            holder.lvTvForumPic = view.findViewById(R.id.lvTvForumPic);
            holder.lvTvForumTitle = view.findViewById(R.id.lvTvForumTitle);
            holder.lvTvForumUserDate = view.findViewById(R.id.lvTvForumUserDate);
            // store the holder with the view
            view.setTag(holder);
        } else {
            // avoid calling findViewById
            holder = (ViewHolder) view.getTag();
        }

        // The view named lvTvForumPic is used as the initial-letter avatar circle.
        TextView lvTvProfile = holder.lvTvForumPic;
        TextView lvTvForumTitle = holder.lvTvForumTitle;
        TextView lvTvForumUserDate = holder.lvTvForumUserDate;

        // Get the forum item for this row.
        ForumListModel forumListModel = (ForumListModel) getItem(i);
        String strForumTitle = forumListModel.getTitle();
        // The name must be non-empty, because its first character is taken with substring(0,1)
        // below.
        String strForumUser = forumListModel.getName();
        String strForumDate = forumListModel.getDate();
        String strForumColor = forumListModel.getColor();
        // For example, user "Sam" and date "d1" give "by Sam d1".
        String strForumUserDate = "by " + strForumUser + " " + strForumDate;

        // The avatar's background must be a GradientDrawable for this cast to succeed. The color
        // string must be in a Color.parseColor format such as "#FF8800", or an
        // IllegalArgumentException is thrown.
        GradientDrawable gradientDrawable = (GradientDrawable) lvTvProfile.getBackground();
        gradientDrawable.setColor(Color.parseColor(strForumColor));

        // Set values to TextView
        lvTvProfile.setText(strForumUser.substring(0,1));
        lvTvForumTitle.setText(strForumTitle);
        lvTvForumUserDate.setText(strForumUserDate);

        // Return the completed view to render on screen.
        return view;
    }

    // View holder pattern ลดการ inflate และ findViewById ให้น้อยลง
    private static class ViewHolder {
        /**
         * These fields are filled once when the row is inflated and reused on every later bind of
         * that row.
         */
        TextView lvTvForumPic;
        TextView lvTvForumTitle;
        TextView lvTvForumUserDate;
    }

}
