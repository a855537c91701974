/*
 * Drives an about screen with several jobs: a login/logout button, app update download and
 * install, a QR scanner, and a stored web link. onCreateView first sets up preferences, the
 * download dialog and four broadcast receivers, then initViews wires the clicks and initial
 * labels; onDestroyView unregisters the same four receivers. The login, cancel, password-change
 * and new-version broadcasts only relabel views. An update flows from the version text click to
 * VersionUpdateDialog, then to a background download that reports through handler messages, and
 * finally to the package installer.
 */
package com.zentadex.xmgjj.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.DownDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.ScreenUtil;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;
import com.zentadex.xmgjj.utils.VersionUpdateDialog;
import com.zentadex.xmgjj.view.LoginCheckActivity;
import com.zentadex.xmgjj.view.PersonalCenter1Activity;
import com.zentadex.xmgjj.view.ScanActivity;

import java.io.File;

/**
 * The suppression covers the Context constructor. A fragment re-created by the system uses the
 * no-argument constructor, which leaves context null until onCreateView fills it.
 */
@SuppressLint("ValidFragment")
public class AboutUsFragment extends Fragment implements OnClickListener {
	private View rootView;
	/**
	 * Set by the one-argument constructor or else from getActivity() in onCreateView. All four
	 * receivers are registered and unregistered on this same object.
	 */
	public Context context;
	private SharedPreferencesUtil prefsUtil;
	/**
	 * Used only from the download thread that the version_update branch of onClick starts.
	 */
	private NetworkClient networkClient = new NetworkClient();
	private ChangePwdReceiver receiver;
	public AboutUsFragment(){
		
	}
	@SuppressLint("ValidFragment")
	public AboutUsFragment(Context context){
		this.context=context;
	}
	public loginOkReceiver loginReceiver;

	public cancleOkReceiver cancelReceiver;
	
	/**
	 * Created in onCreateView, shown before the download thread starts, updated by progress
	 * messages and dismissed on success.
	 */
	private DownDialog downDialog;
	
	/**
	 * Assigned only in the version-text branch of onClick, so the version_update branch needs that
	 * dialog to have been opened first.
	 */
	private VersionUpdateDialog versionUpdateDialog;
	
	public Button loginButton;//登录按钮
	
	private TextView versionText;//更新版本
	
	private  NewVersionBroad  receiverNew;
	/**
	 * Wires the button, the link view and four rows to onClick, then sets the labels from AppUtils
	 * session and version checks. It must run after context and versionText are assigned.
	 */
	private void initViews() {
		LinearLayout ll1 = (LinearLayout) rootView.findViewById(R.id.fragment_about_us_ll1);
		LinearLayout ll3 = (LinearLayout) rootView.findViewById(R.id.fragment_about_us_ll3);
		LinearLayout ll5 = (LinearLayout) rootView.findViewById(R.id.fragment_about_us_ll5);
		LinearLayout ll6 = (LinearLayout) rootView.findViewById(R.id.fragment_about_us_ll6);
		
		loginButton = (Button) rootView.findViewById(R.id.fragment_about_us_btn);
		rootView.findViewById(R.id.fragment_about_us_ed5).setOnClickListener(this);
		loginButton.setOnClickListener(this);
		
		ll3.setOnClickListener(this);
		ll1.setOnClickListener(this);
		ll5.setOnClickListener(this);
		ll6.setOnClickListener(this);
		
		// The button shows the logout label while a session is valid and the login label
		// otherwise; receivers flip it later.
		if (AppUtils.hasValidSession(context)) {
			loginButton.setText("退出");
		}else {
			loginButton.setText("登录");
		}
		
		// Writes versionText directly, which is why onCreateView looks that view up before calling
		// this method.
		if(AppUtils.hasNewVersion(context)){
			versionText.setText("有新版本!");
		}else {
			versionText.setText("已经是最新版本了");
		}
	}
	/**
	 * Registers one receiver per custom action string. Each registration is paired with an
	 * unregister call in onDestroyView, and the two lists must stay in step.
	 */
	private void registerReceivers(){
		loginReceiver=new loginOkReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("ACTION_LOGIN_OK");
		context.registerReceiver(loginReceiver, filter);
		
		cancelReceiver=new cancleOkReceiver();
		IntentFilter filterLo=new IntentFilter();
		filterLo.addAction("ACTION_LOGIN_CANCLE");
		context.registerReceiver(cancelReceiver,filterLo);
		receiver = new ChangePwdReceiver();
		IntentFilter filterchange = new IntentFilter("ACTION_CHANGE_PWD");
		context.registerReceiver(receiver, filterchange);
		receiverNew = new NewVersionBroad();
		IntentFilter filterNew = new IntentFilter("ACTION_VERSION_UPDATE_MAIN");
		context.registerReceiver(receiverNew, filterNew);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// parseActivityResult returns null for request codes that are not the scanner's, so
			// those fall through to super. A non-null result with null contents means the user
			// backed out of the scan.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,resultCode, intent);
			if (scanResult != null) {
				if(scanResult.getContents() == null) {
					Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "Scanned: " + scanResult.getContents(), Toast.LENGTH_LONG).show();
				}
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_about_us_btn:
			// The same button opens the login activity when there is no valid session, and shows
			// the logout dialog when there is one.
			if (!AppUtils.hasValidSession(context)) {
				Intent intent = new Intent(context, LoginCheckActivity.class);
				startActivity(intent);
			} else {
				DialogUtil.showLogoutDialog(context);
			}
			break;
		// versionText is the click target here; it is registered in onCreateView, not in
		// initViews.
		case R.id.fragment_about_us_ed1:
			if (AppUtils.hasNewVersion(context)) {
				long size=0;
				// Size comes from the stored VERSION_CONTENT_LENGTH. If that value is missing or
				// not numeric, the exception is printed, size stays 0 and the dialog still opens.
				try {
					size=Long.valueOf(prefsUtil.getString("VERSION_CONTENT_LENGTH"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog text has three labelled parts: the stored version number, the size
				// converted by AppUtils.bytesToMegabytes, and the stored change log.
				versionUpdateDialog=new VersionUpdateDialog(context, "版本号:    " + prefsUtil.getString("VERSION_NO") + "\r\n大小:约"+AppUtils.bytesToMegabytes(size)+"M\r\n更新日志:\r\n"+prefsUtil.getString("VERSION_CONTENT"));
				// This fragment becomes the dialog's click listener, so a dialog view with id
				// version_update is handled by the case below.
				versionUpdateDialog.setUpdateListener(this);
				versionUpdateDialog.show();
			}else {
				Toast.makeText(context, "已经是最新版本!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.version_update://下载更新
			versionUpdateDialog.dismiss();
			// The URL is read before the thread starts so the worker uses a final local copy. The
			// progress dialog is shown first so that progress messages have a visible dialog to
			// update.
			final String versionUrl = prefsUtil.getString("VERSION_URL");
			downDialog.show();
			versionUpdateDialog.dismiss();
			// The download runs off the main thread, and NetworkClient reports through handler.
			// The base name passed here is the one the success case looks for as an .apk file.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					networkClient.downloadFile(versionUrl, "厦门公积金",handler);		
				}
			}).start();
			break;
		case R.id.fragment_about_us_ll3:
			startActivity(new Intent(context, PersonalCenter1Activity.class));
			break;
		case R.id.fragment_about_us_ll6:
			// Starts the zxing scanner with ScanActivity as the capture screen, camera 0, beep on
			// and rotation allowed. The result arrives in onActivityResult.
			IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
			integrator.setCaptureActivity(ScanActivity.class);
			integrator.setPrompt("");
			integrator.setCameraId(0);
			integrator.setBeepEnabled(true);
			integrator.setOrientationLocked(false);
			integrator.initiateScan();
			break;
		case R.id.fragment_about_us_ed5:
			// Opens the URL stored under the preference key shown, in whichever app handles
			// ACTION_VIEW.
			Intent intent=new Intent();
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse(prefsUtil.getString("zentadex"));
			intent.setData(content_url);  
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout params from XML are not resolved against
		// container.
		rootView = inflater.inflate(R.layout.fragment_about_us, null);
		// Falls back to the hosting activity when the no-argument constructor was used.
		if (context == null) {
			context = getActivity();
		}
		prefsUtil = new SharedPreferencesUtil(context);
		prefsUtil.putString("","");
		// versionText is found and wired before initViews because initViews writes its text.
		versionText = (TextView) rootView.findViewById(R.id.fragment_about_us_ed1);
		versionText.setOnClickListener(this);
		downDialog = new DownDialog(context);
		// Runs on every view creation; onDestroyView undoes it once per view, keeping
		// registrations balanced.
		registerReceivers();
		initViews();
		// The image is looked up with an id from the takephoto library's R class, not the app's
		// own.
		ImageView imageView = (ImageView) rootView.findViewById(com.jph.takephoto.R.id.image);
		int screenWidth = ScreenUtil.getScreenWidth(getActivity());
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Height is four-sevenths of the screen width using integer division. For example, a 1080
		// px wide screen gives 1080*4/7 = 617 px.
		params.height = screenWidth*4/7;
		params.width = screenWidth;
		imageView.setLayoutParams(params);
		return rootView;
	}

	/**
	 * After a password-change broadcast the button returns to the login label.
	 */
	public class ChangePwdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loginButton.setText("登录");
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the four receivers from registerReceivers. Android throws
		// IllegalArgumentException for a receiver that is not registered, so this relies on
		// onCreateView having run for this view.
		context.unregisterReceiver(loginReceiver);
		context.unregisterReceiver(cancelReceiver);
		context.unregisterReceiver(receiver);
		context.unregisterReceiver(receiverNew);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Only ever sets the logout label; returning to the login label is left to the receivers
		// and initViews.
		if (AppUtils.hasValidSession(context)) {
			loginButton.setText("退出");
		}
	}
	
	/*登录*/
	public class loginOkReceiver extends BroadcastReceiver{
		
		/**
		 * On ACTION_LOGIN_OK the button switches to the logout label.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			loginButton.setText("退出");
		}
		
	}

	/*取消*/
	public class cancleOkReceiver extends BroadcastReceiver {

		/**
		 * On ACTION_LOGIN_CANCLE the button switches back to the login label.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			loginButton.setText("登录");
		}

	}
	/**
	 * On ACTION_VERSION_UPDATE_MAIN it puts the stored VERSION_NO into the version text's hint.
	 */
	public class NewVersionBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			versionText.setHint("有新版本" + prefsUtil.getString("VERSION_NO") + "!");
		}
	}
	/**
	 * Built with the no-argument constructor on the thread that creates the fragment. Messages
	 * sent from the download thread are therefore handled on that thread's looper, where touching
	 * views is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 下载成功
				downDialog.dismiss();
				// Install only goes ahead when external storage is mounted and the file named
				// after the download base name plus .apk exists at the storage root.
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
					File saveFile = new File(sdCardPath + File.separator);
					File saveFileN = new File(saveFile, "厦门公积金" + ".apk");
					if(saveFileN.exists() && saveFileN.getName().endsWith(".apk")){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri uri;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							uri = FileProvider.getUriForFile(getActivity(), "com.zentadex.xmgjj.personal.fileprovider", saveFileN);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.setDataAndType(uri, "application/vnd.android.package-archive");
						} else {
							intent.setDataAndType(Uri.fromFile(saveFileN), "application/vnd.android.package-archive");
						}
						startActivity(intent);
					}
				}
				break;
			case 333331:// 连接失败
				Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
				break;
			case 1234:// 下载进度
				// arg1 carries the percentage. For example, 42 moves the bar to 42 and sets the
				// text to "42%".
				int current = msg.arg1;
				downDialog.setProgress(current);
				downDialog.setMessage(current + "%");
				break;
			case 3331://没有存储卡
				new SimpleMessageDialog(context, "没有存储卡").show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
}
