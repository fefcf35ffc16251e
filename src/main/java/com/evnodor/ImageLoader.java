/*
 * Loads bitmaps for ImageViews on one background worker thread per instance, with no memory cache.
 * loadImage queues a task unless one for the same URL is still pending, then wakes the worker. The
 * worker takes tasks oldest first. It tries the decoded file at the task's cache path first, then
 * ImageUtils.loadHttpBitmap with that path. It posts each finished task to a Handler made at
 * construction, which calls the task's callback on that Handler's thread. The constructor
 * therefore needs a thread with a Looper.
 */
package com.evnodor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageLoader {
	private List<ImageLoadTask> taskQueue;
	private boolean isRunning=false;
	/**
	 * Static, yet reassigned by every constructor, so the latest instance's storage check applies
	 * to all instances.
	 */
	private static Boolean hasSDCard;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ImageLoadTask task=(ImageLoadTask) msg.obj;
			task.callback.onObtainBitmap(task.imageView, task.bitmap,task.imageUrl);
		}
	};
	
	/**
	 * The worker starts immediately and then sleeps on the runnable's monitor until loadImage adds
	 * work.
	 */
	public ImageLoader()
	{
		hasSDCard=Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		isRunning=true;
		// Filled on the caller's thread and emptied on the worker thread, so synchronized.
		taskQueue=Collections.synchronizedList(new ArrayList<ImageLoadTask>());
		new Thread(runnable).start();			
	}
	
	public void loadImage(ImageView imageView,String imageUrl,IImageLoadCallback callback)
	{		
		ImageLoadTask task = new ImageLoadTask();
		task.imageUrl= imageUrl;
		task.imageView=imageView;
		task.callback=callback;
		if(!taskQueue.contains(task))
		{
			taskQueue.add(task);
			// The worker waits on the runnable, so notify must hold its monitor; the worker checks
			// the queue under it too, so this notify cannot fall before its wait.
			synchronized (runnable) {
				runnable.notify();
			}
		}
	}
	
	private Runnable runnable=new Runnable() {		
		@Override
		public void run() {
			while(isRunning)
			{				
				while(taskQueue.size()>0)
				{
					// An exception drops the task, and no callback is sent for it; the loop goes
					// on with the next task.
					try
					{
						ImageLoadTask task=taskQueue.remove(0);
						task.bitmap=getBitmapInLoacalCache(task.imageUrl);
						if(task.bitmap==null)
						{
							String filePath=getCachedPath(task.imageUrl);
							task.bitmap=ImageUtils.loadHttpBitmap(task.imageUrl, filePath, hasSDCard);
						}
						if(handler!=null)
						{
							Message msg=handler.obtainMessage();
							msg.obj=task;
							handler.sendMessage(msg);
						}
					}catch(Exception e){e.printStackTrace();}
				}
				synchronized (this)
				{
					try {
						// Waits only while the queue is still empty, checked under the monitor
						// that loadImage notifies on.
						while(taskQueue.isEmpty())
							this.wait();
					} catch (InterruptedException e) {	
						e.printStackTrace();
					}
				}
			  }
			}	
	};
	
	private Bitmap getBitmapInLoacalCache(String imageUrl)
	{
		Bitmap bitmap=null;
		if(hasSDCard)
		{
			String filePath=getCachedPath(imageUrl);
			File file= new File(filePath);
			if(file.exists())
				try {
					// decodeFile returns null for a file it cannot decode, so the task then falls
					// through to the network load.
					bitmap=BitmapFactory.decodeFile(filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}
	
	private String getCachedPath(String imageUrl)
	{
		int last=imageUrl.lastIndexOf("/");
		String pre=imageUrl.substring(last+1);
		String lastFix="";
		int Sep=imageUrl.lastIndexOf("?");		
		if(Sep>0)
		{
			lastFix=imageUrl.substring(Sep);
		}
		int dot=pre.lastIndexOf(".");
		// With no dot in the last segment, dot is -1 and substring throws; the worker's catch
		// drops the task.
		pre=pre.substring(0, dot);
		
		
		// A fixed folder under external storage, created on demand below.
		String folder=new StringBuilder(Environment.getExternalStorageDirectory().getPath()).
	             append("/NewWordCinema/").
	             append("Image/").toString();
		File dir = new File(folder);
		if(!dir.exists()){
			dir.mkdirs();
		}
				
		String filePath=new StringBuilder(folder).append(pre).append(lastFix).toString();
		return filePath;
	}
	

	/**
	 * Called on the handler's thread; the bitmap is null when neither the cache nor the download
	 * produced one.
	 */
	public interface IImageLoadCallback{
		void onObtainBitmap(ImageView view,Bitmap bitmap,String path);
	}
	
}
