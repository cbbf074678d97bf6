/*
 * Shows like gifts as rows in a ListView backed by a GridAdapter and passes row clicks on to the
 * hosting context. onAttach casts the context to LikeItemClickListener. onCreateView inflates
 * rootView, and onActivityCreated finds the list and creates the adapter. addItem and clearItems
 * rely on that adapter, so they have to come after onActivityCreated.
 */
package com.torrora.android.sdk.facebook.ui.gift;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.facebook.adapter.GridAdapter;
import com.torrora.android.sdk.facebook.ui.model.GiftInfo;
import com.torrora.android.sdk.facebook.ui.item.LikeGiftItem;
import com.torrora.android.sdk.fragment.BaseFragment;

public class LikeGiftFragment extends BaseFragment {
    private View rootView;

    private ListView listView;
    private GridAdapter adapter;
    private LikeItemClickListener listener;

    public static LikeGiftFragment newInstance() {
        Bundle args = new Bundle();
        LikeGiftFragment fragment = new LikeGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
    }

    /**
     * Each row pairs the title and description with the fixed like icon and a badge, which
     * resolveBadge never leaves null.
     */
    private LikeGiftItem buildItem(GiftInfo gift) {
        Log.d("LikeGiftFragment", gift.getLikeInfo());
        return new LikeGiftItem(gift.getTitle(), gift.getDescription(), ResourceIds.DrawableRes.likeGiftIcon, resolveBadge(gift));
    }

    private void initListView(View rootView) {
        listView = (ListView) rootView.findViewById(ResourceIds.Id.likeGiftList);
        listView.setVisibility(View.VISIBLE);
        adapter = new GridAdapter(getContext());
        // The adapter's callback gives (position, view, holder). Only view and position reach the
        // listener, in swapped order, and only while the fragment is attached.
        adapter.setListener(new GridAdapter.GridItemClickListener() {
            @Override
            public void onItemClick(int position, View view, GridAdapter.GridViewHolder holder) {
                if (listener != null)
                    listener.onItemClick(view, position);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Claimed takes precedence over completion: a gift that is both claimed and complete shows the
     * claimed badge. An unclaimed gift shows the incomplete badge until it is complete, then the
     * complete badge.
     */
    private Integer resolveBadge(GiftInfo gift) {
        if (gift.isLikeClaimed()) {
            return ResourceIds.DrawableRes.badgeClaimed;
        } else if (!gift.isLikeComplete()) {
            return ResourceIds.DrawableRes.badgeIncomplete;
        } else {
            return ResourceIds.DrawableRes.badgeComplete;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initListView(rootView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the context does not implement LikeItemClickListener.
        listener = (LikeItemClickListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.Layout.likeGiftFragment, container, false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to the context once it is detached.
        listener = null;
    }

    /**
     * Fails if called before onActivityCreated, since the adapter is created there.
     */
    public void addItem(GiftInfo gift) {
        adapter.addItem(buildItem(gift));
    }

    public void clearItems() {
        adapter.clear();
    }

    public interface LikeItemClickListener {
        void onItemClick(View view, int position);
    }
}
