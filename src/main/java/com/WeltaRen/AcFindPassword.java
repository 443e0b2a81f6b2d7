/*
 * Helps a user recover an account from a user name, prefilled from the "name" extra. One button
 * looks up the e-mail registered for the name, and the other asks the server to send a
 * reset-password mail. Each validates the field, shows a progress dialog and runs the network call
 * on a worker thread. Both threads report to one main-thread handler, which dismisses the dialog
 * and shows either a result dialog that closes the screen or a failure toast. Only the look-up
 * creates StreamData.playerclient when it is absent.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

public class AcFindPassword extends Activity implements View.OnClickListener
{

	private EditText usertxt;
	/**
	 * A new dialog is created before each worker starts and is dismissed by the handler, so it is
	 * set whenever a message arrives.
	 */
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		Intent it = getIntent();
		String name = it.getStringExtra("name");
		usertxt = (EditText) findViewById(R.id.find_pass_input);
		usertxt.setText(name);
		findViewById(R.id.btn_findpass).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btn_checekmail).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.btnBack:
			finish();
			break;

		case R.id.btn_checekmail:
			
			// The worker thread captures this value, so it queries the name as typed at the press
			// even if the field changes later.
			String usertxt_str = usertxt.getText().toString();
			username = usertxt_str;
			
			if(TextUtils.isEmpty(usertxt_str)){
				usertxt.setError(getString(R.string.input_not_empty));
				usertxt.requestFocus();
				return;
			}

			pd = new ProgressDialog(AcFindPassword.this);

			pd.setMessage(getString(R.string.check_email));

			pd.show();

			new Thread()
			{
				public void run()
				{
					// ServerAddress is "host:port", or "host" for port 8300 as at login. A non-numeric
					// port throws NumberFormatException on this worker thread.
					String[] hostAndPort = AcLogin.WithDefaultPort(StreamData.ServerAddress).split(":");
					String address = hostAndPort[0];
					int port = Integer.parseInt(hostAndPort[1]);
					String username = StreamData.UserName;
					String pwd = StreamData.Password;
					String id = Utility.GetIMSI(AcFindPassword.this);
					System.out.println(address + ":" + port + "  " + username);
					TLoginParam tmpLoginParam = new TLoginParam();

					tmpLoginParam.iClientType = AcLogin.NPC_D_MON_CLIENT_TYPE_PC;
					tmpLoginParam.sDevModel = "Android";
					tmpLoginParam.sDevVersion = "v1.0.1";

					// Reinitialising with the login's address, user and password points the client
					// at that server before the query; a new PlayerClient is made only when none
					// exists.
					if (StreamData.playerclient != null)
					{
						StreamData.playerclient.InitParam(address, port,
								username, pwd, id, tmpLoginParam);
					} else
					{
						StreamData.playerclient = new PlayerClient();
						StreamData.playerclient.InitParam(address, port,
								username, pwd, id, tmpLoginParam);
					}
					
					String ret = StreamData.playerclient.QueryRegEmail(usertxt_str);
					
					Message msg = new Message();
					// A non-empty string is the e-mail and goes out as what=1. Null or empty sends
					// the client's last error code as what and its message as obj.
					if (ret != null)
					{
						if (ret.length() > 0)
						{
							msg.what = 1;
							msg.obj = ret;
							handler.sendMessage(msg);
						} else
						{

							msg.what = StreamData.playerclient.GetLastErrorEx();
							msg.obj = StreamData.playerclient.GetLastError();

							handler.sendMessage(msg);
						}
					}else{
						msg.what = StreamData.playerclient.GetLastErrorEx();
						msg.obj = StreamData.playerclient.GetLastError();

						handler.sendMessage(msg);
					}
				}
			}.start();

			break;

		case R.id.btn_findpass:
			// Kept in a field because the handler formats the success dialog with it (both buttons set it).
			username= usertxt.getText().toString();
			if(TextUtils.isEmpty(username)){
				usertxt.setError(getString(R.string.input_not_empty));
				usertxt.requestFocus();
				return;
			}
			
			pd = new ProgressDialog(AcFindPassword.this);

			pd.setMessage(getString(R.string.check_email));

			pd.show();
			new Thread()
			{

				public void run()
				{
					// Unlike the look-up, this path never creates a client, so with none it fails
					// at once with code 2.
					if (StreamData.playerclient != null)
					{
						String[] hostAndPort = AcLogin.WithDefaultPort(StreamData.ServerAddress).split(":");
						String address = hostAndPort[0];
						int port = Integer.parseInt(hostAndPort[1]);
						// The language sent is SimpChinese when Utility.isZh is true and English
						// otherwise.
						String language = "English";
						if(Utility.isZh(AcFindPassword.this)){
							
							language="SimpChinese";
						}
						String imsi = StreamData.imsi;
						int ret = StreamData.playerclient.SendResetPasswordEmailEx(address, port,
										username, imsi, language);

						// Only a return of 0 counts as sent; any other value is reported as
						// failure.
						if (ret == 0)
						{
							
							handler.sendEmptyMessage(1);
						} else
						{
							handler.sendEmptyMessage(2);
						}
					} else
					{
						handler.sendEmptyMessage(2);
					}
				}
			}.start();
			
			break;
		}
	}
	/**
	 * The handler is created in a field initializer, so it is bound to the thread that builds the
	 * activity, and the workers' messages are handled there.
	 */
	public   Handler handler = new Handler(){
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what==1)
			{
				String password_email = getString(R.string.send_email);

				// The e-mail look-up sends its result (msg.obj) to show; the reset sends none.
				String format = msg.obj != null ? getString(R.string.user_email) + ":" + msg.obj
						: String.format(password_email, username);
				
				new AlertDialog.Builder(AcFindPassword.this)
				.setMessage(format)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AcFindPassword.this.finish();
					}
				})
				.show();
				// This runs after the dialog is shown on both success paths, including the e-mail
				// look-up.
				StreamData.playerclient.destroySendResetPWDHandle();
			}else {
				// Any what other than 1 is a failure; the error code is logged only when a client
				// exists.
				if (StreamData.playerclient != null)
				{
					Log.d("GetLastErrorEx", "GetLastErrorEx:"+StreamData.playerclient.GetLastErrorEx());
				}
				com.widget.Show.toast(AcFindPassword.this, R.string.find_pwd_failed);
			}
		};
	};
	String username=null;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back only closes this screen, which returns to whatever started it, and is reported as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			result = true;
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
