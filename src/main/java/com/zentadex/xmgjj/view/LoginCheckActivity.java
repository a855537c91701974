/*
 * Offers a choice between face login and password login, starting each for result. It closes
 * itself with result 1000 once a child reports a completed login with result code 3.
 */
package com.zentadex.xmgjj.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

public class LoginCheckActivity extends Activity {

	public SharedPreferencesUtil prefs;

	private void initViews() {
		prefs = new SharedPreferencesUtil(this);
		findViewById(R.id.unit_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoginCheckActivity.this.onBackPressed();
			}
		});

		findViewById(R.id.face_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginCheckActivity.this,
								FaceLoginActivity.class);
						startActivityForResult(intent, 0);
					}
				});

		findViewById(R.id.pass_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginCheckActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, 1);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 0 and 1 are not told apart. Any child returning 3, as LoginActivity does
		// after login, closes this screen with 1000, while other results leave it open.
		if (resultCode==3) {
			setResult(1000);
			onBackPressed();
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_check);
		initViews();
	}

}
