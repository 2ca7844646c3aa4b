/*
 * Lists services as rows of image and name and reports taps by row index. Each bind reads the
 * service at that position, sets its name, and starts a Glide load of its image into the row's
 * ImageView. The click listener is set again on each bind with that bind's position.
 */
package com.zalnenex.humanperform.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalnenex.humanperform.Model.ServicesModel;
import com.zalnenex.humanperform.R;

import java.util.ArrayList;

/**
 * One row per service with its image and name. A tap anywhere on the row reports the row index.
 */
public class AdapterService extends RecyclerView.Adapter<AdapterService.Viewholder> {
    /**
     * Must not be null, because getItemCount calls size() on it directly.
     */
    private ArrayList<ServicesModel> servicesModelArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public AdapterService(Context mContext, ArrayList<ServicesModel> servicesModelArrayList, OnItemClickListener listener) {
        this.listener = listener;
        this.mContext = mContext;
        this.servicesModelArrayList = servicesModelArrayList;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_service, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final Viewholder holder, final int position) {
        // The position is captured at bind time, so the index reported is the one the row had when
        // it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        holder.serviceName.setText(servicesModelArrayList.get(position).getService_name());
        // Glide.with(context).into(view) replaces any earlier request on the same view, so a
        // recycled row does not keep the previous service's image.
        Glide.with(mContext)
                .load(servicesModelArrayList.get(position).getService_image())
                .into(holder.serviceImage);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return servicesModelArrayList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView serviceName;
        ImageView serviceImage;

        public Viewholder(View itemView) {
            super(itemView);
            serviceName = itemView.findViewById(R.id.serviceName);
            serviceImage = itemView.findViewById(R.id.serviceImage);
        }
    }
}
