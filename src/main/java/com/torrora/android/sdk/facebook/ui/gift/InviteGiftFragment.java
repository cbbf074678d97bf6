/*
 * Shows a list of invite gifts in a ListView and passes row clicks on to the hosting context.
 * onAttach casts the context to InviteItemClickListener, so the host must implement it.
 * onCreateView inflates the layout into rootView, and onActivityCreated then finds the list and
 * installs the adapter. addItem and clearItems both use that adapter, so they work only after
 * onActivityCreated has run.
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
import com.torrora.android.sdk.facebook.adapter.ListAdapter;
import com.torrora.android.sdk.facebook.ui.model.GiftInfo;
import com.torrora.android.sdk.facebook.ui.item.InviteGiftItem;
import com.torrora.android.sdk.fragment.BaseFragment;

public class InviteGiftFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    private ListAdapter adapter;
    /**
     * Set in onAttach and cleared in onDetach, so clicks that arrive while the fragment is
     * detached are dropped.
     */
    private InviteItemClickListener listener;

    public static InviteGiftFragment newInstance() {
        Bundle args = new Bundle();
        InviteGiftFragment fragment = new InviteGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
    }

    /**
     * Builds one row from the title, description, fixed invite icon, badge (which may be null),
     * and the invited count and target.
     */
    private InviteGiftItem buildItem(GiftInfo gift) {
        Log.d("InviteGiftFragment", gift.getInviteInfo());
        return new InviteGiftItem(gift.getTitle(), gift.getDescription(),
                ResourceIds.DrawableRes.inviteGiftIcon,
                resolveBadge(gift),
                gift.getInvitedCount(), gift.getInviteTarget());
    }

    private void initListView(View rootView) {
        listView = (ListView) rootView.findViewById(ResourceIds.Id.inviteGiftList);
        listView.setVisibility(View.VISIBLE);
        adapter = new ListAdapter(getContext());
        // The adapter reports (position, view, holder). The holder is dropped, and the other two
        // are passed to the listener in (view, position) order.
        adapter.setListener(new ListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, ListAdapter.ViewHolder holder) {
                if (listener != null)
                    listener.onItemClick(view, position);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Only a completed invite gets a badge, the complete one; an incomplete invite passes null
     * instead.
     */
    private Integer resolveBadge(GiftInfo gift) {
        if (!gift.isInviteComplete())
            return null;
        return ResourceIds.DrawableRes.badgeComplete;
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
        // Throws ClassCastException if the context does not implement InviteItemClickListener.
        listener = (InviteItemClickListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.Layout.inviteGiftFragment, container, false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Requires onActivityCreated to have run, because the adapter is created there; before that,
     * adapter is still null.
     */
    public void addItem(GiftInfo gift) {
        adapter.addItem(buildItem(gift));
    }

    public void clearItems() {
        adapter.clear();
    }

    public interface InviteItemClickListener {
        void onItemClick(View view, int position);
    }
}
