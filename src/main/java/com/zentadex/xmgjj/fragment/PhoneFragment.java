/*
 * Runs the phone-based password recovery screen, where the user enters an ID number, a phone
 * number and a code. A click on the submit button checks the ID and phone formats; if both pass,
 * requestPassword builds a 9004 request and sends it on a worker thread. The raw reply returns to
 * the handler as message 10, and the handler shows either the shared success dialog or a failure
 * dialog with the server's message.
 */
package com.zentadex.xmgjj.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class PhoneFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * One client instance is shared by every worker thread that requestPassword starts.
	 */
	private NetworkClient httpClient=new NetworkClient();
	public Context context;
    public EditText certNoEdit;
    public EditText phoneEdit;
    public EditText codeEdit;
    public Button submitButton;
    public View rootView;
    
    private SimpleMessageDialog successDialog;//找回密码成功提示框
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView =inflater.inflate(R.layout.fragment_phone,null);
		// A context passed to the one-argument constructor takes precedence; otherwise the hosting
		// activity is used, and it must be set before the dialog below is built.
		if(context==null){
			context=getActivity();
		}
		// Built once per view creation and reused for every successful reply, so onCreateView must
		// run before any message 10 is handled.
		successDialog=new SimpleMessageDialog(context,"找回密码成功,新的密码已经发到您的手机上,请及时登录修改!");
		initViews();

		return  rootView;
	}
	
	public PhoneFragment(){}
	//这个的类的构造方法
	@SuppressLint("ValidFragment")
	public PhoneFragment(Context paramContext) {
		context=paramContext;
	}

	private void initViews() {
		certNoEdit=(EditText) rootView.findViewById(R.id.login_phone_ed1);
		phoneEdit=(EditText) rootView.findViewById(R.id.login_phone_ed2);
		codeEdit=(EditText) rootView.findViewById(R.id.login_phone_ed3);
		submitButton=(Button) rootView.findViewById(R.id.login_phone_btn);
		
		submitButton.setOnClickListener(this);
		
	}

	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * dialogs are shown there rather than on the worker thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				String resCode = JsonParser.getResCode(msg.obj.toString());
				// Only a result code of exactly "000" counts as success; any other code shows a
				// new dialog that combines the server message with a failure line.
				if(resCode.equals("000")){
					successDialog.show();
				}else{
					String resMsg = JsonParser.getResMsg(msg.obj.toString());
					new SimpleMessageDialog(context,resMsg+"\n找回密码失败").show();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//找回密码
	private void requestPassword(){
		Toast.makeText(context, "正在找回,请稍等", Toast.LENGTH_LONG).show();
		String body = null;
		HashMap<String, String> headers=new HashMap<String, String>();
		headers.putAll(ApiParams.buildHeader());
		headers.put("TrsCode", "9004");
		// The ID number is sent twice, as the TrsTell header and as certNo in the body.
		headers.put("TrsTell", certNoEdit.getText().toString());
		
		HashMap<String, String> bodys=new HashMap<String, String>();
		bodys.put("certNo", certNoEdit.getText().toString());
		// This flow sends type "2" and a phone number, while the question-based reset in
		// ProblemFragment sends type "1" with a question and answer.
		bodys.put("type", "2");
		bodys.put("phone", phoneEdit.getText().toString());
		bodys.put("identifyCode", codeEdit.getText().toString());
		body = JsonUtil.buildRequest(headers, bodys);
		final String requestBody=body;
		// The network call blocks, so it runs off the UI thread, and the reply is posted to the
		// handler instead of touching views directly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result=httpClient.request(requestBody, "9004");
				Log.e("手机找回密码", result);
				Message msg=new Message();
				msg.what=10;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}).start();
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.login_phone_btn:
			// The ID is checked before the phone, so only the first failing field gets an error;
			// the code field is sent as typed with no check.
			if(!AppUtils.isValidIdCard(certNoEdit.getText().toString())){
				certNoEdit.setError("请输入正确的证件号码");
			}else if(!AppUtils.isValidPhoneNumber(phoneEdit.getText().toString())){
				phoneEdit.setError("请输入正确的手机号码");
			}else{
				requestPassword();
				
			}
			break;
	}
		
	}

}
