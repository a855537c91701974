/*
 * Keeps an amount EditText in a money shape. validateInput clears or trims bad leading and
 * trailing input. formatAmount groups the integer part with commas, caps decimals and overall
 * length, and saves the field's comma-free text in the shared rawAmount.
 */
package com.zentadex.xmgjj.utils;

import android.widget.EditText;

public class AmountInputHelper {
	
	/**
	 * Last comma-free text read from the field by formatAmount; it is shared by all callers and
	 * overwritten on every call.
	 */
	public static String rawAmount = "";
	
	/**
	 * 验证输入框内容
	 */
	public static boolean validateInput(EditText et){
		String amount = et.getText().toString().trim();
		
		if(amount.startsWith(".")){
			et.setText("");
			return false;
		}
		
		// Any amount starting with 0 is cleared, so "0.5" is rejected as well as "05".
		if(amount.startsWith("0")){
			et.setText("");
			return false;
		}
		
		// Typing a second point right after the first, e.g. "12..", drops the last point and moves
		// the cursor to the end.
		if(amount.endsWith("..")){
			amount = amount.substring(0, amount.length()-1);
			et.setText(amount);
			et.setSelection(amount.length());
			return false;
		}
		
		return true;
	}
	
	public static String formatAmount(String amount,EditText editText){
		//存储真实值
		rawAmount = editText.getText().toString().trim().replaceAll(",", "");
		
		// The minus sign is stripped before grouping and put back in front, so it is never counted
		// as a digit.
		boolean negative = amount.startsWith("-");
		if (negative) {
			amount = amount.substring(1);  
		}
		String integerPart = null;
		String decimalPart = null;
		if (amount.indexOf('.') != -1) {  
			decimalPart = amount.substring(amount.indexOf('.'));
			integerPart = amount.substring(0, amount.indexOf('.'));
		}else{
			integerPart = amount;
		}
		
		StringBuilder sb = new StringBuilder(integerPart);
		sb.reverse();
		// A comma goes after every third digit of the reversed text, and step 4 allows for the
		// comma just inserted: "1234567" reverses to "7654321", becomes "765,432,1" and reverses
		// to "1,234,567".
		for (int i = 3; i < sb.length(); i += 4) {
			sb.insert(i, ',');
		}
		sb.reverse(); 
		if (negative) {
			sb.insert(0, '-');
		}
		if (decimalPart != null) {
			sb.append(decimalPart);
		}
		String showAmount = sb.toString();
		/*
		 * 看是否包含小数点
		 */
		if(sb.indexOf(".")!=-1){
			//存在多个小数点
			if (sb.indexOf(".")!=sb.lastIndexOf(".")) {
				return showAmount.substring(0,showAmount.length()-1);
			}
			// More than two digits after the point are cut to two, e.g. "1,234.567" returns
			// "1,234.56".
			if (sb.length()-sb.indexOf(".")>2) {
				return sb.substring(0, sb.indexOf(".")+3);
			}
		}
		// 限制显示长度
		if (sb.length()==15) {
			if (showAmount.endsWith(".")) {
				showAmount = showAmount.substring(0,showAmount.length()-1);
			}
			
		}else if(sb.length()>15){
			showAmount = showAmount.substring(0,showAmount.length()-1);
		}
		return showAmount;
	}
}
