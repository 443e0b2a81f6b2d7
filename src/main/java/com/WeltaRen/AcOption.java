/*
 * Lets the user change their login password. OnSave first runs CheckInput, which checks the three
 * fields against each other and against StreamData.Password. It then starts a worker thread that
 * calls ChangeLoginInfo to send the user name and new password to SERVER. Only when the server
 * answers with exactly "1" does SaveLoginInfotoXml update StreamData and rewrite the config XML
 * file. Results are shown through toast(), which posts to the UI thread, and both the left button
 * and the back key return to AcMainCategory.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.LanveZo.R;
import com.widget.IphoneClearEditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AcOption extends Activity {
	/** Setting "password.server" (host[:port]) points the password change at another server. */
	static final String SERVER = System.getProperty("password.server", "203.0.113.18");
	private Button btnLeftOption;
	private Button btnSave;
	private IphoneClearEditText txtOldPassword;
	private IphoneClearEditText txtNewPassword;
	private IphoneClearEditText txtConfirmPassword;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws once content has
		// been added to the window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_option);
		InitView();
	}
	public void InitView()
	{
		btnLeftOption=(Button)findViewById(R.id.btnLeftOption);
		btnLeftOption.setOnClickListener(new OnLeft());
		btnSave=(Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnSave());
		txtOldPassword=(IphoneClearEditText)findViewById(R.id.txtOldPassword);
		txtNewPassword=(IphoneClearEditText)findViewById(R.id.txtNewPassword);
		txtConfirmPassword=(IphoneClearEditText)findViewById(R.id.txtConfirm);
		// All three fields start empty each time the screen is created.
		txtOldPassword.setText("");
		txtNewPassword.setText("");
		txtConfirmPassword.setText("");
	}
	class OnLeft implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(AcOption.this,AcMainCategory.class);
			startActivity(intent);
			// Finishing keeps this screen off the back stack, so AcMainCategory is what remains.
			finish(); 
		}
		
	}
	class OnSave implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			if(CheckInput())
			{
				// The new password is read on the UI thread and captured as a final copy, so the
				// worker thread never touches the views.
				final String password=txtNewPassword.getText().toString().trim();
				// The request goes over the network, so it runs off the UI thread; toast shows its outcome there.
				new Thread()
				{
					public void run()
					{
						// ChangeLoginInfo shows its own failure toasts, so only the success path
						// needs handling here; saving comes after the server accepts, so local
						// data never gets ahead of the server.
						if(ChangeLoginInfo(StreamData.UserName,password))
						{
							SaveLoginInfotoXml(StreamData.ServerAddress.trim(),StreamData.UserName,password);
							toast(R.string.modify_success);
						}
					}
				}.start();
			}
		}
		
	}
	private boolean CheckInput()
	{
		// Checks run in a fixed order and only the first failing one shows a toast. All
		// comparisons use trimmed text, so an old password typed as "abc " matches a stored "abc".
		boolean ret=false;
		String message="";
		if(txtOldPassword.getText().toString().trim().equals("")){
			message=this.getResources().getString(R.string.enter_old);
			Toast.makeText(AcOption.this, message, Toast.LENGTH_SHORT).show();
		}
		else if(txtNewPassword.getText().toString().trim().equals(""))
		{
			message=this.getResources().getString(R.string.enter_new);
			Toast.makeText(AcOption.this, message, Toast.LENGTH_SHORT).show();
		}else if(txtConfirmPassword.getText().toString().trim().equals(""))
		{
			message=this.getResources().getString(R.string.enter_confirm);
			Toast.makeText(AcOption.this, message, Toast.LENGTH_SHORT).show();
		}
		else if(!txtOldPassword.getText().toString().trim().equals(StreamData.Password.trim()))
		{
			message=this.getResources().getString(R.string.password_error);
			Toast.makeText(AcOption.this, message, Toast.LENGTH_SHORT).show();
		}
		else if(!txtConfirmPassword.getText().toString().trim().equals(txtNewPassword.getText().toString().trim()))
		{
			message=this.getResources().getString(R.string.different_password);
			Toast.makeText(AcOption.this, message, Toast.LENGTH_SHORT).show();
		}
		else
		{
			ret = true;
		}
		return ret;
	}
	@Override
	public boolean onSearchRequested() {
		
		// Returning false swallows the search key on this screen.
		return false;
	}
	private void SaveLoginInfotoXml(String server,String username,String password)
	{
		// In-memory credentials are updated first, and the XML below is built from these
		// StreamData values.
		StreamData.UserName=username;
		StreamData.Password=password;
		StreamData.STR_URL=StreamData.ServerAddress;
		// Attribute values go through htmlEncode so quotes or ampersands cannot break the XML. The
		// password attribute holds the password only when isRemenber is set and is empty
		// otherwise, while remember is always written as "false".
		String xmlData="<root>\n"+"<Item server=\""+TextUtils.htmlEncode(StreamData.ServerAddress)+"\" username=\""+TextUtils.htmlEncode(StreamData.UserName)+"\" password=\""+TextUtils.htmlEncode(StreamData.isRemenber?StreamData.Password:"")+"\" domain=\""+TextUtils.htmlEncode(StreamData.Domain)+"\" remember=\"false\"/>\n"+"</root>";
		try
		{
			File file=new File(StreamData.ConfigXmlname);
			// Deleting and recreating the file matters because RandomAccessFile in "rw" mode
			// writes over existing bytes in place. A shorter new document would otherwise leave
			// the tail of the old one behind.
			if(file.exists())
				file.delete();
			file.createNewFile();
			RandomAccessFile rafile=new RandomAccessFile(file,"rw");
			rafile.write(xmlData.getBytes(), 0, xmlData.getBytes().length);
			rafile.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private boolean ChangeLoginInfo(String username,String password)
	{
		// Returns true only when the response is HTTP 200 and the body is exactly "1". Every other
		// outcome shows a different toast and returns false; it runs on the worker thread, hence
		// toast().
		boolean ret=false;
		HttpURLConnection conn=null;
		InputStream is = null;
		byte[] buffer = new byte[1024];
		int len;
		try
		{
			// 参数需编码，避免特殊字符破坏请求
			String urlString="http://"+SERVER+"/ModifyPassword.aspx?user="+URLEncoder.encode(String.valueOf(username),"UTF-8")+"&password="+URLEncoder.encode(String.valueOf(password),"UTF-8");
			URL url;
			try
			{
				url = new URL(urlString);
			}catch(Exception e1)
			{
				throw e1;
			}
			conn = (HttpURLConnection)url.openConnection();
			// With 3-second connect and read timeouts, an unreachable server ends in the catch
			// block with the modify_connect_fail toast.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.connect();
			int status = conn.getResponseCode();
			System.out.println("服务器代码："+status);
			if(status == HttpURLConnection.HTTP_OK)
			{
				is = conn.getInputStream();
				// Reads 1024-byte chunks and appends them until read returns -1.
				len=is.read(buffer);
				String value="";
				while(len!=-1)
				{
					value+=new String(buffer,0,len,"UTF-8");
					len=is.read(buffer);
				}
				System.out.println(value);
				// The match is exact, so a body of "1\n" or " 1" counts as a server failure.
				if(value.equals("1"))
				{
					System.out.println("修改密码成功");
					ret = true;
				}
				else
				{
					toast(R.string.server_fail);
					System.out.println("服务器的错误信息："+value);
				}
			}
			else
			{
				toast(R.string.connect_fail);
			}
		}catch(Exception e)
		{
			System.out.println("出错："+e.getMessage());
			toast(R.string.modify_connect_fail);
		}
		finally
		{
			try
			{
				// The connection and stream are released whether the request succeeded or threw.
				if(conn!=null)
					conn.disconnect();
				if(is!=null)
					is.close();
			}catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * The worker thread has no Looper for showing a Toast, so the string resource id is posted to
	 * the UI thread.
	 */
	private void toast(final int id)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(AcOption.this, id, Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean ret=false;
		// The back key does the same as the left button and returns true to consume the event.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(AcOption.this,AcMainCategory.class);
			startActivity(intent);
			finish();
			ret=true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
