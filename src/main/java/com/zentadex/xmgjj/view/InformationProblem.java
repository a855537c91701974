/*
 * Collects a security question and answer, then opens InformationPhone for a result. It forwards
 * the two password values received from the previous screen under the same keys, together with the
 * new question and answer. When that screen returns 10003, this one returns 10003 too and closes,
 * so the chain of screens unwinds back to its start.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ToastUtil;

/**
 * @Description:设置问题
 */
public class InformationProblem extends Activity {

	public EditText questionEdit;
	public EditText answerEdit;
	public Button nextButton;
	public RelativeLayout exitLayout;

	public Intent intent;
	public String password;
	public String confirmPassword;
	public String question;
	public String answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_problem);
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
				question = questionEdit.getText().toString();
				answer = answerEdit.getText().toString();
				// An empty field stops the flow with a toast, but text made only of spaces passes.
				if ("".equals(question)) {
					ToastUtil.showLongToast(InformationProblem.this,
							"问题不能为空！");
					return;
				}
				if ("".equals(answer)) {
					ToastUtil.showLongToast(InformationProblem.this,
							"答案不能为空！");
					return;
				}
				Intent intent = new Intent(InformationProblem.this,
						InformationPhone.class);
				intent.putExtra("pwd", password);
				intent.putExtra("pwd1", confirmPassword);
				intent.putExtra("pquestion", question);
				intent.putExtra("panswer", answer);
				Log.e("pquestion", "pquestion--->>>" + question);
				// onActivityResult ignores this request code 1000 and looks only at the result
				// code.
				startActivityForResult(intent, 1000);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10003) {
			setResult(10003);
			finish();
		}
	}

	private void initViews() {
		intent = getIntent();
		// Read once at creation and passed on unchanged; each is null if the previous screen sent
		// no such extra.
		password = intent.getStringExtra("pwd");
		confirmPassword = intent.getStringExtra("pwd1");
		questionEdit = (EditText) findViewById(R.id.edittext1);
		answerEdit = (EditText) findViewById(R.id.edittext2);
		exitLayout = (RelativeLayout) findViewById(R.id.unit_exit);
		nextButton = (Button) findViewById(R.id.btn_next);
	}
}
