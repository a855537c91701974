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

public class TextErrorTip extends RelativeLayout {
	private EditText editText;
	private TextView errorView;
	private final String errorSymbol="*";
	public OnFocusListener focusListener;
	/**
	 * Size for one axis. EXACTLY returns the spec size. Otherwise the result is padding plus the
	 * view's current width or height, which is 0 before the first layout. Example: padding 10+10
	 * and a width of 300 give 320.
	 */
	private int measureSize(int spec, boolean horizontal) {
		int result;
		int specMode = MeasureSpec.getMode(spec);
		int specSize = MeasureSpec.getSize(spec);
		result = (horizontal ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom());
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result += (horizontal ? getWidth() : getHeight());
			// Only in UNSPECIFIED mode is the result capped at the spec size.
			if (specMode == MeasureSpec.UNSPECIFIED) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	/**
	 * INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift when it
	 * toggles.
	 */
	public void setErrorVisible(boolean ss){
		if(ss){
			errorView.setVisibility(VISIBLE);
		}else{
			errorView.setVisibility(INVISIBLE);
		}
	}
	public TextErrorTip(Context context) {
		super(context);
		init(context, null, 0);
	}
	public TextErrorTip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TextErrorTip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	/**
	 * Builds the field in code from the TextErrorAttri indexes: 0 hint, 2 id, 3 text size, 4
	 * initial text, 5 marker colour. The TypedArray is read for all of these.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextErrorAttri);
		 editText=new EditText(context);
		editText.setText(a.getString(4));
		RelativeLayout.LayoutParams editTextLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The id must be set before errorLayout's rules read editText.getId(). It defaults to 123
		// when the attribute is absent.
		editText.setId(a.getInt(2, 123));
		editText.setLayoutParams(editTextLayout);
		// View.setBackground exists only from API 16. Older devices keep the default EditText
		// background.
		if (Build.VERSION.SDK_INT >= 16) {
			editText.setBackground(null);
		}
		editText.setHint(a.getString(0));
		// The size is in sp and defaults to 14.
		editText.setTextSize(a.getFloat(3, 14));
		errorView=new TextView(context);
		errorView.setText(errorSymbol);
		errorView.setTextColor(a.getColor(5, 0xffff0000));
		RelativeLayout.LayoutParams errorLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		errorLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		errorLayout.addRule(RelativeLayout.ALIGN_RIGHT, editText.getId());
		errorLayout.addRule(RelativeLayout.ALIGN_BOTTOM, editText.getId());
		errorLayout.setMargins(5, 5, 5, 0);
		errorView.setLayoutParams(errorLayout);
		// The marker starts hidden and appears only after the field is emptied or on an explicit
		// check.
		errorView.setVisibility(View.INVISIBLE);
		addView(editText);
		addView(errorView);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the marker whenever the field becomes empty and hides it once any
				// character is present.
				if(editText.getText().toString().length()>0){
					errorView.setVisibility(View.INVISIBLE);
				}else{
					errorView.setVisibility(View.VISIBLE);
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
				if(editText.getText().toString().length()<1){
					errorView.setVisibility(View.VISIBLE);
				}else{
					errorView.setVisibility(View.INVISIBLE);
				}
				}
			}
		};
		// Checks on focus loss, then forwards every focus change, gained or lost, to focusListener.
		// Nothing is forwarded while no listener is set.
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
	 * Besides answering, this updates the marker: shown when empty, hidden otherwise. The length
	 * is not trimmed, so a single space counts as content.
	 */
	public boolean hasContent(){
		boolean s=false;
		if(editText.getText().toString().length()>0){
			errorView.setVisibility(View.INVISIBLE);
			s=true;
		}else{
			errorView.setVisibility(View.VISIBLE);
		}
		return s;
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
		final int w = measureSize(widthMeasureSpec, true);
		// Both axes are measured through measureSize before the RelativeLayout measures its
		// children.
		final int h = measureSize(heightMeasureSpec, true);
		super.onMeasure(w, h);
	}
	/**
	 * Enables or disables the field. It does not request or clear focus.
	 */
	public void setFocus(boolean fot){
		editText.setEnabled(fot);
	}
	public interface OnFocusListener{
		void onFocusChanged(boolean arg1);
	}
	public void setOnFocusListener(OnFocusListener onFocusListener){
		focusListener=onFocusListener;
	} 
	public void setText(String s){
		editText.setText(s);
	}
}
