/*
 * Backs a spinner with a list of maps keyed "Url" and "Checked". The closed spinner shows how many
 * URLs are queued, the drop-down lists each URL, and removeItem keeps the queue stored in
 * SharedPref in step with the list.
 */
package lab.yahami.igetter.views.spinner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import lab.yahami.utils.SharedPref;

/**
 * The header's queue spinner. Entry 0 is the "< Clear All >" pseudo entry; the others are queued
 * URLs, greyed once they have been loaded.
 */
public class QueueSpinnerAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * This is the caller's list itself, not a copy, so removals here also show in the caller's
     * list.
     */
    private final List<HashMap<String, Object>> mQueue;

    public QueueSpinnerAdapter(Context context, List<HashMap<String, Object>> queue) {
        mContext = context;
        mQueue = queue;
    }

    public List<HashMap<String, Object>> getQueue() {
        return mQueue;
    }

    public int getItemCount() {
        return mQueue.size();
    }

    /**
     * Drops the entry here and from the stored queue.
     */
    public void removeItem(int position) {
        // The removed entry's URL is also cleared from SharedPref, and notifyDataSetChanged then
        // redraws the spinner.
        SharedPref.getInstance(mContext).clearUrlInList((String) mQueue.remove(position).get("Url"));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mQueue.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return mQueue.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = row(convertView, parent, android.R.layout.simple_spinner_item);
        // Entry 0 is not counted, so four entries show "from 3". Every position shows this same
        // text.
        view.setText(String.format("Choose url from %d in queue", mQueue.size() - 1));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = row(convertView, parent, android.R.layout.simple_spinner_dropdown_item);
        view.setText((String) mQueue.get(position).get("Url"));
        // A missing or non-Boolean "Checked" value counts as not loaded and is drawn black.
        view.setTextColor(Boolean.TRUE.equals(mQueue.get(position).get("Checked")) ? Color.GRAY : Color.BLACK);
        return view;
    }

    private TextView row(View convertView, ViewGroup parent, int layout) {
        // Reuses the recycled row when one is given; the cast relies on both platform layouts
        // being a single TextView.
        return (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(layout, parent, false));
    }
}
