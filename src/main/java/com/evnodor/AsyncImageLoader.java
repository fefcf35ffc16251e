package com.evnodor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.base.BaseApplication;
import com.utils.ImageUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance starts one worker thread that serves queued URLs in order. Results come back
 * through the handler, which is bound to the looper of the constructing thread, so construct this
 * on a looper thread.
 */
@SuppressLint("HandlerLeak")
public class AsyncImageLoader {
	private List<BitmapLoadTask> taskQueue;
	private boolean isRunning=false;
	private static Boolean hasSDCard;
	/**
	 * Static but reassigned in every constructor, so a new instance starts all instances on an
	 * empty memory cache. Synchronized, since every instance's worker thread uses it.
	 */
	private static Map<String,SoftReference<Bitmap>> memoryCache;
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			BitmapLoadTask task=(BitmapLoadTask) msg.obj;
			task.callback.onObtainBitmap(task.bitmap, task.imageView,task.imageUrl);
		}
	};
	
	public AsyncImageLoader()
	{	
		isRunning= true;
		// Filled on the caller's thread and emptied on the worker thread, so synchronized.
		taskQueue= Collections.synchronizedList(new ArrayList<BitmapLoadTask>());
		hasSDCard=Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		memoryCache=Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());
		new Thread(runnable).start();			
	}
	
	public void loadBitmap(ImageView imageView,String imageUrl,BitmapLoadCallback callback)
	{		
		BitmapLoadTask task = new BitmapLoadTask();
		task.imageUrl= imageUrl;
		task.imageView=imageView;
		task.callback=callback;
		// Tasks are equal by URL only. A request for a URL that is still queued is dropped, and
		// its view and callback get no result.
		if(!taskQueue.contains(task))
		{
			taskQueue.add(task);
			// The worker waits on the runnable itself, so notify must hold that same monitor; the
			// worker checks the queue under it too, so this notify cannot fall before its wait.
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
					try
					{	
						BitmapLoadTask task=taskQueue.remove(0);

						//获取从网络或本地加载，如果map和Sd中都沒有则表示没有，从网络获取 
						synchronized (memoryCache)
						{
							if(memoryCache.containsKey(task.imageUrl))  
							{
								task.bitmap = memoryCache.get(task.imageUrl).get();
								// The soft reference was cleared by the GC. Drop the stale entry
								// and fall through to the disk cache.
								if (task.bitmap== null) memoryCache.remove(task.imageUrl);
							}
						}
						if (task.bitmap==null)
						{
							task.bitmap= getBitmapInLoacalCache(task.imageUrl);
							if(task.bitmap==null)
							{
								String filePath=getCachedPath(task.imageUrl);
								task.bitmap=ImageUtils.getBitmapForUrl(task.imageUrl, filePath, true);
								// Only network fetches go into memory; disk hits are decoded again
								// every time.
								memoryCache.put(task.imageUrl, new SoftReference<Bitmap>(task.bitmap));
							}					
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
						// that loadBitmap notifies on.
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
					bitmap=ImageUtils.createBitmap(filePath, 600, 600);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}
	
	/**
	 * The file name is everything after the last '/', query included: ".../p/b.jpg" gives
	 * IMAG_PATH + "b.jpg". URLs with the same last segment share one file.
	 */
	public String getCachedPath(String imageUrl)
	{
		int last=imageUrl.lastIndexOf("/");
		String pre=imageUrl.substring(last+1);
		
		String folder=BaseApplication.IMAG_PATH;
		File dir = new File(folder);
		if(!dir.exists())
			dir.mkdirs();
		String filePath=new StringBuilder(folder).append(pre).toString();
		return filePath;
	}
}
