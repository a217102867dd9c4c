/*
 * Loads bitmaps from file paths or URLs into ImageViews, scaled to the view's size and kept in an
 * LruCache keyed by address. Cache hits are posted at once; misses become tasks in mTasks, each
 * announced by an empty message to a looper thread started in init. That thread's handler takes
 * one task per message in FIFO or LIFO order, hands it to a fixed thread pool and then takes a
 * permit from mPoolSemaphore, which each task returns when it ends. Bitmaps reach the view through
 * MessageHandler with WHAT_SET_BITMAP.
 */
package com.calvora.ztx.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.calvora.ztx.entity.MessageInfo;
import com.calvora.ztx.util.ConnNetwork;
import com.calvora.ztx.util.ExternalFileHelper;
import com.calvora.ztx.util.MessageHandler;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ImageLoad implements Runnable {
	private volatile Semaphore mSemaphore = new Semaphore(0);// 等待 mPoolThreadHandler 创建完成
	private LruCache<String, Bitmap> mCache;
	private ExecutorService mThreadPool;
	private Handler mPoolThreadHandler;
	private List<Runnable> mTasks;
	private Type mType;
	private static volatile ImageLoad load;
	private Semaphore mPoolSemaphore;

	private ImageLoad(int threadCount, Type type) {
		init(threadCount, type);
	}

	/**
	 * Only the first call's arguments are used; later calls return the existing instance and
	 * ignore theirs.
	 */
	public static ImageLoad getInstance(int threadCount, Type type) {
		if(load == null) {
			synchronized(ImageLoad.class) {
				if(load == null)
					load = new ImageLoad(threadCount, type);
			}
		}
		return load;
	}
	
	private void init(int threadCount, Type type) {
		// Started first; addTask waits on mSemaphore until this thread has created
		// mPoolThreadHandler.
		new Thread(this).start();
		
		int maxMemory = (int) Runtime.getRuntime().maxMemory();// 获取当前进程的最大可用内存
		// With a 256 MB heap limit, 268,435,456 / 7 gives a cache of 38,347,922 bytes.
		int cacheMemory = maxMemory / 7;// 获取图片缓存大小
		mCache = new LruCache<String, Bitmap>(cacheMemory) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in bytes: a bitmap with 4,000-byte rows and 1,000 rows takes 4,000,000
				// of the budget.
				return value.getRowBytes() * value.getHeight();
			}
		};
		
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		mPoolSemaphore = new Semaphore(threadCount);
		
		mTasks = Collections.synchronizedList(new LinkedList<Runnable>());
		
		// A null type falls back to LIFO, so getTask always takes one of its two branches.
		mType = type == null ? Type.LIFO : type;
	}
	
	@Override
	public void run() {
		// Must come before the Handler is built, since the no-argument Handler constructor binds
		// to the current thread's looper.
		Looper.prepare();
		
		mPoolThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mThreadPool.execute(getTask());
				try {
					// Taken after submitting, so once threadCount permits are out the looper
					// thread blocks here and further tasks wait in mTasks, where the FIFO or LIFO
					// order still applies.
					mPoolSemaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		mSemaphore.release();// 释放一个信号量
		
		Looper.loop();
	}
	
	public enum Type {
		FIFO,
		LIFO
	}

	public enum LoadType {
		FILE,
		URL
	}
	
	/**
	 * The view's tag is set to the address on every call, hit or miss. A miss queues a task that
	 * decodes on a pool thread, caches the result and posts it; a failed decode caches and posts
	 * nothing.
	 */
	public void loadImage(final String address, final ImageView imageView, final LoadType type, final OnLoadImageListener onLoadImageListener) {
		final Bitmap bmp = getBitmapFromCache(address);
		imageView.setTag(address);
		if(bmp == null) {
			addTask(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					switch (type) {
					case FILE:
						bitmap = decodeFile(address, imageView);
						if(address != null && bitmap != null) {
							bitmap = ExternalFileHelper.rotateBitmapByDegree(bitmap, address);
						}
						break;
					case URL:
						bitmap = decodeByteArray(address, imageView);
						break;
					default:
						break;
					}
					if(address != null && bitmap != null) {
						mCache.put(address, bitmap);
						// The result is posted with WHAT_SET_BITMAP rather than set directly, because
						// decoding runs off the UI thread.
						MessageHandler.sendMessage(MessageInfo.getMessageInfo(imageView, address, bitmap), MessageHandler.WHAT_SET_BITMAP);
					}
					mPoolSemaphore.release();
				}
			});
		} else {
			MessageHandler.sendMessage(MessageInfo.getMessageInfo(imageView, address, bmp), MessageHandler.WHAT_SET_BITMAP);
		}
	}
	
	public interface OnLoadImageListener {
		void onLoadComplete();
	}

	private Bitmap decodeFile(final String address, final ImageView imageView) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		// First pass only fills outWidth and outHeight; the second decodes at the sample size
		// computed from them.
		BitmapFactory.decodeFile(address, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = calcSampleSize(imageView, opts);
		return BitmapFactory.decodeFile(address, opts);
	}

	private Bitmap decodeByteArray(final String address, final ImageView imageView) {
		if(address == null)
			return null;
		
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		byte[] byteArray = ConnNetwork.obtainImageStream(address);
		if(byteArray == null)
			return null;
		
		BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = calcSampleSize(imageView, opts);
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
	}

	/**
	 * Target size is the explicit layout size, else the measured view size, else the screen size.
	 * WRAP_CONTENT is mapped to 0 and MATCH_PARENT is negative, so both fall through, and a view
	 * not yet laid out measures 0.
	 */
	private int calcSampleSize(ImageView imageView, Options opts) {
		LayoutParams layoutParams = imageView.getLayoutParams();
		if(layoutParams == null)
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		int width = layoutParams.width == LayoutParams.WRAP_CONTENT ? 0 : layoutParams.width;
		int height = layoutParams.height == LayoutParams.WRAP_CONTENT ? 0 : layoutParams.height;
		
		if(width <= 0) 
			width = imageView.getWidth();
		
		DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
		if(width <= 0)
			width = dm.widthPixels;
		
		if(height <= 0)
			height = imageView.getHeight();
		
		if(height <= 0)
			height = dm.heightPixels;
		
		return calcSampleSize(opts, width, height);
	}

	/**
	 * Returns 1 unless the image exceeds the target in both dimensions. The ratios use integer
	 * division: a 3000 by 2000 image for a 1080 by 1920 target gives 2 and 1, and the larger, 2,
	 * is used. Width and height are divisors, so they must be positive.
	 */
	public static int calcSampleSize(Options opts, int width, int height) {
		int sampleSize = 1;
		int optWidth = opts.outWidth;
		int optHeight = opts.outHeight;
		
		if(optWidth > width && optHeight > height) {
			int widthRatio = Math.round(optWidth / width);
			int heightRatio = Math.round(optHeight / height);
			
			sampleSize = Math.max(widthRatio, heightRatio);
		}
		return sampleSize;
	}
	
	public static Bitmap decodeFile(final String address, int width, int height) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(address, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = calcSampleSize(opts, width, height);
		return BitmapFactory.decodeFile(address, opts);
	}
	
	/**
	 * The task is added before the message is sent, so getTask finds it when the message is
	 * handled.
	 */
	private void addTask(Runnable runnable) {
		if(mPoolThreadHandler == null)
			try {
				mSemaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		mTasks.add(runnable);
		mPoolThreadHandler.sendEmptyMessage(95109);
	}
	
	private Bitmap getBitmapFromCache(String address) {
		return mCache.get(address);
	}
	
	/**
	 * FIFO takes the oldest pending task, LIFO the newest.
	 */
	private synchronized Runnable getTask() {
		if(mType == Type.FIFO)
			return mTasks.remove(0);
		else if(mType == Type.LIFO)
			return mTasks.remove(mTasks.size() - 1);
		return null;
	}
	
}
