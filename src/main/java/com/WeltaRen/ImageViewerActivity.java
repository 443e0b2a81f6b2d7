/*
 * Shows one picture from the shared list AcPhotosList.data, scaled to the screen width. The user
 * can step through the list with wrap-around and can delete the shown file after confirming. Every
 * path that loads a picture stores the scaled bitmap in map and posts MESSAGE to handler. The
 * handler puts the bitmap in the ImageView, builds a fresh Imagedeal for it and writes the page
 * counter. A static drawable set through setDrawable before launch skips the first decode, and
 * onDestroy clears it.
 */
package com.WeltaRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanveZo.R;

import java.util.List;

public class ImageViewerActivity extends Activity implements View.OnTouchListener,View.OnClickListener {
	/**
	 * The scaled picture on show. The loader thread and the navigation methods write it, handler
	 * reads it, and onDestroy recycles it.
	 */
	private Bitmap map;
	/**
	 * Static, so it outlives the activity and is shared by every instance until onDestroy sets it
	 * to null.
	 */
	private static Drawable drawable;
	private ImageView img;
	private Toast toast;
	private float screenWidth ;//返回手机屏幕宽度;
	private Button back;/**按钮：返回*/
	private Button last;/**按钮：上一张图片*/
	private Button next;/**按钮：下一张图片*/
	private Button save;/**按钮：保存*/
	private Button delete;/**按钮：删除本地图片*/
	private TextView pageNumber;
	private List<MediaListItem> data;/**存放列表数据*/
	private int position;/**用于记录图片位置*/
	private static int MESSAGE=0;
	/**
	 * Rebuilt around img for each new picture. It receives the touch events and is stopped in
	 * onDestroy.
	 */
	private Imagedeal deal;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer);
		// Only the reference is assigned, so the removals in deletePhtos also change
		// AcPhotosList.data.
		data=AcPhotosList.data;
		// Index into data of the picture to open; it is 0 when the intent carries no position.
		position=getIntent().getIntExtra("position", 0);
		img=(ImageView) findViewById(R.id.img);
		img.setOnTouchListener(this);
		pageNumber=(TextView) findViewById(R.id.number_photos);

		back=(Button) findViewById(R.id.btnBack);
		last=(Button) findViewById(R.id.last_photo);
		next=(Button) findViewById(R.id.next_photo);
		save=(Button) findViewById(R.id.save);
		delete=(Button) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		toast=Toast.makeText(ImageViewerActivity.this, this.getResources().getString(R.string.wait_list),Toast.LENGTH_SHORT);
		// With a preset drawable the view is filled at once and no message is sent, so the page
		// counter is not written here.
		if(drawable!=null){
			img.setImageDrawable(drawable);
			deal=Imagedeal.getdeal(img);
		}
		else{
			toast.show();
			// Decoding and scaling run off the main thread. The result reaches the view only
			// through map and the handler; the decoded picture stays local, so onDestroy cannot
			// recycle it while it is scaled.
			new Thread(){
				public void run(){
					Bitmap bmp=Utility.getBitmap(data.get(position).fileName);
					// The height keeps the aspect ratio through float division. A screen width of
					// 1080 and a 2000x1500 picture give 1080/2000*1500 = 810 pixels.
					map=Bitmap.createScaledBitmap(bmp,(int) screenWidth, (int) (screenWidth/bmp.getWidth()*bmp.getHeight()), false);
					Log.i("map",map.getWidth()+";"+map.getHeight());
					try {
						// The message goes out only after a 500 ms pause. If the sleep is
						// interrupted, no message is sent and this load never reaches the view.
						Thread.sleep(500);
						handler.sendEmptyMessage(MESSAGE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();

		}
	};

	/**Handler处理线程
	 * */
	private Handler handler = new Handler(){
		// The handler is built as a field on the main thread, so this runs there and may touch
		// views. It shows whatever map holds when the message is handled.
		public void handleMessage(Message msg){
			if(msg.what==MESSAGE){
				img.setImageBitmap(map);
				deal=Imagedeal.getdeal(img);			
				// The counter is 1-based: position 2 of 5 pictures shows 3/5.
				pageNumber.setText((position+1)+"/"+data.size());

			}
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While no picture is loaded, a press cancels and re-shows the wait toast.
		if(img.getDrawable() ==null && event.getAction() == MotionEvent.ACTION_DOWN){
			if(toast!=null)
				toast.cancel();
			toast.show();
		}
		else if(img.getDrawable() != null && v.getId() == R.id.img)
			deal.set(v,event);
		// Returning true claims the whole gesture, so the move and up events also arrive here.
		return true;
	}



	public static Drawable getDrawable() {
		return ImageViewerActivity.drawable;
	}



	public static void setDrawable(Drawable drawable) {
		ImageViewerActivity.drawable = drawable;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clearing the static drawable makes the next launch decode from the file unless a caller
		// sets it again.
		drawable=null;
		if(deal!=null)
			deal.stop();
		// The view lets go of the bitmap before map is recycled.
		img.setImageDrawable(null);
		if(map!=null)
			map.recycle();
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.save:
			Log.i("save_photo",data.get(position).getFileName());
			Toast.makeText(ImageViewerActivity.this, data.get(position).getFileName(), Toast.LENGTH_SHORT).show();
			break;
		case R.id.last_photo:
			Log.i("last_photo","last_photo");
			lastPhoto();
			break;
		case R.id.next_photo:
			 nextPhoto();
			Log.i("next_photo","next_photo");
			break;
		case R.id.delete:
			deletePhtos();
			break;

		default:
			break;
		}
	}

	 public void save(){

	 }

	/**
	 * 作用：上一张图片
	 */
	 public void lastPhoto(){
		// Wraps around: from the first of 5 pictures it goes to index 4. The decoding and scaling
		// here run on the main thread.
		if(position!=0) position--;
		else position=data.size()-1;
		map=Utility.getBitmap(data.get(position).fileName);
		map=Bitmap.createScaledBitmap(map,(int) screenWidth, (int) (screenWidth/map.getWidth()*map.getHeight()), false);
		handler.sendEmptyMessage(MESSAGE);
	}
	/**
	 * 作用：下一张图片
	 * 
	 */
	 public void nextPhoto(){
		 
		 // Wraps around: from index 4 of 5 it goes back to 0.
		 if(position!=data.size()-1)position++;
		 else position=0;
		 map=Utility.getBitmap(data.get(position).fileName);
		 map=Bitmap.createScaledBitmap(map,(int) screenWidth, (int) (screenWidth/map.getWidth()*map.getHeight()), false);
		 handler.sendEmptyMessage(MESSAGE);
	 }
	/**
	 * 作用：删除本地图片
	 */
	 public void deletePhtos(){
		 if(data.size()>0){
			 new  AlertDialog.Builder(ImageViewerActivity.this)
			 .setTitle(this.getResources().getString(R.string.delete))
			 .setMessage(data.get(position).getFileName())
			 .setPositiveButton(this.getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 // The list entry is removed only when the file delete reports success;
					 // otherwise nothing changes.
					 if(LocalFile.deleteFile(data.get(position).getFileName())){
						 if(data.size()==1){
							 Toast.makeText(ImageViewerActivity.this, R.string.none_files, Toast.LENGTH_SHORT).show();
						     data.remove(position);
						     map=null;
						     ImageViewerActivity.this.finish();
						 }
						 else{
							 data.remove(position);
							 // At index 0 the following picture slides into the same index.
							 // Anywhere else the view steps back one: deleting index 2 of 3 leaves
							 // 2 items and shows index 1.
							 if (position == 0) {

								 map = Utility.getBitmap(data.get(position).fileName);
								 map = Bitmap.createScaledBitmap(map, (int) screenWidth, (int) (screenWidth / map.getWidth() * map.getHeight()), false);
				                } else {
				                	position--;

				                    map = Utility.getBitmap(data.get(position).fileName);
									 map = Bitmap.createScaledBitmap(map, (int) screenWidth, (int) (screenWidth / map.getWidth() * map.getHeight()), false);
				                }

						 }
						 handler.sendEmptyMessage(MESSAGE);
					 }
				 }
			 })
			 .setNegativeButton(this.getResources().getString(R.string.cancel),null)
			 .show();
		 }
	 }
}
