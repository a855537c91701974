/*
 * Subclasses the barcode library's capture screen without adding any behavior of its own.
 */
package com.zentadex.xmgjj.view;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanActivity extends CaptureActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
