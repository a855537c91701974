/*
 * TextView that always reports itself as focused. Focus-dependent behavior such as marquee
 * scrolling can then run without real focus.
 */
package com.zentadex.xmgjj.ribbon;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyTextview  extends AppCompatTextView {

    public MyTextview(Context context) {
        super(context);
    }

    public MyTextview(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public boolean isFocused() {
        return true;
    }


}
