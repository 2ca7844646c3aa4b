/*
 * Shows a list of schedule entries as item_schedule_time rows, each holding a day and a start and
 * end time, and reports row taps to a listener as positions. Rows alternate between two
 * backgrounds on the time fields, chosen by position parity.
 */
package com.zalnenex.humanperform.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnenex.humanperform.Model.ScheduleModel;
import com.zalnenex.humanperform.R;

import java.util.ArrayList;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.Viewholder> {

    private final OnItemClickListener listener;
    /**
     * Held by reference from the constructor. The field name matches the model class name, so
     * inside this class it refers to the list.
     */
    private ArrayList<ScheduleModel> ScheduleModel;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(int item);
    }


    public ScheduleListAdapter(Context context, ArrayList<ScheduleModel> model, OnItemClickListener listener) {

        this.listener = listener;
        this.mContext = context;
        this.ScheduleModel = model;

    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(mContext).inflate(R.layout.item_schedule_time, parent, false);
        return new Viewholder(listItem);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        // Reattached on every bind because holders are recycled, and it reports the position
        // captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    // The three texts are copied straight from the model with no formatting.
    holder.day.setText(ScheduleModel.get(position).getDay());
    holder.start.setText(ScheduleModel.get(position).getStart());
    holder.end.setText(ScheduleModel.get(position).getEnd());


        // Even positions (0, 2, 4, …) get the red square background on both time fields. Odd
        // positions get the layout's own gray background back.
        if(position % 2 == 0)
        {
            holder.start.setBackground(mContext.getDrawable(R.drawable.button_square_off_red));
            holder.end.setBackground(mContext.getDrawable(R.drawable.button_square_off_red));
        }
        else
        {
            holder.start.setBackground(mContext.getDrawable(R.drawable.color_round_gray_7dp));
            holder.end.setBackground(mContext.getDrawable(R.drawable.color_round_gray_7dp));
        }

    }
    /**
     * Caches the three text views once per inflated row.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        TextView day;
        TextView start;
        TextView end;

        public Viewholder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.day);
            start = itemView.findViewById(R.id.start);
            end=itemView.findViewById(R.id.end);

        }


    }

    @Override
    public int getItemCount() {
        // The row count is the list size, and an empty list shows no rows.
        Log.e("size",""+ScheduleModel.size());
        return ScheduleModel.size();

    }
}
