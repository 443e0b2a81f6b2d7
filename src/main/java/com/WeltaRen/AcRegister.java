/*
 * Creates an account from a form. When the save button is clicked, onClick copies the inputs into
 * string fields, checks them, and starts RegisterThread. RegisterThread shows a progress dialog,
 * then on a background thread it builds login parameters, picks a device identifier, and registers
 * through the shared StreamData.playerclient, which it releases afterwards. onPostExecute then
 * either shows a success toast and closes the screen, or uses the error code kept in erro to
 * report an existing user name or a connection failure.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.LanveZo.R;
import com.Player.Source.TLoginParam;

public class AcRegister extends Activity implements View.OnFocusChangeListener,
		View.OnClickListener {
	public EditText userName;
	public EditText password;
	public EditText alias;
	public EditText phone;
	public EditText email;
	public EditText confirm;
	public Button back;
	public Button sure;
	/**
	 * These hold the form values as they were at the last save click. RegisterThread reads these
	 * strings from its background thread, not the EditTexts.
	 */
	public String name;
	public String pass;
	public String ali;
	public String pho;
	public String ema;
	public String con;
	public ProgressDialog pd;
	/**
	 * The player client's error code, set only when registration returns zero or less.
	 * onPostExecute compares it with the user-exists code to choose the failure message.
	 */
	public int erro=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acregister);
		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		confirm = (EditText) findViewById(R.id.password_confirm);

		back = (Button) findViewById(R.id.btnBack);
		sure = (Button) findViewById(R.id.btnSave);
		alias = (EditText)findViewById(R.id.alias);
		phone = (EditText)findViewById(R.id.phone);
		email = (EditText)findViewById(R.id.email);

		userName.setOnFocusChangeListener(this);
		password.setOnFocusChangeListener(this);
		alias.setOnFocusChangeListener(this);
		phone.setOnFocusChangeListener(this);
		email.setOnFocusChangeListener(this);
		confirm.setOnFocusChangeListener(this);
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		
		
		super.onResume();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen and returns true, so the default key handling does not
		// run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * Registers a new account on the server.
	 * 
	 */

	public class RegisterThread extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			// A positive return from RegisterAccountByNoActive counts as success. Zero or a
			// negative value goes to the error branch.
			if (result > 0) {
				Show.toast(AcRegister.this, R.string.register_success);
				AcRegister.this.finish();
			}
			else {
				if (erro==LoginStateCode.NPC_D_MPI_MON_ERROR_USER_EXIST){
					Show.toast(AcRegister.this, R.string.user_name_already_exists);
				}else {
					Show.toast(AcRegister.this, R.string.connectserverfail);
				}
				
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is built the first time a task runs and is reused by later tasks.
			if (pd == null) {
				pd = new ProgressDialog(AcRegister.this);
				pd.setMessage(getResources().getString(
						R.string.user_registting));
			}
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String server = StreamData.ServerAddress;
			// The completed address is saved back to StreamData so that later readers get
			// host:port. For example, a bare host becomes host:8300 and then splits into that host
			// and port 8300.
			if (!server.contains(":")) {
				server = server + ":" + 8300;
				StreamData.ServerAddress = server;
			}
			String[] hostAndPort = server.split(":");
			String address = hostAndPort[0];
			int port = Integer.parseInt(hostAndPort[1]);

			TLoginParam tmpLoginParam = new TLoginParam();
			tmpLoginParam.iClientType = AcLogin.NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE;
			tmpLoginParam.sDevModel = "Android";
			tmpLoginParam.sDevVersion = "v1.0.1";
			tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
			tmpLoginParam.sClientOwner = "umeye";

			if (Utility.isZh(AcRegister.this)) {
				tmpLoginParam.sClientLanguage = "SimpChinese";
			} else {
				tmpLoginParam.sClientLanguage = "English";
			}

			// The identifier is chosen in order. With no SIM, ANDROID_ID is used. Otherwise it
			// tries the subscriber ID, then the device ID, then ANDROID_ID. The fixed fallback
			// string is used only when the no-SIM path or the subscriber-ID-empty path still ends
			// up empty.
			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (TelephonyManager.SIM_STATE_ABSENT == mTelephonyMgr
					.getSimState()) {
				Log.w("imsi", "secureId:" + imsi);
				if (TextUtils.isEmpty(imsi)) {
					imsi = "000000000000";
				}
			} else {
				imsi = mTelephonyMgr.getSubscriberId();
				Log.w("imsi", "SubscriberId:" + imsi);
				if (TextUtils.isEmpty(imsi)) {
					imsi = mTelephonyMgr.getDeviceId();
					Log.w("imsi", "DeviceId:" + imsi);
					if (TextUtils.isEmpty(imsi)) {
						imsi = Settings.Secure.getString(
								getContentResolver(),
								Settings.Secure.ANDROID_ID);
					}
					Log.w("imsi", "secureId:" + imsi);
					if (TextUtils.isEmpty(imsi)) {
						imsi = "000000000000";
					}
				}
			}
			
			// The shared client is set up with the server, the entered credentials and the chosen
			// identifier before registration. The same identifier is passed again to the register
			// call.
			StreamData.playerclient.InitParam(address, port, name, pass,
					imsi, tmpLoginParam);
			StreamData.playerclient.SetSaveMode(0);
			
			int registerRet = StreamData.playerclient.RegisterAccountByNoActive(
					imsi, AcLogin.NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE, name,
					pass, ema, ali, pho);
			if (registerRet <= 0) {
				// The error code is fetched only on failure, and before RealseClient. The client
				// is released on both the success and failure paths.
				erro=StreamData.playerclient.GetLastErrorEx();
				Log.e("registerRet", "registerRet : " + erro+"，错误码："+erro);
			}
			StreamData.playerclient.RealseClient();
			return registerRet;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			AcRegister.this.finish();
			break;
		case R.id.btnSave:
			// Every field is read again on each click, so a task started by this click sends
			// exactly what was typed.
			name = userName.getText().toString();
			pass = password.getText().toString();
			ali = alias.getText().toString();
			pho = phone.getText().toString();
			ema = email.getText().toString();
			con = confirm.getText().toString();
			
			// For any CustomName other than the three listed, an empty email stops here. The break
			// exits the whole switch, so no other check runs and no task starts.
			if (!"qmeye_custom".equals(StreamData.CustomName) && !"cawdview_custom".equals(StreamData.CustomName)
					&& !"rover8000emobile_custom".equals(StreamData.CustomName)){
				if ("".equals(ema)){
					Show.toast(this, R.string.input_not_empty);
					break;
				}
			}
			// The checks run in order and only the first failure is reported: an empty name,
			// password or confirmation; a password shorter than 6 characters (five characters puts
			// an error on the password field and focuses it); a confirmation that differs from the
			// password.
			if ("".equals(name)
					|| "".equals(pass) 
					|| "".equals(con) ) {
				Show.toast(this, R.string.input_not_empty);
			} else if (pass.length() < 6) {
				password.setError(getResources().getString(
						R.string.error_invalid_password));
				password.requestFocus();
			} else if (!con.equals(pass)) {
				confirm.setError(getResources().getString(
						R.string.pass_not_match));
				confirm.requestFocus();
			} else {
				// The three listed custom names skip the email format check, so they can register
				// with an empty email. Every other name needs an email that contains "@".
				if("qmeye_custom".equals(StreamData.CustomName) || "cawdview_custom".equals(StreamData.CustomName)
						|| "rover8000emobile_custom".equals(StreamData.CustomName)){
					new RegisterThread().execute();
				} else {
					if (!ema.contains("@")) {
						email.setError(getString(R.string.error_invalid_email));
						email.requestFocus();
					} else {
						new RegisterThread().execute();
					}	
				}				
			}
			break;
		}

	}

}
