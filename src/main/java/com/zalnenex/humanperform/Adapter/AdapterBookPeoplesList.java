package com.zalnenex.humanperform.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalnenex.humanperform.Model.CustomerModel;
import com.zalnenex.humanperform.R;

import java.util.ArrayList;

/**
 * Grid cell for one customer or group: round picture and name. A tap reports the row index and the
 * entry's common id (the user id of a customer, the group id of a group). An entry whose picture
 * is "1" is the create-group entry and shows the create icon.
 */
public class AdapterBookPeoplesList extends RecyclerView.Adapter<AdapterBookPeoplesList.Viewholder> {
    private Context mContext;
    private final OnItemClickListener listener;
    private ArrayList<CustomerModel> mCustomerArraylist;

    public interface OnItemClickListener {
        void onItemClick(int position, String id);
    }

    public AdapterBookPeoplesList(Context mContext, ArrayList<CustomerModel> mCustomerArraylist, OnItemClickListener listener) {
        this.listener = listener;
        this.mContext = mContext;
        this.mCustomerArraylist = mCustomerArraylist;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_book_peoples_list, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        final CustomerModel customerModel = mCustomerArraylist.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position, customerModel.getmCommenId());
            }
        });
        holder.name.setText(customerModel.getUser_name());
        if ("1".equals(customerModel.getProfile_pic())) {
            Glide.with(mContext)
                    .load(mContext.getDrawable(R.drawable.create))
                    .circleCrop()
                    .into(holder.img);
        } else {
            Glide.with(mContext)
                    .load(customerModel.getProfile_pic())
                    .circleCrop()
                    .into(holder.img);
        }
    }

    @Override
    public int getItemCount() {
        return mCustomerArraylist.size();
    }

    /**
     * Shows the given list from now on; the adapter keeps the list object itself.
     */
    public void updateList(ArrayList<CustomerModel> list) {
        this.mCustomerArraylist = list;
        notifyDataSetChanged();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView img;

        public Viewholder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            img = itemView.findViewById(R.id.img);
        }
    }
}
