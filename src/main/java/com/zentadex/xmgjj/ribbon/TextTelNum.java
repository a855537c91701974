/*
 * Builds a RelativeLayout holding an EditText for a mobile number and a hidden error TextView over
 * its bottom-right corner. It is configured from the same styled attribute indices as the
 * identity-card field. isValidTelNum shows or hides the error in two places: while typing, once
 * more than nine characters are present, and whenever the field loses focus. Focus changes are
 * also passed to an optional OnFocusListener.
 */
package com.zentadex.xmgjj.ribbon;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

public class TextTelNum extends RelativeLayout {
	private EditText editText;
	private TextView errorView;
	private final String errorMessage="输入不正确";
	public OnFocusListener focusListener;
	public TextTelNum(Context context) {
		super(context);
		init(context, null, 0);
	}
	public TextTelNum(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TextTelNum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Indices: 4 initial text, 2 view id (default 10), 3 text size (default 14), 0 hint, 5
		// error colour (default opaque red). The id is set before the error view's alignment rules
		// read it.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextErrorAttri);
		 editText=new EditText(context);
		editText.setText(a.getString(4));
		RelativeLayout.LayoutParams editTextLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		editText.setId(a.getInt(2, 10));
		editText.setLayoutParams(editTextLayout);
		editText.setTextSize(a.getFloat(3, 14));
		if (Build.VERSION.SDK_INT >= 16) {
			editText.setBackground(null);
		}
		editText.setHint(a.getString(0));
		errorView=new TextView(context);
		errorView.setText(errorMessage);
		errorView.setTextColor(a.getColor(5, 0xffff0000));
		RelativeLayout.LayoutParams errorLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
				// Checks start at ten characters, one short of a full number. So the error appears
				// at the tenth digit and clears when a valid eleventh is typed. Shortening below
				// ten leaves the visibility as it was.
				if(editText.getText().toString().length()>9){
					if(!isValidTelNum(editText.getText().toString())){
						errorView.setVisibility(View.VISIBLE);
					}else{
						errorView.setVisibility(View.INVISIBLE);
					}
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
				// Only focus loss validates here; an empty field fails the pattern and shows the
				// error.
				if(!hasFocus){
				if(!isValidTelNum(editText.getText().toString())){
					errorView.setVisibility(View.VISIBLE);
				}else{
					errorView.setVisibility(View.INVISIBLE);
				}
				}
			}
		};
		// Validates on focus loss, then forwards every focus change to focusListener. Nothing is forwarded when none is set.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				validator.onFocusChange(arg0, arg1);
				if(focusListener!=null)
				focusListener.onFocusChanged(arg1);
			}
		});
	}
	/**
	 * Accepts exactly 11 characters: a leading 1, one character from the bracket set, then nine
	 * digits. For example, 13812345678 matches, while 12812345678 fails on its second character.
	 */
	public static boolean isValidTelNum(String number){
		if(number==null)
			return false;
		return number.matches("^1[3,5,7,8]\\d{9}$");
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
	public interface OnFocusListener{
		void onFocusChanged(boolean arg1);
	}
	public void setOnFocusListener(OnFocusListener onFocusListener){
		focusListener=onFocusListener;
	} 
}
