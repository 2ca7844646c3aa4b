package com.zalnenex.humanperform.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnenex.humanperform.Model.TimeSlotModel;

import java.util.List;

/**
 * Spinner adapter that shows each slot's label. The last item of the list is a hint: it can be
 * shown as the selection but is left out of the count, so the drop-down does not list it.
 */
public class SelectTimeSlotSpinner extends ArrayAdapter<TimeSlotModel> {

    public SelectTimeSlotSpinner(Context context, int resource, List<TimeSlotModel> objects) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 0 ? count - 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        bindLabel(view, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        bindLabel(view, position);
        return view;
    }

    private void bindLabel(View view, int position) {
        TextView text;
        if (view instanceof TextView) {
            text = (TextView) view;
        } else {
            text = view.findViewById(android.R.id.text1);
        }
        if (text != null) {
            text.setText(getItem(position).getTimeSlot());
        }
    }
}
