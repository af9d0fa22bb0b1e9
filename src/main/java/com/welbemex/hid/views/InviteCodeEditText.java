package com.welbemex.hid.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The invitation code field of the endpoint setup screen.
 */
public class InviteCodeEditText extends AppCompatEditText {

    public InviteCodeEditText(Context context) {
        super(context);
    }

    public InviteCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
