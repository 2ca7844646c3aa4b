/*
 * Shows a list of leave entries as item_leave rows in a RecyclerView and reports row taps, edits
 * and deletes to a caller-supplied listener as row positions. The constructor first applies the
 * session's stored language code to the context's resources, so the strings looked up while
 * binding, such as the "to" joiner and the holiday or leave labels, come out in that language.
 * Each bind fills the title, a single date or a date range, and a type label. It also sets the
 * row's look from whether the entry's id is empty.
 */
package com.zalnenex.humanperform.Adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnenex.humanperform.Model.LeaveModel;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;

import java.util.ArrayList;
import java.util.Locale;

public class LeaveListAdapter extends RecyclerView.Adapter<LeaveListAdapter.Viewholder> {

    /**
     * Receives adapter positions, not models, so the caller must index the same list it passed in
     * as model.
     */
    private final OnItemClickListener listener;
    /**
     * Kept by reference, so rows reflect the caller's list once the adapter is notified of
     * changes.
     */
    private ArrayList<LeaveModel> leaveModels;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemDelete(int item);
        void onItemEdit(int item);
        void onItemClick(int item);
    }


    public LeaveListAdapter(Context context, ArrayList<LeaveModel> model, OnItemClickListener listener) {

        this.listener = listener;
        this.mContext = context;
        this.leaveModels = model;
        // Must run before any bind, because the bind code reads R.string values through mContext's
        // resources.
        UserSession session = new UserSession(mContext);
        setLocale(session.getLanguageCode());

    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // attachment to the RecyclerView.
        View listItem = LayoutInflater.from(mContext).inflate(R.layout.item_leave, parent, false);
        return new Viewholder(listItem);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        // Listeners are reattached on every bind because holders are recycled across rows, and
        // each listener reports the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        holder.title.setText(leaveModels.get(position).getTitle());

        // A null end date shows only the start date. Otherwise the row shows "start to end", e.g.
        // start "S" and end "E" give "S to E" when R.string.to is "to".
        if(leaveModels.get(position).getEndDate()==null)
        {
            holder.date.setText( leaveModels.get(position).getStartDate());
        }else
        {
         holder.date.setText(leaveModels.get(position).getStartDate()+" "+mContext.getString(R.string.to)+" "+leaveModels.get(position).getEndDate());

        }

        // Only the exact, case-sensitive value "holiday" gets the holiday label, and every other
        // type string gets the leave label.
        if(leaveModels.get(position).getType().equals("holiday"))
        {
            holder.type.setText(mContext.getResources().getString(R.string.holiday_schecule));
        }else
        {
            holder.type.setText(mContext.getResources().getString(R.string.leave_schecule));
        }

        holder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wraps mContext in popupMenuStyle so the popup takes that style without changing
                // the row's own theme.
                ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.popupMenuStyle);
                PopupMenu p = new PopupMenu(ctw, holder.option);
                p.inflate(R.menu.options_menu);
                p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the edit and delete items reach the listener, and any other menu id
                        // is ignored.
                        switch (item.getItemId()) {
                            case R.id.edit:
                                listener.onItemEdit(position);
                                break;

                            case R.id.delete:

                                listener.onItemDelete(position);

                                break;

                        }
                        return false;
                    }
                });
                p.show();
            }
        });
        // Entries with an empty id lose their options menu and get an orange tint. The else branch
        // must undo both, because a recycled holder may still carry that state from an earlier
        // row.
        if (leaveModels.get(position).getId().equals("")) {
            holder.option.setVisibility(View.GONE);
            holder.layoutrel.getBackground().setColorFilter(Color.parseColor("#ff8800"), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.option.setVisibility(View.VISIBLE);
            holder.layoutrel.getBackground().clearColorFilter();
        }

    }
    /**
     * Looks up each child view once per inflated row, so binds do not search the view tree again.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        TextView type;
        ImageView option;
        RelativeLayout layoutrel;

        public Viewholder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            type=itemView.findViewById(R.id.type);
            option=itemView.findViewById(R.id.option);
            layoutrel=itemView.findViewById(R.id.layoutrel);

        }


    }

    @Override
    public int getItemCount() {
        Log.e("size",""+leaveModels.size());
        return leaveModels.size();

    }

    /**
     * Builds a Locale from the language code, stores it in the configuration of mContext's
     * resources and applies it. The change lands on that Resources object, not only on this
     * adapter.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources resources = mContext.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }
}
