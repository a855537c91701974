/*
 * Builds a non-cancelable alert dialog from an inflated layout with an accept button and a cancel
 * button. A countdown timer keeps the accept button unclickable and shows the remaining seconds on
 * it, then re-enables it. Callers construct the dialog, call setAcceptListener to attach the
 * accept action and start the countdown, and then call show2. The cancel button is wired in the
 * constructor; it shows a toast and closes the dialog.
 */
package com.zentadex.xmgjj.ribbon;

import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;

public class CommitmentDialog {

	private Context context;
	private AlertDialog.Builder dialogBuilder;
	private Button acceptButton,cancelButton;
	/**
	 * The countdown length in seconds is one more than ApiParams.pageCount. It is read once, when
	 * the class loads, and every instance shares it.
	 */
	private static int countdownSeconds = ApiParams.pageCount+1;
	private AcceptCountDownTimer countDownTimer;
	private AlertDialog dialog;
	
	public CommitmentDialog(Context context) {
		super();
		this.context = context;
		initDialog();
	}
	private void initDialog(){
		
		// The timer is created here but does not run yet; it starts only when setAcceptListener is
		// called.
		countDownTimer = new AcceptCountDownTimer(countdownSeconds*1000, 1000); 
		dialogBuilder = new AlertDialog.Builder(context);
		dialog = dialogBuilder.create();
		// Back presses and outside touches cannot close the dialog, so only the two buttons or
		// dismiss() can.
		dialog.setCancelable(false);
		View chengView = LayoutInflater.from(context).inflate(R.layout.cheng_nuo_shu, null);
		acceptButton = (Button)chengView.findViewById(R.id.cheng_sure_btn);
		cancelButton = (Button)chengView.findViewById(R.id.cheng_cancel_btn);
		dialog.setView(chengView);
		setCancelListener();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}

	
	/**
	 * This starts the countdown as well as attaching the listener. Calling it more than once
	 * restarts the same timer.
	 */
	public void setAcceptListener(View.OnClickListener clickListener){
		countDownTimer.start();
		acceptButton.setOnClickListener(clickListener);
	}
	
	 public void show2() {
			dialog.show();
	}

	
	public void setCancelListener(){
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "您选择了取消", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				
			}
		});
		
		
	}

	public class AcceptCountDownTimer extends CountDownTimer {  
        public AcceptCountDownTimer(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
  
        @Override  
        public void onFinish() {  
            // When the timer finishes, the plain label comes back and the button accepts clicks
            // again.
            acceptButton.setText("接受");  
            acceptButton.setClickable(true);  
        }  
  
		@Override
		public void onTick(long millisUntilFinished) {
			acceptButton.setClickable(false);
			// Integer division floors the seconds, so 4999 ms left shows (4).
			acceptButton.setText("接受"+"("+millisUntilFinished/1000+")");
		}  
    }
	
	
}
