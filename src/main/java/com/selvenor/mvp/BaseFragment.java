package com.selvenor.mvp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of every page: inflates getLayoutbyId(), then calls initView, initData and initEvent;
 * isfirst turns true once that is done (setUserVisibleHint overrides use it to reload).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /** The host screen (any Activity that is not a BaseActivity leaves it null). */
    protected BaseActivity baseActivity;
    /** True once the view has been built and initialized, false again when it is destroyed. */
    protected boolean isfirst;
    private ProgressDialog progress;

    protected abstract int getLayoutbyId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initEvent();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutbyId(), container, false);
        initView(view, savedInstanceState);
        initData();
        initEvent();
        isfirst = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        isfirst = false;
        hideProgress();
        super.onDestroyView();
    }

    public void gotoActivity(Class<?> cls) {
        gotoActivity(cls, false);
    }

    /** Starts cls with no extras; finish closes the host screen. */
    public void gotoActivity(Class<?> cls, boolean finish) {
        startActivity(new Intent(getActivity(), cls));
        finishHost(finish);
    }

    /** Starts cls with the bundle (an empty one when null) as extras. */
    public void gotoActivity(Class<?> cls, boolean finish, Bundle bundle) {
        startActivity(new Intent(getActivity(), cls).putExtras(bundle != null ? bundle : new Bundle()));
        finishHost(finish);
    }

    /** Starts cls for a result that comes back to this fragment's onActivityResult. */
    public void gotoActivity(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(new Intent(getActivity(), cls).putExtras(bundle != null ? bundle : new Bundle()), requestCode);
    }

    private void finishHost(boolean finish) {
        Activity host = getActivity();
        if (finish && host != null) {
            host.finish();
        }
    }

    /** Shows a non-blocking, cancelable loading dialog; does nothing when it is already showing. */
    public void showProgress() {
        Activity host = getActivity();
        if (host == null || host.isFinishing()) {
            return;
        }
        if (progress == null) {
            progress = new ProgressDialog(host);
            progress.setMessage("加载中...");
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(true);
            // Non-blocking: touches reach the screen below, and the first touch outside closes it.
            Window window = progress.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    /** Hides the loading dialog; safe when none is shown. */
    public void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
