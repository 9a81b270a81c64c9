/*
 * Feeds one group's Apps list to RecyclerView, one card from adapter_app per entry. Each bind sets
 * the name and rating, loads the icon through the generated GlideApp when one is given, and sets a
 * tap handler. The tap first publishes an AppClickEvent on RxBus, then passes the store ID and
 * name to SnapAdapter.openMarket. The horizontal flag changes only the card width.
 */
package com.alvilix.moreapps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvilix.events.RxBus;
import com.alvilix.events.RxEvent;
import com.alvilix.moreapps.models.Apps;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * The apps of one group: icon, name and rating; a tap opens the app's store page.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    /**
     * False makes each card as wide as the parent; true keeps the width from the layout.
     */
    private final boolean mHorizontal;
    private final List<Apps> mApps;

    public Adapter(boolean horizontal, List<Apps> apps) {
        mHorizontal = horizontal;
        mApps = apps;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. Passing the parent
        // still gives the view layout params, which the width change below needs.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_app, parent, false);
        if (!mHorizontal) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Apps app = mApps.get(position);
        holder.nameTextView.setText(app.getAppName());
        holder.ratingBar.setRating(app.getAverageRating().floatValue());
        if (app.getAppIcon() != null) {
            // Every "~/" in the server's icon path is removed before it joins the base; for
            // example, "~/icons/a.png" becomes "icons/a.png".
            GlideApp.with(holder.imageView.getContext())
                    .load("http://cdn.example/apps/marketing/" + app.getAppIcon().replace("~/", ""))
                    .centerCrop()
                    .into(holder.imageView);
        }
        // The lambda captures this position's app, so rebinding a recycled holder replaces it with
        // the new app.
        holder.itemView.setOnClickListener(v -> {
            // The event text is the name plus a fixed platform tag; for example, "Lettere" gives
            // "Lettere ( 'Android' ) ".
            RxBus.INSTANCE.publish(new RxEvent.AppClickEvent(app.getAppName() + " ( 'Android' ) "));
            SnapAdapter.openMarket(v.getContext(), app.getStoreID(), app.getAppName());
        });
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    /**
     * Looks up the three views once per inflated card, so each bind only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameTextView;
        public MaterialRatingBar ratingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }
}
