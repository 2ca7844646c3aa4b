/*
 * Shows bookings grouped by time slot, each row holding its own two-column grid of people.
 * onBindViewHolder sets the slot text, then builds a fresh AdapterPeoplesName for that slot's
 * people. The inner click listener closes over the outer position, so a tap reaches this adapter's
 * listener as a pair of slot index and person index.
 */
package com.zalnenex.humanperform.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnenex.humanperform.Model.BookingModels;
import com.zalnenex.humanperform.Model.PeoplesModel;
import com.zalnenex.humanperform.R;

import java.util.ArrayList;

/**
 * One row per time slot: the slot text and a two-column grid of the people booked in it. A tap on
 * a person reports the slot's position and the person's position.
 */
public class AdapterBookings extends RecyclerView.Adapter<AdapterBookings.Viewholder> {
    /**
     * May be null; getItemCount treats null as zero rows.
     */
    private ArrayList<BookingModels> bookingModelsArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int bookingModelPosition, int customerPosition);
    }

    public AdapterBookings(Context mContext, ArrayList<BookingModels> bookingModelsArrayList, OnItemClickListener listener) {
        this.listener = listener;
        this.mContext = mContext;
        this.bookingModelsArrayList = bookingModelsArrayList;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_bookings, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final Viewholder holder, final int position) {
        holder.timeSlot.setText(bookingModelsArrayList.get(position).getTimeslot());

        ArrayList<PeoplesModel> peoplesModelArrayList = bookingModelsArrayList.get(position).getPeoplesModelArrayList();
        // A slot with no people list gets an empty grid instead of a NullPointerException.
        if (peoplesModelArrayList == null) {
            peoplesModelArrayList = new ArrayList<>();
        }
        // A new layout manager and inner adapter are created on every bind, so a recycled row
        // never shows the people of the slot it held before.
        holder.recPeoplesName.setLayoutManager(new GridLayoutManager(mContext, 2));
        holder.recPeoplesName.setAdapter(new AdapterPeoplesName(mContext, peoplesModelArrayList, new AdapterPeoplesName.OnItemClickListener() {
            @Override
            public void onItemClick(int customerPosition) {
                // The slot index is the position captured when this row was bound, and
                // customerPosition is the index in that slot's list; for the third person in the
                // second slot this reports (1, 2).
                listener.onItemClick(position, customerPosition);
            }
        }));
    }

    @Override
    public int getItemCount() {
        // Null counts as no rows, so the adapter can be created before the data arrives.
        return bookingModelsArrayList == null ? 0 : bookingModelsArrayList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView timeSlot;
        RecyclerView recPeoplesName;

        public Viewholder(View itemView) {
            super(itemView);
            timeSlot = itemView.findViewById(R.id.timeSlot);
            recPeoplesName = itemView.findViewById(R.id.recPeoplesName);
        }
    }
}
