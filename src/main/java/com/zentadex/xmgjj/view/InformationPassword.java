/*
 * Password step of the sign-up sequence: reads a password and its confirmation, checks the format
 * and that the two are equal, then passes both to InformationProblem. A 10003 result from later
 * screens is passed up and closes this one.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ToastUtil;

public class InformationPassword extends Activity {

	public RelativeLayout exitLayout;
	public EditText       passwordEdit;
	public EditText       confirmEdit;
	public Button         nextButton;
	
	public String password;
	public String confirmPassword;

	private void initViews() {
		passwordEdit = (EditText) findViewById(R.id.password1);
		confirmEdit = (EditText) findViewById(R.id.password2);
		exitLayout = (RelativeLayout) findViewById(R.id.unit_exit);
		nextButton = (Button) findViewById(R.id.password_btn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Propagates the end-of-sequence result 10003 so each screen in the chain closes in turn.
		if (resultCode == 10003) {
			setResult(10003);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_password);
		initViews();

		exitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password = passwordEdit.getText().toString();
				confirmPassword = confirmEdit.getText().toString();
				// The whole string must be 6 to 16 characters and contain at least one ASCII
				// letter; for example "abc123" passes, while "123456" and "" fail.
				boolean pwd = password.matches("^(?![^a-zA-Z]+$)(?!D+$).{6,16}$"); // 正则验证密码
				boolean pwd1 = confirmPassword.equals(password);
				
				// The format of the first field is checked before the two fields are compared, so
				// a confirmation that matches a badly formed password is still rejected.
				if (pwd == false) {
					ToastUtil.showLongToast(InformationPassword.this, "密码不能为空，并且只能包含数字和字母，长度为6到16个字符！");
				} else if (pwd1 == false) {
					ToastUtil.showLongToast(InformationPassword.this, "两次密码不一致！");
				} else {
					Intent intent = new Intent(InformationPassword.this, InformationProblem.class);
					intent.putExtra("pwd", password);
					intent.putExtra("pwd1", confirmPassword);
					// The confirmation is sent along with the password, although both are equal by
					// this point.
					startActivityForResult(intent, 1000);
				}
			}
		});
	}

}
