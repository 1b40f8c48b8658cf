package com.selvarex.decode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvarex.decode.net.Api;

/**
 * Written in Java on purpose: the Kotlin subclasses declare viewCreated's view as View in some
 * files and View? in others, and the unannotated (platform) parameter types accept both.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    protected Api api;

    public abstract int getLayoutId();

    public abstract Api onApiCreate();

    public abstract void viewCreated(View view, Bundle savedInstanceState);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        api = onApiCreate();
        viewCreated(view, savedInstanceState);
    }
}
