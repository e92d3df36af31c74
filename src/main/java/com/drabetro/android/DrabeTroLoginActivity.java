/*
 * Runs one screen that switches among login, registration and password-reset panels, validating
 * input on the main thread and sending requests on worker threads. onCreate binds the views, picks
 * the starting panel from the intent and attaches length limits. onClick either switches panels or
 * validates the fields and starts a thread. Each thread posts a message code to handler, which
 * updates the UI on the main thread. Login and register responses travel as the message object
 * into jsonObject, while the reset result passes through the apiBackDataStatus field, and a
 * successful login or registration stores the user and closes the activity.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.User;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.EditPasswordView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick dispatches on view id for every button
 * and link registered in onCreate.
 */
public class DrabeTroLoginActivity  extends DrabeTroAbscractActivity implements View.OnClickListener{
		private LinearLayout setting_login_layout,setting_register_layout;
		private TextView register_new_account,setting_register_agreeTv,setting_login_lostPassTv;
		private Button send_btn,cancel_btn;
		private EditText setting_register_name_et,setting_register_email_et,setting_login_name_et,setting_login_password_et;
		private EditPasswordView setting_register_password_et;
		private CheckBox agree_checkbox;
		/**
		 * Mirrors the agreement checkbox: it is read from the box in onCreate, kept in step by its
		 * listener, and checked last during registration validation.
		 */
		private boolean isAgreeChecked = true;
		private User user;
		private Activity activity;
		/**
		 * True only while the reset panel is shown, so cancel returns to login instead of
		 * finishing; only the lost-password link sets it to true.
		 */
		private boolean  isNotLoginPage = false ;
		private TextView title_tv ;
		private EditText setting_forget_email_et;
		private EditText setting_forget_name_et;
		private LinearLayout setting_forget_layout;
		/**
		 * Holds the reset result, written by the worker thread before it sends FORGETSUCCESS and
		 * then read by handler.
		 */
		private ApiBackDataStatus apiBackDataStatus;

		/**
		 * Message codes for handler; they are only compared for equality, so any distinct values
		 * work.
		 */
		private static final int LOGINSUCCESS = 0;
		private static final int FORGETSUCCESS = 1;
		private static final int REGISTERSUCCESS = 2;
		private static final int REQUESTFAILUR = 4;

/**
 * The returned layout must contain every view id that onCreate looks up, since each lookup result
 * is used at once.
 */
@Override
    protected int getLayoutId() {
        return R.layout.activity_login_register;
    }
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
		     // Registered here and removed in onDestroy, so the two calls stay paired over the
		     // activity's life.
		     CloseMe.add(this);
			 activity = this;
			 
		     cancel_btn = (Button) findViewById(R.id.cancel_btn);
		     send_btn = (Button) findViewById(R.id.send_btn);
		     title_tv = (TextView) findViewById(R.id.title_tv);
		     
		     cancel_btn.setOnClickListener(this);
		     send_btn.setOnClickListener(this);
		     send_btn.setVisibility(View.GONE);
		     
		     
		     setting_register_layout = (LinearLayout) findViewById(R.id.setting_register_layout);
		     setting_register_email_et = (EditText) findViewById(R.id.setting_register_email_et);
		     setting_register_name_et = (EditText) findViewById(R.id.setting_register_name_et);
		     // Names in all three panels are capped at NAME_LENGTH; the register password field
		     // gets no watcher.
		     setting_register_name_et.addTextChangedListener(new MyTextWatcher(NAME_LENGTH)); 
		     setting_register_password_et = (EditPasswordView) findViewById(R.id.setting_register_password_et);
		     setting_register_agreeTv = (TextView) findViewById(R.id.setting_register_agreeTv);
		     setting_register_agreeTv.setOnClickListener(this); 
		     Button setting_register_btn = (Button) findViewById(R.id.setting_register_btn);
		     setting_register_btn.setOnClickListener(this);
		     
		     agree_checkbox = (CheckBox) findViewById(R.id.agree_checkbox);
		     isAgreeChecked = agree_checkbox.isChecked();
		     agree_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							isAgreeChecked = true;
						}else{
							isAgreeChecked = false;
						}
					}
				});
		     
		     
		     
		     setting_login_layout = (LinearLayout) findViewById(R.id.setting_login_layout);
		     setting_login_name_et = (EditText) findViewById(R.id.setting_login_name_et);
		     setting_login_name_et.addTextChangedListener(new MyTextWatcher(NAME_LENGTH));
		     setting_login_password_et = (EditText) findViewById(R.id.setting_login_password_et);
		     setting_login_password_et.addTextChangedListener(new MyTextWatcher(PASSWORD_LENGTH));
		     register_new_account = (TextView) findViewById(R.id.register_new_account);
		     
		     setting_login_lostPassTv = (TextView) findViewById(R.id.setting_login_lostPassTv);
		     setting_login_lostPassTv.setOnClickListener(this);
		     register_new_account.setOnClickListener(this);
		     Button setting_login_btn = (Button) findViewById(R.id.setting_login_btn);
		     setting_login_btn.setOnClickListener(this);
		     
		     setting_forget_layout = (LinearLayout) findViewById(R.id.setting_forget_layout);
		     setting_forget_name_et = (EditText) findViewById(R.id.setting_forget_name_et);
		     setting_forget_name_et.addTextChangedListener(new MyTextWatcher(NAME_LENGTH));
		     setting_forget_email_et = (EditText) findViewById(R.id.setting_forget_email_et);
		     Button  setting_forget_up_btn  = (Button) findViewById(R.id.setting_forget_up_btn);
		     setting_forget_up_btn.setOnClickListener(this);
		     
		     
		     Intent intent = getIntent();
		     // A value of 0 opens the login panel and 1 opens the register panel; the default 2,
		     // or any other value, leaves the panels and title as the layout declares them.
		     int page = intent.getIntExtra("isRegistActivity", 2);
		     if(page==0){
		        setting_login_name_et.requestFocus();	 
		        isNotLoginPage = false;
		        setting_forget_layout.setVisibility(View.GONE);
		 	    setting_register_layout.setVisibility(View.GONE);
		 		setting_login_layout.setVisibility(View.VISIBLE);
		 		title_tv.setText(getString(R.string.userLogin));
		     }else if(page==1){
		    	 isNotLoginPage = false;
		    	 setting_register_name_et.requestFocus();
		    	 setting_forget_layout.setVisibility(View.GONE);
			     setting_login_layout.setVisibility(View.GONE);
			     setting_register_layout.setVisibility(View.VISIBLE);
			     title_tv.setText(getString(R.string.userRegister)); 
		     }
		     
		     // Forces the soft keyboard open so the focused field can be typed into at once.
		     InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		     m.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); 
		}
		
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_btn:  
				// Every view in this window shares one window token, so the login field's token
				// hides the keyboard whichever panel is showing.
				InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(setting_login_name_et.getWindowToken(), 0);
				if(isNotLoginPage){
					isNotLoginPage = false;
					setting_register_layout.setVisibility(View.GONE);
					setting_forget_layout.setVisibility(View.GONE);  
					setting_login_layout.setVisibility(View.VISIBLE);
					title_tv.setText(getString(R.string.userLogin));
				}else{
					activity.finish();
				}
				break;
			case R.id.setting_register_agreeTv:
				// Starts DrabeTroAboutUs on top of this screen, so the registration fields keep
				// their input when the user returns.
				Intent intent  = new Intent();
				intent.putExtra("aboutType", 1);
				intent.setClass(activity, DrabeTroAboutUs.class);
				activity.startActivity(intent);
				break;
			case R.id.setting_register_btn:
				final	String register_name = setting_register_name_et.getText().toString();
				
				final	String register_email = setting_register_email_et.getText().toString();
				final	String register_password = setting_register_password_et.getText().toString();
				// The checks run in a fixed order and stop at the first failure, which shows a
				// toast and focuses that field; for example, a five-character password passes the
				// empty check but fails at length<6 before checkPassword runs.
				if(Tool.isStringDataNull(register_name)){
					setting_register_name_et.requestFocus();
					Tool.ShowToast(activity, activity.getString(R.string.userNameNotNull));
				}else if(Tool.isStringDataNull(register_email)){
					Tool.ShowToast(activity, activity.getString(R.string.userEmailNotNull));
					setting_register_email_et.requestFocus();
				}else if(!Tool.checkEmail(register_email)){
					Tool.ShowToast(activity, activity.getString(R.string.userEmailNotIllegal));
					setting_register_email_et.requestFocus();
				}else if (Tool.isStringDataNull(register_password)) {
					Tool.ShowToast(activity, activity.getString(R.string.userPassWordNotNull));
					setting_register_password_et.requestFocus();
				}else if (register_password.length()<6) {
					Tool.ShowToast(activity, activity.getString(R.string.userPassWordNotLowsix));
					setting_register_password_et.requestFocus();
				}else if (!Tool.checkPassword(register_password)) {
					Tool.ShowToast(activity, activity.getString(R.string.userPassWordNotIllegal));
					setting_register_password_et.requestFocus();
				}else if (!isAgreeChecked) {
					Tool.ShowToast(activity, activity.getString(R.string.toAgreeDisclaimer));
					agree_checkbox.requestFocus();
				}else {
					// The request runs off the main thread using the final strings read at tap
					// time. With no connection, or a failed request, REQUESTFAILUR is posted.
					new Thread(){
						public void run() {
							if(Tool.isInternet(activity)){
								try {
									// The response goes with its own message, so the handler
									// reads this one.
									handler.obtainMessage(REGISTERSUCCESS, DrabeTro.getApi()
											.requestToRegister(register_name, register_email, register_password)).sendToTarget();
								} catch (ApiException e) {
									Tool.SendMessage(handler, REQUESTFAILUR);
								}
							}else{
								Tool.SendMessage(handler, REQUESTFAILUR);
							}
							
						};
					}.start();
				}
				break;
			case R.id.setting_login_btn:// 登录
				final String loginName = setting_login_name_et.getText().toString();
				final String loginPassword = setting_login_password_et.getText().toString(); 
				if(Tool.isStringDataNull(loginName)){
					setting_login_name_et.requestFocus();
					Tool.ShowToast(activity, activity.getString(R.string.userNameNotNull));
				}else if (Tool.isStringDataNull(loginPassword)) {
					setting_login_password_et.requestFocus();
					Tool.ShowToast(activity, activity.getString(R.string.userPassWordNotNull));
				}else {
					// Follows the same pattern as registration: it uses the values captured before
					// the thread starts and posts LOGINSUCCESS with the response, or REQUESTFAILUR
					// when there is no connection or an ApiException is thrown.
					new Thread(){
						public void run() {
							if(Tool.isInternet(activity)){
								try {
									handler.obtainMessage(LOGINSUCCESS, DrabeTro.getApi()
											.requestToLogin(loginName, loginPassword)).sendToTarget();

								} catch (ApiException e) {
									Tool.SendMessage(handler, REQUESTFAILUR);
								}
							}else{
								Tool.SendMessage(handler, REQUESTFAILUR);
							}
							
						};
					}.start();
				}
				break;
			// isNotLoginPage is not changed here, so cancel afterwards behaves as it did before
			// this tap.
			case R.id.register_new_account:
				setting_forget_layout.setVisibility(View.GONE);  
				setting_login_layout.setVisibility(View.GONE);
				setting_register_layout.setVisibility(View.VISIBLE);
				title_tv.setText(getString(R.string.userRegister)); 
				break;
			case R.id.setting_login_lostPassTv:
				isNotLoginPage = true;
				setting_forget_layout.setVisibility(View.VISIBLE);  
				setting_login_layout.setVisibility(View.GONE);
				setting_register_layout.setVisibility(View.GONE);
				title_tv.setText(getString(R.string.restPassword)); 
				break;
			case R.id.setting_forget_up_btn:
				final	String setting_forget_name = setting_forget_name_et.getText().toString();
				final	String setting_forget_email = setting_forget_email_et.getText().toString();
				if(Tool.isStringDataNull(setting_forget_name)){
					setting_forget_name_et.requestFocus();
					Tool.ShowToast(activity, activity.getString(R.string.userNameNotNull));
				}else if(Tool.isStringDataNull(setting_forget_email)){
					setting_forget_email_et.requestFocus();
					Tool.ShowToast(activity, activity.getString(R.string.userEmailNotNull));
				}else if(!Tool.checkEmail(setting_forget_email)){
					setting_forget_email_et.requestFocus();
					Tool.ShowToast(activity, activity.getString(R.string.userEmailNotIllegal));
				}else {
					// Unlike login and register, this thread makes no Tool.isInternet check and
					// goes straight to the request.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								apiBackDataStatus =com. drabetro.android.DrabeTro.getApi().requestToChangePassword(setting_forget_name, setting_forget_email);
								// The result travels through the apiBackDataStatus field rather
								// than the message, so it must be assigned before this send.
								Tool.SendMessage(handler, FORGETSUCCESS);
							} catch (ApiException e) {
								Tool.SendMessage(handler, REQUESTFAILUR);
							}
						}
					}).start();
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Created with the no-argument constructor while the activity is constructed, so
		 * handleMessage runs on the main looper, where views may be touched.
		 */
		private Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REQUESTFAILUR:
					Tool.ShowToast(activity, activity.getString(R.string.net_isnot_response));
					break;
				case REGISTERSUCCESS:
					jsonObject = (JSONObject) msg.obj;
					try {
						// The state flag decides success: when true, data holds a JSON string that
						// is parsed again into a User; when false, the server's message text is
						// shown.
						Boolean isRightData =jsonObject.getBoolean("state");
						if(isRightData){
								user = new User(new JSONObject(jsonObject.getString("data")));
								 // Only a non-null user is stored and closes the screen; otherwise
								 // nothing is shown and the panel stays open.
								 if(!Tool.isObjectDataNull(user)){
									 Tool.storeUserInfo(activity, user);
									 Tool.ShowToast(activity, activity.getString(R.string.RegisterSuccess));
									 InputMethodManager imm = (InputMethodManager) getSystemService(
												INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(setting_login_name_et.getWindowToken(), 0);
									activity.finish();
								}
						}else {
							Tool.ShowToast(activity, jsonObject.getString("message"));
						}  
					} catch (JSONException e) {
						// A missing or mistyped key and a User rejecting the data both end in the
						// same wrong-data toast.
						Tool.ShowToast(activity, activity.getString(R.string.wrong_data_type));
					}catch (DataInvalidException e) {
						Tool.ShowToast(activity, activity.getString(R.string.wrong_data_type));
					}
					break;
				case FORGETSUCCESS:
					// A null result shows nothing; otherwise the server message is shown whether
					// or not the reset succeeded, and success also returns to the login panel.
					if(!Tool.isObjectDataNull(apiBackDataStatus)){
						if(apiBackDataStatus.isStatus()){
								isNotLoginPage = false;
								setting_register_layout.setVisibility(View.GONE);
								setting_forget_layout.setVisibility(View.GONE);  
								setting_login_layout.setVisibility(View.VISIBLE);
								title_tv.setText(getString(R.string.userLogin));
						}
						Tool.ShowToast(activity, apiBackDataStatus.getMessage());
			     	}
					break;
				case LOGINSUCCESS:
					// Handled exactly like REGISTERSUCCESS, differing only in the success toast.
					jsonObject = (JSONObject) msg.obj;
					try {
						Boolean isRightData =jsonObject.getBoolean("state");
						if(isRightData){
							    
								user = new User(new JSONObject(jsonObject.getString("data")));
								if(!Tool.isObjectDataNull(user)){
									Tool.storeUserInfo(activity, user);
									Tool.ShowToast(activity, activity.getString(R.string.LoginSuccess));
									InputMethodManager imm = (InputMethodManager) getSystemService(
											INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(setting_login_name_et.getWindowToken(), 0);
									activity.finish();
								}
						}else {
							Tool.ShowToast(activity, jsonObject.getString("message"));
						}  
					} catch (JSONException e) {
						Tool.ShowToast(activity, activity.getString(R.string.wrong_data_type));
					}catch (DataInvalidException e) {
						Tool.ShowToast(activity, activity.getString(R.string.wrong_data_type));
					}
					break;
				default:
					break;
				}
			};
		};
		
	/**
	 * The login or register response being handled. Each thread sends its own response with its
	 * message, and the handler sets it here on the main thread.
	 */
	JSONObject jsonObject = null;

    
    @Override
    public void onPause() {
    	super.onPause();
    	// Paired with MobclickAgent.onResume so the analytics library can time how long the screen
    	// is in front.
    	MobclickAgent.onPause(this); //统计时长
    	
    };


	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		// Only a request for collection as the screen goes away; the runtime may ignore it.
		System.gc(); 
		super.onDestroy();
	}
	/**
	 * These limits are instance fields set at construction, so they already hold these values when
	 * onCreate passes them to MyTextWatcher.
	 */
	private int NAME_LENGTH = 15;
	private int PASSWORD_LENGTH = 20; 
	// Drops the last typed character once the text grows beyond maxLength
	class MyTextWatcher implements TextWatcher{ 
		 int maxLength;
		     public MyTextWatcher(int maxLength){ 
		             this.maxLength=maxLength; 
		     } 

		         @Override 
		         public void onTextChanged(CharSequence s, int start, int before, int count) { 
		 
		         }

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Removes the final character of the whole text, not necessarily the one just
					// typed, whenever the length exceeds maxLength.
					if(s.length()>0){
						int pos = s.length()-1;
						if(s.length()>maxLength){
							// Deleting inside afterTextChanged calls it again, so a paste that
							// leaves 18 characters with maxLength 15 is trimmed one character per
							// call (18, 17, 16) and stops at 15, showing three toasts.
							s.delete(pos, pos+1);
							Toast.makeText(activity, maxLength+"个字符以内有效", Toast.LENGTH_SHORT).show();
						}
					}
				}

				

		 
		} 
}
