/*
 * Inflates fragment_source, hides the host activity's done and share actions, and fills a vertical
 * RecyclerView from C.FACTORY_LOGO through RecyclerViewAdapter in its factory view type. The
 * floating button only shows a long Snackbar message and opens nothing else.
 */
package com.landeno.watermark.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landeno.watermark.C;
import com.landeno.watermark.R;
import com.landeno.watermark.adapter.RecyclerViewAdapter;

/**
 各品牌手机的标识的展示
 */

public class SourceFragment extends Fragment {
    private static final String TAG = "SourceFragment";
    private View mView;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_source, container, false);
        mContext = getActivity();
        // This runs on every onCreateView, so both actions are hidden again whenever the view is
        // rebuilt.
        getActivity().findViewById(R.id.action_done).setVisibility(View.GONE);
        getActivity().findViewById(R.id.action_share).setVisibility(View.GONE);

        RecyclerView mRecyclerView = mView.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Passes null for the name array, unlike the per-screen activities, which pass both arrays
        // together with VIEWTYPE_SOURCE.
        mRecyclerView.setAdapter(new RecyclerViewAdapter(mContext, R.layout.recycler_factory, C.FACTORY_LOGO, null, RecyclerViewAdapter.VIEWTYPE_FACTORY));

        FloatingActionButton fab = mView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "自定义功能将在几个版本后开启：）", Snackbar.LENGTH_LONG).show();
            }
        });
        return mView;
    }
}
