package com.evnezo.android.remotix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hosts the scanner navigator list, backed by NavigatorAdapter.
 */
public class NavigatorFragment extends Fragment
{
    static final String TAG = "NavigatorFragment";
    protected static final boolean LOG_LIFECYCLE = false;

    public static NavigatorFragment create() {
        return new NavigatorFragment();
    }

    private NavigatorAdapter mNavigationAdapter;
    private RecyclerView mScannersNavigator;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.navigator_fragment, container, false);

        mScannersNavigator = v.findViewById(R.id.navigatorRecyclerView);
        mScannersNavigator.setHasFixedSize(true);
        mScannersNavigator.setLayoutManager(new SafeLLM(getContext()));

        //----------------
        mNavigationAdapter = new NavigatorAdapter();
        mScannersNavigator.setAdapter(mNavigationAdapter);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Rebinds every row. This only works after onCreateView, because the adapter is null before
     * that.
     */
    public void updateUI() {
        mNavigationAdapter.notifyDataSetChanged();
    }
}
