/*
 * Lets a logged-in user change the password and then forces a fresh login. Save checks the typed
 * old password against StreamData.Password, validates the new one and calls the shared player
 * client. On success it updates every stored copy of the password, persists it, stops the push
 * service and opens AcLogin. The back button and the back key both return to AcMainCategory.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.LanveZo.R;

public class AcChangPassword extends Activity implements View.OnClickListener, View.OnFocusChangeListener
{
	private Button btnBack;
	private Button btnEdit;
	private EditText oldPass;
	private EditText newPass;
	private EditText againPass;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_change_password);
		btnBack = (Button) findViewById(R.id.btnBack);
		oldPass = (EditText) findViewById(R.id.old_password);
		newPass = (EditText) findViewById(R.id.new_password);
		againPass = (EditText) findViewById(R.id.again_password);
		btnBack.setOnClickListener(this);
		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);
		btnEdit=(Button)findViewById(R.id.btnSave);
		btnEdit.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			Intent intent = new Intent(this, AcMainCategory.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnSave:
			// The old password must match the password held since login exactly, with no trimming.
			if(oldPass.getText().toString().equals(StreamData.Password)){
				if (!TextUtils.isEmpty(newPass.getText().toString())) {
					//新密码输入不允许出现空内容
					String pass =newPass.getText().toString().trim();
					// The raw text already passed the check above, so this second check rejects
					// input made only of spaces; for example "   " trims to empty and shows
					// password_error.
					if (!TextUtils.isEmpty(pass)) {
						//验证密码，两次输入的密码相同才可以修改
						if (newPass.getText().toString().equals(againPass.getText().toString())) {
							// The server is given the stored password as the old one. A result
							// above zero counts as success; zero or below shows server_fail.
							int result = StreamData.playerclient.ModifyUserPwd(
									StreamData.UserName, StreamData.Password,againPass.getText().toString());
							if (result > 0)
							{
								Toast.makeText(
										AcChangPassword.this,
										getResources()
												.getString(R.string.modify_success),
										Toast.LENGTH_SHORT).show();
								// The client is released, and the new password is written to
								// userInfo and StreamData before writeToXML, so the saved login
								// data and the next login both use it.
								StreamData.playerclient.RealseClient();
								StreamData.userInfo.setPassword(againPass.getText().toString());
								StreamData.Password = againPass.getText().toString();
								AcLogin.writeToXML();
								startActivity(new Intent(this,AcLogin.class));
								stopService(new Intent(this,PushService.class));
								finish();
							} else
							{
								Toast.makeText(
										AcChangPassword.this,
										getResources()
												.getString(R.string.server_fail),
										Toast.LENGTH_SHORT).show();
							}	
						}
						else {
							Toast.makeText(AcChangPassword.this, getResources().getString(R.string.different_password), Toast.LENGTH_SHORT).show();
						}						
					}else {
						Show.toast(this, R.string.password_error);
					}
				
				}else {
					Show.toast(this, R.string.password_error);
				}
			}else {
				Toast.makeText(AcChangPassword.this, getResources().getString(R.string.password_error), Toast.LENGTH_SHORT).show();
			}
			break;

		default:

			break;
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Only the back key is consumed; every other key returns false without reaching the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(this, AcMainCategory.class);
			startActivity(intent);
			finish();
			result = true;
		}
		return result;

	}
}
