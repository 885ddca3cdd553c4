package com.evnezo.android.remotix.UI;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnezo.android.remotix.R;

/**
 * Frame holding a text label and an icon, placed according to type. It reports checked only when
 * the checkable attribute is true.
 */
public class VuButton extends FrameLayout implements Checkable {

    private static final int[] CheckedStateSet = {
            android.R.attr.state_checked
    };

    enum type {
        text(Gravity.CENTER,                 Gravity.CENTER_HORIZONTAL, Gravity.CENTER,                View.VISIBLE, View.GONE),
        icon(Gravity.CENTER,                 Gravity.CENTER_HORIZONTAL, Gravity.CENTER,                View.GONE,    View.VISIBLE),
        both(Gravity.BOTTOM | Gravity.LEFT,  Gravity.LEFT,              Gravity.TOP | Gravity.RIGHT,   View.VISIBLE, View.VISIBLE);

        int textViewGravity;
        int textGravity;
        int iconGravity;

        int textVisibility;
        int iconVisibility;

        type(int aTextViewGravity, int aTextGravity, int aIconGravity, int aTextVisibility, int aIconVisibility) {

            textViewGravity = aTextViewGravity;
            textGravity     = aTextGravity;
            iconGravity     = aIconGravity;

            textVisibility = aTextVisibility;
            iconVisibility = aIconVisibility;
        }

        /**
         * Maps the integer type attribute: 0 is text, 1 is icon, 2 is both. Any other value falls
         * back to text.
         */
        public static type get(int ind) {
            switch (ind) {
                case 0:
                    return text;
                case 1:
                    return icon;
                case 2:
                    return both;
                default:
                    return text;
            }
        }
    }

    private int mMeasuredTextViewWidth = 0;
    private type mType = type.text;

    String mTextNormal = "";
    String mTextSmall = "";
    String mTextLarge = "";
    private int mIconRes = 0;
    private float mTextSize = 0.0f;
    private int mIconSize = 0;

    private float mDensity = 0f;

    private boolean meCheckable = false;
    private boolean mChecked = false;

    CheckedTextView mTextView;
    ImageView       mImageView;

    public VuButton(Context context) {
        super(context);

        inflating(context);
        tuneUI();
    }

    public VuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        parseAttrs(context, attrs);
        inflating(context);
        tuneUI();
    }

    public VuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        parseAttrs(context, attrs);
        inflating(context);
        tuneUI();
    }

    public VuButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray values = theme.obtainStyledAttributes(attrs, R.styleable.VuButton, 0, 0);
        try {
            mType = type.get(values.getInteger(R.styleable.VuButton_vuType, 0));

            mTextSmall  = values.hasValue(R.styleable.VuButton_vuLabelSmall) ? values.getString(R.styleable.VuButton_vuLabelSmall) : "";
            mTextNormal = values.hasValue(R.styleable.VuButton_vuLabelNormal) ? values.getString(R.styleable.VuButton_vuLabelNormal) : "";
            mTextLarge  = values.hasValue(R.styleable.VuButton_vuLabelLarge) ? values.getString(R.styleable.VuButton_vuLabelLarge) : "";
            mTextSize = values.getDimension(R.styleable.VuButton_vuLabelSize, 0);
            mIconRes = values.getResourceId(R.styleable.VuButton_vuIcon, 0);
            mIconSize = values.getDimensionPixelSize(R.styleable.VuButton_vuIconSize, 0);
            meCheckable = values.getBoolean(R.styleable.VuButton_vuIsCheckable, false);
        } finally {
            values.recycle();
        }
    }

    private void inflating(Context context) {
        inflate(context, R.layout.vu_button, this);

        mTextView  = findViewById(R.id.vuText);
        mImageView = findViewById(R.id.vuIcon);

        mDensity = getResources().getDisplayMetrics().density;
    }

    protected void tuneUI() {
        setClickable(true);

        updateTextLabel();

        // Text size is doubled on screens with density below 2. For example, 12 px at density 1.5
        // becomes 24 px. The size is already in pixels.
        float tTextSize = mTextSize;
        if (mDensity < 2f) {
            tTextSize = mTextSize * 2f;
        }
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tTextSize);
        mTextView.setVisibility(mType.textVisibility);
        FrameLayout.LayoutParams tTextViewParams = (LayoutParams) mTextView.getLayoutParams();
        tTextViewParams.gravity = mType.textViewGravity;
        mTextView.setLayoutParams(tTextViewParams);
        mTextView.setGravity(mType.textGravity);

        mImageView.setVisibility(mType.iconVisibility);
        if (mIconRes != 0) {
            mImageView.setImageResource(mIconRes);
        }

        FrameLayout.LayoutParams tParams = (LayoutParams) mImageView.getLayoutParams();
        tParams.gravity = mType.iconGravity;
        // An icon size of 0, when the attribute is absent, gives zero width and height.
        tParams.width = mIconSize;
        tParams.height = mIconSize;
        mImageView.setLayoutParams(tParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Which label is shown depends on the text view's measured width, so the choice is redone
        // after every measure.
        mMeasuredTextViewWidth = mTextView.getMeasuredWidth();

        updateTextLabel();
    }

    void updateTextLabel() {
        // Before the first measure no width is known, so the normal label is shown.
        if (mMeasuredTextViewWidth <= 0) {
            mTextView.setText(mTextNormal);
            return;
        }

        // Picks the longest label that fits, trying large, then normal. Small is used even if it
        // doesn't fit, and an empty small falls back to normal.
        TextPaint tTextPaint = mTextView.getPaint();
        if (!mTextLarge.isEmpty() && tTextPaint.measureText(mTextLarge) <= mMeasuredTextViewWidth) {
            mTextView.setText(mTextLarge);
            return;
        }

        if (!mTextNormal.isEmpty() && tTextPaint.measureText(mTextNormal) <= mMeasuredTextViewWidth) {
            mTextView.setText(mTextNormal);
            return;
        }

        // For this large label only, a small label that still doesn't fit is replaced by "mssn".
        // The replacement stays in mTextSmall for later calls.
        if (mTextLarge.equalsIgnoreCase("mission control")) {
            if (tTextPaint.measureText(mTextSmall) > mMeasuredTextViewWidth) {
                mTextSmall = "mssn";
            }
        }

        if (!mTextSmall.isEmpty()) {
            mTextView.setText(mTextSmall);
        } else {
            mTextView.setText(mTextNormal);
        }
    }


    public void setChecked(boolean checked) {
        // Ignored unless the checkable attribute was true, so mChecked then stays false.
        if (meCheckable) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for state_checked before merging it. isChecked is overridable,
        // so subclasses decide this state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }


    /**
     * Label setters need non-null text, because updateTextLabel calls isEmpty on these fields.
     */
    public void setTextSmall(String aTextSmall) {
        mTextSmall = aTextSmall;
        updateTextLabel();
    }

    public void setTextNormal(String aTextNormal) {
        mTextNormal = aTextNormal;
        updateTextLabel();
    }

    public void setTextLarge(String aTextLarge) {
        mTextLarge = aTextLarge;
        updateTextLabel();
    }

    public void setIconRes(int aIconRes) {
        mIconRes = aIconRes;
        mImageView.setImageResource(mIconRes);
    }
}
