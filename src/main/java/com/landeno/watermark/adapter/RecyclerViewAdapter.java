/*
 * Shows a list of drawable-resource previews in one of two modes fixed at construction: source
 * images that open EditorActivity for editing, or factory tiles that each launch a preset Intent.
 * Both modes inflate the same layout, which must contain R.id.factory_preview. The mode comes from
 * the constructor's viewType and not from the RecyclerView's per-item view type, so every item in
 * one adapter behaves the same way.
 */
package com.landeno.watermark.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.landeno.watermark.C;
import com.landeno.watermark.R;
import com.landeno.watermark.activity.EditorActivity;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapter";
    private Context mContext;
    private int mLayout;
    private int[] mData;
    /**
     * Must be VIEWTYPE_SOURCE or VIEWTYPE_FACTORY; any other value makes onCreateViewHolder return
     * a null holder.
     */
    private int mViewType;
    /**
     * Display names that line up with mData; they are read only in source mode, where the array
     * must be at least as long as mData.
     */
    private String[] mName;
    public static final int VIEWTYPE_SOURCE = 0;
    public static final int VIEWTYPE_FACTORY = 1;

    /**
     * mData sets the item count, so name, C.FACTORY_COLOR and C.FACTORY_INTENT are indexed by the
     * same positions and must cover all of them in the mode that uses them.
     */
    public RecyclerViewAdapter(Context context, @LayoutRes int layout, @DrawableRes int[] data, String[] name, int viewType) {
        mContext = context;
        mLayout = layout;
        mData = data;
        mName = name;
        mViewType = viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (mViewType == VIEWTYPE_FACTORY) {
            View preview = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
            holder = new FactoryViewHolder(preview);
        } else if (mViewType == VIEWTYPE_SOURCE) {
            View preview = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
            holder = new SourceViewHolder(preview);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Disk caching is turned off for these loads, since the images come from drawable
        // resources.
        RequestOptions mOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
        if (mViewType == VIEWTYPE_SOURCE) {
            ImageView imageView = ((SourceViewHolder) holder).source_preview;
            // Loading through the application context ties the request to the app instead of an
            // activity's lifecycle.
            Glide.with(mContext.getApplicationContext()).load(mData[position]).apply(mOptions).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, EditorActivity.class);
                    intent.setAction(Intent.ACTION_EDIT);
                    intent.putExtra(Intent.EXTRA_TITLE, mName[holder.getAdapterPosition()]);
                    // EXTRA_STREAM carries the drawable resource id as an int, not a Uri.
                    intent.putExtra(Intent.EXTRA_STREAM, mData[holder.getAdapterPosition()]);
                    mContext.startActivity(intent);
                }
            });
        } else if (mViewType == VIEWTYPE_FACTORY) {
            ImageView imageView = ((FactoryViewHolder) holder).factory_preview;
            Glide.with(mContext.getApplicationContext()).load(mData[position]).apply(mOptions).into(imageView);
            // The tile background is the C.FACTORY_COLOR entry at the same index as the image.
            imageView.setBackgroundColor(C.FACTORY_COLOR[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the launched Intent matches the row
                    // currently shown.
                    mContext.startActivity(C.FACTORY_INTENT[holder.getAdapterPosition()]);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    private class SourceViewHolder extends RecyclerView.ViewHolder {
        ImageView source_preview;

        SourceViewHolder(View itemView) {
            super(itemView);
            source_preview = itemView.findViewById(R.id.factory_preview);//复用layout
        }
    }

    private class FactoryViewHolder extends RecyclerView.ViewHolder {
        ImageView factory_preview;

        FactoryViewHolder(View itemView) {
            super(itemView);
            factory_preview = itemView.findViewById(R.id.factory_preview);
        }
    }

}
