/*
 * Base fragment for online music screens. It creates a music-resource presenter when its view is
 * created, and implements the presenter's view callbacks as empty methods so subclasses override
 * only the ones they need.
 */
package com.hg.newhome.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrafen.support.jdplay.sdk.JdMusicResourceContract;
import com.garrafen.support.jdplay.sdk.JdMusicResourcePresenter;

import java.util.List;

/**
 * 在线音乐基类
 */

public class BaseOnlineFragment extends BaseFragment implements JdMusicResourceContract.View {

    protected JdMusicResourcePresenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is built here rather than in a constructor, so mPresenter stays null until
        // onCreateView runs. getActivity() must return an attached activity at this point.
        mPresenter = new JdMusicResourcePresenter(getActivity().getApplicationContext(), this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setMusicResource(List<?> data, boolean isFirstPage, boolean hasMoreData) {
    }

    @Override
    public void onOperationFail(int requestType, String code) {
    }
}
