/*
 * Lists the strings in Util.routedMedIdDesc, one row per entry, each row inflated from the
 * yourlistfinal layout with its text set from that list and a background chosen from
 * Util.saveCounter.
 */
package com.calmenia.druginteraction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class YourListAdapter extends BaseAdapter {


    /**
     * Static, so the inflater from the most recently constructed adapter serves every instance.
     */
    private static LayoutInflater inflater = null;
    View vi;

    public YourListAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return Util.routedMedIdDesc.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        vi = convertView;
        vi = inflater.inflate(R.layout.yourlistfinal, null);
        holder = new ViewHolder();
        holder.text = (TextView) vi
                .findViewById(R.id.txtYourListMedicineforyourlistfinal);
        vi.setTag(holder);

        // Picks by the parity of Util.saveCounter, not the row position; for example a counter of
        // 4 gives altercolor2 to every row built while it stays 4.
        if (Util.saveCounter % 2 == 0) {
            vi.setBackgroundResource(R.drawable.altercolor2);
        } else {
            vi.setBackgroundResource(R.drawable.altercolor1);
        }

        holder.text.setText(Util.routedMedIdDesc.get(position));
        return vi;
    }

    public static class ViewHolder {
        public TextView text;
    }
}
