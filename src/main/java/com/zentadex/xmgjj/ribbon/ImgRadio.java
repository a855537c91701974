/*
 * RelativeLayout subclass with only a protected context constructor and no added behavior.
 */
package com.zentadex.xmgjj.ribbon;

import android.content.Context;
import android.widget.RelativeLayout;

public class ImgRadio extends RelativeLayout {

	protected ImgRadio(Context context) {
		super(context);
	}
}
