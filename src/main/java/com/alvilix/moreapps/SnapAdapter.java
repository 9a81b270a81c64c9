/*
 * Shows a vertical list of titled sections, each holding its own nested list of apps, followed by
 * an optional card for the current app. addSnap drops the running app from each section's list and
 * keeps only sections that still have apps; setFooter adds one extra row after them.
 * getItemViewType picks a layout from each section's gravity, onCreateViewHolder inflates it, and
 * onBindViewHolder sets up the nested list's orientation, snapping and adapter. Footer taps lead
 * to the store page, a mail composer or a share sheet. addSnap, clearAdapter and setFooter do not
 * notify the adapter, so callers must refresh it themselves.
 */
package com.alvilix.moreapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.alvilix.events.RxBus;
import com.alvilix.events.RxEvent;
import com.alvilix.moreapps.models.Apps;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class SnapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * VERTICAL rows use the vertical layout and the touch listener; every other section is
     * HORIZONTAL, and FOOTER_VIEW (2) marks the footer row.
     */
    public static final int HORIZONTAL = 1, VERTICAL = 0;

    private ArrayList<Snap> mSnaps;
    /**
     * Optional footer app; while it is null, getItemCount leaves out the footer row.
     */
    private Apps footer;
    private static final int FOOTER_VIEW = 2;

    public SnapAdapter() {
        mSnaps = new ArrayList<>();
    }

    public void addSnap(Snap snap) {
        // A section whose list is empty once the running app is removed is dropped instead of
        // added.
        if (checkListForThisApp(snap.getApps()).size() > 0)
            mSnaps.add(snap);
    }

    /**
     * Compares store IDs with MoreApps.appPackage, ignoring case. Matches are collected first and
     * removed afterwards, so the list is not changed while it is being iterated. The method
     * returns the same list it received, now edited in place.
     */
    private List<Apps> checkListForThisApp(List<Apps> appsList) {
        List<Apps> removableApps = new ArrayList<>();
        for (Apps apps : appsList) {
            if (apps.getStoreID().equalsIgnoreCase(MoreApps.appPackage)) {
                removableApps.add(apps);
            }
        }
        appsList.removeAll(removableApps);

        return appsList;
    }

    public void setFooter(Apps apps) {
        footer = apps;
    }

    @Override
    public int getItemViewType(int position) {
        int type = HORIZONTAL;
        // The footer sits one past the last section: with 3 sections and a footer, positions 0 to
        // 2 are sections and position 3 returns FOOTER_VIEW.
        if (position == mSnaps.size()) {
            return FOOTER_VIEW;
        }
        int gravity = mSnaps.get(position).getGravity();
        // Only these three gravities get the vertical layout; CENTER, START, END and
        // CENTER_HORIZONTAL fall through to HORIZONTAL.
        if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
            type = VERTICAL;
        }

        return type;
    }

    public void clearAdapter() {
        mSnaps.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == FOOTER_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.this_app, parent, false);
            return new FooterVH(view);
        } else if (viewType == VERTICAL) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_snap_vertical, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_snap, parent, false);
        }

        // Only vertical sections get the listener, so their nested list keeps its own scroll
        // gestures inside the outer list.
        if (viewType == VERTICAL) {
            view.findViewById(R.id.recyclerView).setOnTouchListener(mTouchListener);
        }

        return new ViewHolder(view);
    }

    // Keeps the parent from intercepting scroll gestures of the nested vertical list
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Returning false leaves the event unconsumed, so the nested list still scrolls
            // normally.
            return false;
        }
    };

    static void openMarket(Context context, String storeId, String appName) {
        // The referrer value is itself URL-encoded, so spaces in appName become %2520, an encoded
        // "%20"; "My App" becomes "My%2520App".
        String url = "https://play.google.com/store/apps/details?id=" + storeId +
                "&referrer=utm_source%3DMarketing%2520Slide%26utm_medium%3D"
                + appName.replaceAll(" ", "%2520") + "%26utm_campaign%3DInhouse%2520promotion";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Restricting the intent to the store app's package opens that app directly when it is
            // installed.
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Without the store app, the same link goes to any app that can view it, such as a
            // browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        // Footer binding runs only when a footer is set; section rows take the else branch.
        if (holder instanceof FooterVH && footer != null) {
            FooterVH footerVH = (FooterVH) holder;
            footerVH.thisNameTextView.setText(footer.getAppName());
            try {
                // The icon path is stored with a leading "~/", which is stripped before the path
                // is appended to the image base address.
                GlideApp
                        .with(footerVH.thisAppIcon.getContext())
                        .load("http://cdn.example/apps/marketing/" + footer.getAppIcon().replace("~/", ""))
                        .centerCrop()
                        .into(footerVH.thisAppIcon);
            } catch (NullPointerException e) {
                // A null icon path makes replace throw NullPointerException; the trace is printed
                // and binding continues without the icon.
                e.printStackTrace();
            }

            // The boxed average rating is unboxed to a float for the bar.
            footerVH.ratingBar.setRating(footer.getAverageRating().floatValue());
            footerVH.supportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a mail composer for the support address with a subject naming the
                    // footer app; the chooser lets the user pick the mail client.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "info@mail.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "Report a problem ( " + footer.getAppName() + " 'Android' ) release");
                    v.getContext().startActivity(
                            Intent.createChooser(emailIntent, "Email VIA"));
                }
            });

            footerVH.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            v.getContext().getString(R.string.share_message) + footer.getStoreID());
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, shareIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Share VIA");
                    v.getContext().startActivity(chooserIntent);
                }
            });

            footerVH.thisAppCard.setOnClickListener(v -> {
                // The click is published on RxBus before the app is left, tagged with the footer's
                // name and a platform label.
                String name = footer.getAppName() + " ( 'Android' ) ";
                RxBus.INSTANCE.publish(new RxEvent.AppClickEvent(name));
                // The utm medium passed here is this app's own app_name resource, not the footer
                // app's name.
                openMarket(v.getContext(), footer.getStoreID(),
                        footerVH.ratingBar.getContext().getString(R.string.app_name));
            });

        } else {
            // i indexes mSnaps directly because the footer, when present, is always the last
            // position.
            Snap snap = mSnaps.get(i);
            ViewHolder viewHolder = ((ViewHolder) holder);
            viewHolder.snapTextView.setText(snap.getText());

            if (snap.getGravity() == Gravity.START || snap.getGravity() == Gravity.END) {
                viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(viewHolder.recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
                // SnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, and
                // a recycled holder still carries the helper from its previous binding. Every
                // branch therefore clears the listener first.
                viewHolder.recyclerView.setOnFlingListener(null);
                // START and END snap the first or last visible item to that edge.
                GravitySnapHelper snapHelper = new GravitySnapHelper(snap.getGravity());
                snapHelper.attachToRecyclerView(viewHolder.recyclerView);
            } else if (snap.getGravity() == Gravity.CENTER_HORIZONTAL ||
                    snap.getGravity() == Gravity.CENTER_VERTICAL ||
                    snap.getGravity() == Gravity.CENTER) {
                // CENTER_HORIZONTAL scrolls horizontally, while CENTER_VERTICAL and CENTER scroll
                // vertically; each snaps the item closest to the center.
                viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(viewHolder.recyclerView.getContext(),
                        snap.getGravity() == Gravity.CENTER_HORIZONTAL ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL
                        , false));
                viewHolder.recyclerView.setOnFlingListener(null);
                LinearSnapHelper snapHelper = new LinearSnapHelper();
                snapHelper.attachToRecyclerView(viewHolder.recyclerView);

            } else {
                // The remaining gravities, such as TOP and BOTTOM, get a vertical list that snaps
                // items to that edge.
                viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(viewHolder.recyclerView.getContext()));
                viewHolder.recyclerView.setOnFlingListener(null);
                GravitySnapHelper snapHelper = new GravitySnapHelper(snap.getGravity());
                snapHelper.attachToRecyclerView(viewHolder.recyclerView);
            }
            // The first argument is true exactly for the horizontally scrolling gravities START,
            // END and CENTER_HORIZONTAL.
            viewHolder.recyclerView.setAdapter(new Adapter
                    (snap.getGravity() == Gravity.START
                            || snap.getGravity() == Gravity.END || snap.getGravity() == Gravity.CENTER_HORIZONTAL
                            , snap.getApps()));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted only when a footer exists.
        return footer == null ? mSnaps.size() : mSnaps.size() + 1;
    }


    /**
     * Both section layouts must contain these two view IDs.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView snapTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            snapTextView = itemView.findViewById(R.id.snapTextView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * The footer card's views are looked up once, when the holder is created.
     */
    public static class FooterVH extends RecyclerView.ViewHolder {

        public ImageView thisAppIcon;
        public TextView thisNameTextView;
        public AppCompatButton shareButton;
        public AppCompatButton supportButton;
        public MaterialRatingBar ratingBar;
        public CardView thisAppCard;

        public FooterVH(@NonNull View itemView) {
            super(itemView);

            thisAppIcon = itemView.findViewById(R.id.this_imageView);
            thisNameTextView = itemView.findViewById(R.id.this_nameTextView);
            supportButton = itemView.findViewById(R.id.support_button);
            shareButton = itemView.findViewById(R.id.share_button);
            ratingBar = itemView.findViewById(R.id.this_star_rating);
            thisAppCard = itemView.findViewById(R.id.this_app_cardview);
        }
    }
}
