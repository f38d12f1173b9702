/*
 * The constructor adds three children to the RelativeLayout once: leftView pinned left, titleView
 * centred and actionsView pinned right. Later calls only change their content or add children to
 * the action row. addAction builds one view per Action and forwards its clicks to performAction.
 * actionTextColor is read when a text action is built and is kept in step by setActionTextColor.
 */
package com.selvenor.systemBar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar used from XML (no custom attributes): a left image button, a centred title and a row
 * of actions on the right (text or image), all built in code. 48dp high unless the layout fixes it.
 */
public class TitleBar extends RelativeLayout {

    /**
     * Shared starting colour for the title and for text actions.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#333333");

    private final ImageView leftView;
    private final TextView titleView;
    private final LinearLayout actionsView;
    private int actionTextColor = DEFAULT_COLOR;

    /**
     * Chains to the three-argument constructor, which builds all the children.
     */
    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12dp horizontal padding for the left button; addAction gives each action the same 12dp.
        int pad = dp(12);

        leftView = new ImageView(context);
        leftView.setPadding(pad, 0, pad, 0);
        leftView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Stays GONE until setLeftImageResource runs, so a bar without a left image shows no
        // button.
        leftView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(leftView, lp);

        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(DEFAULT_COLOR);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        // Equal 72dp margins on both sides keep a long title clear of the edges and centred; the
        // single line with an END ellipsis cuts whatever does not fit.
        lp.leftMargin = lp.rightMargin = dp(72);
        addView(titleView, lp);

        actionsView = new LinearLayout(context);
        actionsView.setOrientation(LinearLayout.HORIZONTAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(actionsView, lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Any height mode other than EXACTLY is replaced by an exact 48dp, so the children's
            // match_parent height resolves to that value; at density 2.0 this is 48 × 2 + 0.5,
            // which gives 96px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel; for example, at density 1.5, 12dp becomes 18 + 0.5, which
        // gives 18px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** Size in sp. */
    public void setTitleSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setLeftImageResource(int resId) {
        leftView.setImageResource(resId);
        // The only place in this class that shows the button.
        leftView.setVisibility(VISIBLE);
    }

    public void setLeftClickListener(OnClickListener listener) {
        // Only sets the listener; the button stays hidden unless an image is also set.
        leftView.setOnClickListener(listener);
    }

    /** Adds an action at the right end and returns its view. */
    public View addAction(final Action action) {
        View view;
        // A non-zero drawable wins: the action is shown as an image and its text is ignored, even
        // when both are given.
        if (action.getDrawable() != 0) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(action.getDrawable());
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view = iv;
        } else {
            TextView tv = new TextView(getContext());
            tv.setText(action.getText());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Uses the colour current at this moment; a later setActionTextColor repaints the
            // view.
            tv.setTextColor(actionTextColor);
            view = tv;
        }
        view.setPadding(dp(12), 0, dp(12), 0);
        // Each click passes the created view to performAction.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Appended to the end of the horizontal row, so actions read left to right in the order
        // added, each as tall as the bar.
        actionsView.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Colour of the text actions, those added already and later ones. */
    public void setActionTextColor(int color) {
        actionTextColor = color;
        // Only TextView children are repainted; image actions are ImageViews and are skipped.
        for (int i = 0; i < actionsView.getChildCount(); i++) {
            View child = actionsView.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /** An action on the right of the bar: a text or an image (drawable resource, 0 for none). */
    public interface Action {
        /**
         * Read only when getDrawable returns 0.
         */
        String getText();

        int getDrawable();

        void performAction(View view);
    }

    /**
     * A text-only action: getDrawable returns 0, so addAction builds a TextView; subclasses supply
     * performAction.
     */
    public static abstract class TextAction implements Action {
        private final String text;

        public TextAction(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public int getDrawable() {
            return 0;
        }
    }

    /**
     * An image action: its text is null and unused while the drawable is non-zero; passing 0 would
     * send it to the text branch with null text.
     */
    public static abstract class ImageAction implements Action {
        private final int drawable;

        public ImageAction(int drawable) {
            this.drawable = drawable;
        }

        @Override
        public String getText() {
            return null;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }
    }
}
