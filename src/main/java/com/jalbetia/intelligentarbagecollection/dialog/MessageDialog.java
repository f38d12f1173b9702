/*
 * Shows a frameless dialog with a message and two buttons. Set the texts and listeners before the
 * view is created, because onCreateView reads them once, running initViews, initValues and
 * initEvent in that order. Confirm calls the OnConfirmListener and then dismisses. Cancel and the
 * back key finish the Activity given to setContext and then end the process. When the dialog is
 * dismissed, the OnDialogDismissListener is told before the fragment's own dismiss handling runs.
 */
package com.jalbetia.intelligentarbagecollection.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.screen.AppScreenMgr;
import com.jalbetia.intelligentarbagecollection.R;

/**
 * @description:带取消和确认的弹框
 */

public class MessageDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set through setContext. The cancel button does nothing while this is null, and the back-key
     * handler calls finish on it directly.
     */
    private Activity context;
    private String mStrMsg, mCancelBtnName, mConfirmBtnName;
    private OnConfirmListener listener;//事件按钮监听
    private OnDialogDismissListener dismissListener;//弹框消失监听
    private TextView mTvConfirm, mTvCancel, mTvMsg;


    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style with the transparent_dialog theme drops the title, so the inflated
        // layout draws the whole dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.transparent_dialog);//去除title
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is what the fragment shows.
        View view = inflater.inflate(R.layout.dlg_message, null);
        // initViews has to come first, because initValues and initEvent use the three TextViews it
        // looks up.
        initViews(view);
        initValues();
        initEvent();
        return view;
    }

    /**
     * 设置上下文
     *
     * @param context
     */
    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * 加载控件
     *
     * @param view
     */
    public void initViews(View view) {
        mTvConfirm = view.findViewById(R.id.tv_confirm);
        mTvCancel = view.findViewById(R.id.tv_cancel);
        mTvMsg = view.findViewById(R.id.tv_msg);
        // Sets the message width to two thirds of the screen width, e.g. a 1080 px screen gives
        // 720 px. The cast requires tv_msg to sit inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvMsg.getLayoutParams();
        params.width = AppScreenMgr.getScreenWidth(getActivity()) * 2 / 3;
        mTvMsg.setLayoutParams(params);
    }

    /**
     * 加载数据
     */
    public void initValues() {
        mTvMsg.setText(mStrMsg);
        mTvConfirm.setText(mConfirmBtnName);
        // A null or empty cancel name falls back to the cancel string resource. The confirm text
        // has no such fallback.
        if (TextUtils.isEmpty(mCancelBtnName)) {
            mTvCancel.setText(getString(R.string.cancel));
        } else {
            mTvCancel.setText(mCancelBtnName);
        }
    }

    /**
     * 加载事件
     */
    public void initEvent() {
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        // The back key finishes the Activity and ends the process, then returns true so the key is
        // consumed. Every other key returns false and keeps its default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    context.finish();
                    System.exit(0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Touches outside the dialog no longer close it, so the buttons and the back key are the
        // only ways out.
        getDialog().setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Without a context set, tapping cancel leaves the dialog open.
                if (context != null) {
                    dismiss();
                    context.finish();
                    System.exit(0);
                }
                break;
            case R.id.tv_confirm:
                // Confirm dismisses only when a listener is set; with no listener the tap has no
                // effect.
                if (listener != null) {
                    listener.ok();
                    dismiss();
                }
                break;
        }
    }

    /**
     * 弹框消失监听
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dismiss listener runs before super.onDismiss, so it sees the dialog before the
        // fragment's own dismiss handling.
        if (dismissListener != null) {
            dismissListener.OnDialogDismiss();
        }
        super.onDismiss(dialog);
    }

    /**
     * 事件按钮监听
     */
    public interface OnConfirmListener {
        void ok();
    }

    /**
     * 弹框消失监听
     */
    public interface OnDialogDismissListener {
        void OnDialogDismiss();
    }

    /**
     * 设置事件按钮名字
     *
     * @param btnName 按钮名字
     */
    public void setConfirmBtnName(String btnName) {
        // Read only by initValues when the view is created, so a later call does not change the
        // shown button.
        mConfirmBtnName = btnName;
    }

    /**
     * 取消按钮名字
     *
     * @param cancelBtnName 按钮名字
     */
    public void setmCancelBtnName(String cancelBtnName) {
        // Null or empty means the default cancel text is shown.
        mCancelBtnName = cancelBtnName;
    }

    /**
     * 设置提示内容
     *
     * @param strMsg
     */
    public void setStrMsg(String strMsg) {
        mStrMsg = strMsg;
    }

    /**
     * 获取提示内容
     *
     * @return
     */
    public String getStrMsg() {
        return mStrMsg;
    }

    /**
     * 取消按钮
     *
     * @return
     */
    public TextView getTvCancel() {
        // Returns null until onCreateView has run initViews.
        return mTvCancel;
    }

    /**
     * 确定按钮
     *
     * @return
     */
    public TextView getTvConfirm() {
        return mTvConfirm;
    }


}
