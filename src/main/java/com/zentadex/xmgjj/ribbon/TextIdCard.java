/*
 * Builds a RelativeLayout holding an EditText for an identity-card number and a TextView with a
 * fixed error message. The error view sits over the field's bottom-right corner and starts hidden.
 * isValidIdCard drives the error view in two places: the first text watcher checks while typing,
 * but only after setValidateEnabled(true) and once at least 15 characters are present; the focus
 * handler checks whenever the field loses focus. A second text watcher and the focus handler pass
 * raw events to the optional TextListener and OnFocusListener, and each callback checks for null.
 */
package com.zentadex.xmgjj.ribbon;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

public class TextIdCard extends RelativeLayout {
	private EditText editText;
	private TextView errorView;
	private final String errorMessage="输入不正确";
	/**
	 * Gates only the typing-time check; the focus-loss check in init runs whatever this flag
	 * holds.
	 */
	public boolean focusListener=false;
	public OnFocusListener focusListener2;
	public TextListener textListener;
	public TextIdCard(Context context) {
		super(context);
		init(context, null, 0);
	}

	public TextIdCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TextIdCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Styled attributes are read by index: 4 initial text, 2 view id (default 10), 3 text size
		// (default 14), 0 hint, 5 error colour (default opaque red).
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextErrorAttri);
		 editText=new EditText(context);
		editText.setText(a.getString(4));
		RelativeLayout.LayoutParams editTextLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The alignment rules on errorLayout read editText.getId(), so the id has to be assigned
		// before them.
		editText.setId(a.getInt(2, 10));
		editText.setLayoutParams(editTextLayout);
		editText.setTextSize(a.getFloat(3, 14));
		// setBackground only exists from API 16, so older devices keep the default background.
		if (Build.VERSION.SDK_INT >= 16) {
			editText.setBackground(null);
		}
		editText.setHint(a.getString(0));
		errorView=new TextView(context);
		errorView.setText(errorMessage);
		errorView.setTextColor(a.getColor(5, 0xffff0000));
		RelativeLayout.LayoutParams errorLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the right and bottom edges of editText, so the message overlaps the field
		// instead of adding height.
		errorLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		errorLayout.addRule(RelativeLayout.ALIGN_RIGHT, editText.getId());
		errorLayout.addRule(RelativeLayout.ALIGN_BOTTOM, editText.getId());
		errorLayout.setMargins(5, 5, 5, 0);
		errorView.setLayoutParams(errorLayout);
		errorView.setVisibility(View.INVISIBLE);
		addView(editText);
		addView(errorView);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// With validation off, every edit hides the error. With it on, input shorter than
				// 15 characters leaves the visibility as it was, so deleting from 15 to 14
				// characters after a failed check keeps the error shown.
				if(focusListener){
				if(editText.getText().toString().length()>=IDCARD_15){
					if(!isValidIdCard(editText.getText().toString())){
						errorView.setVisibility(View.VISIBLE);
					}else{
						errorView.setVisibility(View.INVISIBLE);
					}
				}
				}else{
					errorView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		final OnFocusChangeListener validator = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
				// Also runs on empty input, which fails both patterns and shows the error.
				if(!isValidIdCard(editText.getText().toString())){
					errorView.setVisibility(View.VISIBLE);
				}else{
					errorView.setVisibility(View.INVISIBLE);
				}
				}
			}
		};
		// Validates on focus loss, then forwards every focus change to focusListener2. Nothing is
		// forwarded when none is set.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				validator.onFocusChange(arg0, arg1);
				if(focusListener2!=null)
				focusListener2.onFocusChanged(arg1);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(textListener!=null)
				textListener.onTextChanged2(s, start, before, count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
				if(textListener!=null)
				textListener.beforeTextChanged2(s, start, count, after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				if(textListener!=null)
				textListener.afterTextChanged2(s);
			}
		});
	}
	private static final int IDCARD_15=15;
	/**
	 * Picks the pattern by length. Under 16 characters, the text must match the 15-character form:
	 * a leading 1-9 and seven more digits, a two-digit month and day, then three digits. Anything
	 * longer must match the 18-character form, which ends in a digit or uppercase X. A 16- or
	 * 17-character string therefore always fails.
	 */
	public static boolean isValidIdCard(String sId) {
		if(sId==null)
			return false;
		if (sId.length() < 16) {
			return sId
					.matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$");
		}
		return sId
			.matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$");
	}
	
	
	
	
	public void setValidateEnabled(boolean enable){
		focusListener=enable;
	}
	/**
	 * Trims before checking, so surrounding spaces do not affect this result.
	 */
	public boolean isValid(){
		return isValidIdCard(editText.getText().toString().trim());
	}
	public int getLength(){
		return editText.getText().toString().length();
	}
	public String getTextStr(){
		return editText.getText().toString();
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/**
	 * Replaces the key listener so only the given characters can be typed.
	 */
	public void setDigits(String digit){
		editText.setKeyListener(DigitsKeyListener.getInstance(digit));
	}
	/**
	 * Enables or disables the input field itself; passing false stops editing.
	 */
	public void setFocus(boolean fot){
		editText.setEnabled(fot);
	}
	public interface OnFocusListener{
		void onFocusChanged(boolean arg1);
	}
	public void setOnFocusListener(OnFocusListener onFocusListener){
		focusListener2=onFocusListener;
	} 
	public interface TextListener{
		void afterTextChanged2(Editable s);
		void beforeTextChanged2(CharSequence s, int start, int count,
			int after);
		void onTextChanged2(CharSequence s, int start, int before,
				int count);
	}
	public void setText(String s){
		editText.setText(s);
	}
	public void setTextListener(TextListener textListener){
		this.textListener=textListener;
	}
}
