/*
 * Adds a clear button to a text field: the system delete icon sits in the right compound drawable
 * slot only while the field is focused and non-empty. Text and focus callbacks both call
 * updateDeleteIcon. A touch release inside the icon's horizontal band clears the text, which fires
 * onTextChanged and hides the icon again.
 */
package com.zentadex.xmgjj.ribbon;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框: 获得焦点且有内容时右侧显示删除图标, 点击图标清空内容.
 * 图标随焦点和文字变化显示/隐藏; 调用方设置的焦点监听和文字监听不受影响.
 */
public class EditTextWithDel extends EditText {

	private Drawable deleteIcon;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		deleteIcon = getResources().getDrawable(android.R.drawable.ic_delete);
		// Bounds must be set here because setCompoundDrawables draws with whatever bounds the
		// drawable already has, unlike the intrinsic-bounds variant.
		deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
		updateDeleteIcon();
	}

	/**
	 * 有焦点且有内容时显示删除图标, 否则隐藏. 左、上、下的图标保持不变.
	 */
	private void updateDeleteIcon() {
		if (deleteIcon == null) {
			// 父类构造期间(读取 XML 里的 text)还没有图标
			return;
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// The current drawables are re-read so only the right slot, index 2, changes.
		setCompoundDrawables(drawables[0], drawables[1], visible ? deleteIcon : null, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateDeleteIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDeleteIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Comparing the right slot with deleteIcon means a tap clears only while the icon is
		// actually shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == deleteIcon
				&& deleteIcon != null) {
			// 点在右侧图标区域内时清空
			int iconLeft = getWidth() - getPaddingRight() - deleteIcon.getBounds().width();
			// Only x is tested, so any height within that band counts. The event still goes to
			// super so cursor and keyboard handling continue.
			if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}
}
