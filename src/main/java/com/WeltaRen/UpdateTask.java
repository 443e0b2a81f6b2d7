/*
 * Runs an app update as an AsyncTask. onPreExecute shows a horizontal progress dialog.
 * doInBackground optionally checks for an update, then streams the APK from a URL into a fixed
 * file on external storage, and onPostExecute acts on the returned status code. Stages and byte
 * counts travel through publishProgress, with the negative status code in values[0] and any number
 * in values[1]. Cancelling the dialog sets a flag that the download loop polls; the task then
 * stops and deletes the partial file.
 */
package com.WeltaRen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.LanveZo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateTask extends AsyncTask<String, Integer, Integer>{
	private Context context;
	private ProgressDialog dlg;
	private String remoteUrl;
	/**
	 * Set on the UI thread by the dialog's cancel listener and checked by the download loop before
	 * each write.
	 */
	private boolean isCancel = false;
	
	public UpdateTask(Context c, String remoteUrl){
		context = c;
		this.remoteUrl = remoteUrl;
	}
	

	/**
	 * These negative codes serve both as progress markers in values[0] and as results of
	 * doInBackground.
	 */
	private final int CHECK_UPDATE = -1;
	private final int UPDATE_FAILE = -2;
	private final int UPDATE_SUCCESS = -3;
	private final int NO_NEED_UPDATE = -4;
	private final int CREATE_DIR_FAILE = -5;
	private final int START_UPDATE = -6;
	private final int UPDATE_PROGRESS = -7;
	private final int CANCEL = -8;
	private final int TOTAL_LENGTH = -9;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dlg = new ProgressDialog(context);
		dlg.setTitle(R.string.update);
		dlg.setMessage(context.getString(R.string.check_update));
		dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlg.setOnCancelListener(new OnCancel());
		dlg.show();
	}
	
	private class OnCancel implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			isCancel = true;
		}
		
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		publishProgress(CHECK_UPDATE);
		UpdateInfo info;
		// Without a supplied URL, the update check decides; any state other than LATEST_VERSTION
		// or CONNECT_FAIL goes on to download from info.Url.
		if(remoteUrl == null){
			info = Utility.IsUpdate(context);
			if(info.State == UpdateInfo.LATEST_VERSTION){
				return NO_NEED_UPDATE;
			}
			else if(info.State == UpdateInfo.CONNECT_FAIL){
				return UPDATE_FAILE;
			}
		}
		else {
			// A supplied URL skips the check and forces a download.
			info = new UpdateInfo();
			info.State = UpdateInfo.NEED_UPDATE;
			info.Url = remoteUrl;
		}
		
		// 创建文件夹
		if(!LocalFile.CreateDirectory("/sdcard/NewMEye/UpdateAPK/")){
			return CREATE_DIR_FAILE;
		}
	
		publishProgress(START_UPDATE);
		FileOutputStream fileOut = null;
		InputStream in = null;
		byte[] buffer = new byte[10240];
		try {
			// Each run overwrites the same file, which onPostExecute later opens or deletes.
			fileOut = new FileOutputStream("/sdcard/NewMEye/UpdateAPK/update.apk");
			URL url = new URL(info.Url);
			System.out.println("url"+info.Url);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setReadTimeout(20 * 1000);
			http.setConnectTimeout(20 * 1000);
			in = http.getInputStream();

			// Sets the dialog maximum to the reported content length before any bytes arrive.
			publishProgress(TOTAL_LENGTH, http.getContentLength());
			
			int length = in.read(buffer);
			while(length != -1){
				if(isCancel)
				{
					 System.out.println("取消下载");
					 // Returning here still runs the finally block, so both streams are closed
					 // before onPostExecute deletes the file.
					 return CANCEL;
				}
					 
				fileOut.write(buffer, 0, length);
				// Each chunk's byte count is added to the bar; after two full reads of 10240
				// bytes, it shows 20480.
				publishProgress(UPDATE_PROGRESS, length);
				System.out.println("下载长度："+length);
				length = in.read(buffer);
			}
		}
		catch (Exception e1) {
			// 下载过程出现异常
			e1.printStackTrace();
			System.out.println("获取更新失败");
			return UPDATE_FAILE;
		}
		finally{
			if (fileOut != null){
				try {
					fileOut.close();
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}		
			if(in != null)
			{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.out.println("finally执行到这里");
		}
		System.out.println("return执行到这里");
		return UPDATE_SUCCESS;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values[0] == CHECK_UPDATE){
			dlg.setMessage(context.getString(R.string.check_updating));
		}
		else if(values[0] == START_UPDATE){
			dlg.setMessage(context.getString(R.string.download_new_version));
		}
		else if(values[0] == UPDATE_PROGRESS){
			dlg.incrementProgressBy(values[1]);
		}
		else if(values[0] == TOTAL_LENGTH){
			dlg.setMax(values[1]);
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// For check, download or directory failures, the dialog stays open showing the message.
		if(result == NO_NEED_UPDATE){
			dlg.setMessage(context.getString(R.string.no_need_update));
		}
		else if(result == UPDATE_FAILE){
			dlg.setMessage(context.getString(R.string.update_fail));
		}
		else if(result == UPDATE_SUCCESS){
			dlg.setMessage(context.getString(R.string.update_success));
			dlg.dismiss();
			Utility.OpenAPKFile("/sdcard/NewMEye/UpdateAPK/update.apk", context);
		}
		else if(result == CREATE_DIR_FAILE){
			dlg.setMessage(context.getString(R.string.create_dir_fail));
		}
		else if(result == CANCEL){
			dlg.dismiss();
			Toast.makeText(context, R.string.cancel_update, Toast.LENGTH_SHORT).show();
			// Removes the partial download left by a cancel.
			File file = new File("/sdcard/NewMEye/UpdateAPK/update.apk");
			if(file.exists()){
				file.delete();
			}
		}
	}
}
