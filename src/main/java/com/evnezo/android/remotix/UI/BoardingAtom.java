package com.evnezo.android.remotix.UI;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnezo.android.remotix.R;

/**
 * Compound view with an image and up to three text lines. A line whose text is empty is hidden.
 */
public class BoardingAtom extends LinearLayout {
    private ImageView mImageView;
    private TextView[] mTextView = {null, null, null};
    private LinearLayout mRoot;

    private String[] mText = {"", "", ""};
    private float[] mTextSize = {0, 0, 0};
    private int[] mTextColor = {0, 0, 0};
    private int mBackColor = 0;
    private int mImageRes = 0;

    public BoardingAtom(Context context) {
        super(context);
        inflating(context);
        tuneUI();
    }

    public BoardingAtom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before inflating because tuneUI applies them. The context-only
        // constructor keeps the empty defaults.
        parseAttrs(context, attrs);
        inflating(context);
        tuneUI();
    }

    public BoardingAtom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttrs(context, attrs);
        inflating(context);
        tuneUI();
    }

    public BoardingAtom(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        this(context, attrs, defStyle);
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.BoardingAtom, 0, 0);
        try {
            mText[0] = a.hasValue(R.styleable.BoardingAtom_atomText1) ? a.getString(R.styleable.BoardingAtom_atomText1) : "";
            mText[1] = a.hasValue(R.styleable.BoardingAtom_atomText2) ? a.getString(R.styleable.BoardingAtom_atomText2) : "";
            mText[2] = a.hasValue(R.styleable.BoardingAtom_atomText3) ? a.getString(R.styleable.BoardingAtom_atomText3) : "";

            // A size or color of 0 means keep the layout's own value, because syncTextView skips
            // zeros. An explicit color of 0 therefore can't be applied.
            mTextSize[0] = a.getDimension(R.styleable.BoardingAtom_atomTextSize1, 0);
            mTextSize[1] = a.getDimension(R.styleable.BoardingAtom_atomTextSize2, 0);
            mTextSize[2] = a.getDimension(R.styleable.BoardingAtom_atomTextSize3, 0);

            mTextColor[0] = a.getColor(R.styleable.BoardingAtom_atomTextColor1, 0);
            mTextColor[1] = a.getColor(R.styleable.BoardingAtom_atomTextColor2, 0);
            mTextColor[2] = a.getColor(R.styleable.BoardingAtom_atomTextColor3, 0);

            mBackColor = a.getColor(R.styleable.BoardingAtom_atomBackColor, 0);
            mImageRes = a.getResourceId(R.styleable.BoardingAtom_atomImage, 0);
        } finally {
            a.recycle();
        }
    }

    private void inflating(Context context) {
        inflate(context, R.layout.boarding_atom, this);

        mTextView[0] = findViewById(R.id.text1);
        mTextView[1] = findViewById(R.id.text2);
        mTextView[2] = findViewById(R.id.text3);

        mImageView = findViewById(R.id.image);

        mRoot = findViewById(R.id.root);
    }

    protected void tuneUI() {
        setClickable(true);
        mRoot.setBackgroundColor(mBackColor);
        if (mImageRes != 0) mImageView.setImageResource(mImageRes);

        for (int i = 0; i < mTextView.length; i++) {
            syncTextView(i);
        }
    }

    /**
     * ptr must be 0 to 2, and aText must be non-null because syncTextView calls equals on it.
     */
    public void setText(int ptr, String aText) {
        mText[ptr] = aText;
        syncTextView(ptr);
    }

    private void syncTextView(int ptr) {
        // Empty text sets GONE, so the line takes no space in the layout.
        if (mText[ptr].equals("")) {
            mTextView[ptr].setVisibility(View.GONE);
        } else {
            mTextView[ptr].setVisibility(View.VISIBLE);
            mTextView[ptr].setText(mText[ptr]);
            if (mTextSize[ptr] != 0) mTextView[ptr].setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize[ptr]);
            if (mTextColor[ptr] != 0) mTextView[ptr].setTextColor(mTextColor[ptr]);
        }
    }
}
