/*
 * Helpers for getting bitmaps onto image views and for simple bitmap transforms. Images are looked
 * up in ImageMemoryCache, then in DiskCache keyed by the URL, and finally fetched over HTTP;
 * downloaded bitmaps are written back to DiskCache. The Handler variant of setImageSource does the
 * disk and network work on a LoadImageTask thread. It posts the result to a Handler created on the
 * calling thread, which shows the image only if the view's R.id.image tag still names the same
 * URL. Other helpers rotate, crop to a circle, save as JPEG and swap backgrounds on touch.
 */
package com.evrotix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrotix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {
	/**
	 * Shared by every call of the two-argument setImageSource.
	 */
	static ImageLoader imageLoader = new ImageLoader();
	/**
	 * 从网络中读取图片，如 imageUrl ，如果缓存中当前key 有匹配文件，取得文件 按照当前的url为 key 存下。
	 */
	public static Drawable loadImageFromNetwork(Context context, String imageUrl){
		Drawable drawable = null;
		if(imageUrl == null ){
			return null;
		}
		DiskCache cache = DiskCache.getInstance();
		// The disk check is by file. When the file for this URL is missing, the bitmap is
		// downloaded and stored, and the file is looked up again; the drawable is then decoded
		// from that file path.
		File image = cache.getFile(imageUrl);
		if(!image.exists() ){
			try {
				Bitmap b = loadBitmapNocache(imageUrl);
				if(b != null){
					cache.store(imageUrl, b);
				}
				if(!b.isRecycled()){
					// The downloaded bitmap can be recycled, because the returned drawable is
					// built from the cached file and not from this bitmap.
					b.recycle();  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			image = cache.getFile(imageUrl);					
		}
		Log.d(ImageUtil.class.toString(),image.getAbsolutePath());
		drawable = Drawable.createFromPath(image.getAbsolutePath());
		return drawable;
	}
	
	
	
	
	public static Bitmap loadBitmapNocache(String imageUrl){
		Bitmap bitmap = null;
		// Any network or decode error is swallowed and gives null.
		try {
			URL myURL = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			InputStream ifs = conn.getInputStream();
			bitmap = GetLocalOrNetBitmap(ifs);			
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	public static Bitmap loadBitmapFromNetwork(Context context, String imageUrl){
		Bitmap bitmap = null;
		DiskCache cache = DiskCache.getInstance();
		try {
			ImageMemoryCache memoryCache = ImageMemoryCache.getInstance();
			bitmap = memoryCache.getBitmapFromCache(imageUrl);
			
			
			// On a memory miss the bitmap is decoded from the disk cache. If that throws, the
			// catch below downloads the image and writes it to disk only, not to memory.
			if(bitmap == null){
				bitmap = GetLocalOrNetBitmap(DiskCache.getInstance().getInputStream(imageUrl));
				// addBitmapToCache ignores null, so a disk entry that fails to decode leaves
				// memory untouched and this method returns null.
				memoryCache.addBitmapToCache(imageUrl, bitmap);
			}
		} catch (Exception e) {
			bitmap = loadBitmapNocache(imageUrl);
			if(bitmap != null){
				cache.store(imageUrl, bitmap);
			}
		}
		return bitmap;
	}
	
	public static void setImageSource(ImageView iv, String httpUrl) {
		if (httpUrl == null || httpUrl.equals("")) {
			return;
		}
		// A string that Util.isNumber accepts is used as a drawable resource id and decoded
		// locally instead of going through the loader.
		if (Util.isNumber(httpUrl)) {
			Bitmap bitmap = getBitmap(iv.getContext(),
					Integer.parseInt(httpUrl));
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}
			return;
		}
		imageLoader.DisplayImage(httpUrl, iv, false);
	}

	private static Bitmap getBitmap(Context context,int resId){
		// Resource bitmaps share the memory cache with URL images under a "LOCAL_RESOUCE_" prefix,
		// and that key is hashed like a URL.
		String cacheKey = "LOCAL_RESOUCE_" + resId;
		Bitmap bitmap = ImageMemoryCache.getInstance().getBitmapFromCache(cacheKey);
		
		if(bitmap == null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves memory
			// but drops alpha.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = context.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			ImageMemoryCache.getInstance().addBitmapToCache(cacheKey, bitmap);
		}
		return bitmap;
	}


	public static void setImageSource(final ImageView iv, final String httpUrl,
			final Handler callback) {
		// The tag is set before the early returns, so even an empty or numeric URL replaces a
		// pending URL and makes that URL's late result be ignored.
		iv.setTag(R.id.image, httpUrl);
		if (httpUrl == null || httpUrl.equals("")) {
			return;
		}
		if (Util.isNumber(httpUrl)) {
			// On the resource path the callback gets what 0 at once, as it does after a successful
			// load.
			iv.setImageResource(Integer.parseInt(httpUrl));
			if (callback != null) {
				callback.sendEmptyMessage(0);
			}
			return;
		}
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 2 from LoadImageTask carries a bitmap. The tag check drops a result
				// for a view that has since been given another URL.
				if (msg.what == 2) {
					if (iv.getTag(R.id.image) != null
							&& iv.getTag(R.id.image).equals(httpUrl)) {
						Log.d(ImageUtil.class.toString(),
								"setIMage:" + httpUrl);
						Bitmap bitmap = (Bitmap) msg.obj;
						iv.setImageBitmap(bitmap);
						// The bitmap is cached under httpUrl only after it is shown, so a dropped
						// result is not added to memory.
						ImageMemoryCache.getInstance().addBitmapToCache(httpUrl, bitmap);
						if (callback != null) {
							callback.sendEmptyMessage(0);
						}
					}
				}
			}
		};
		ImageMemoryCache imCache = ImageMemoryCache.getInstance();
		Bitmap bitmap = imCache.getBitmapFromCache(httpUrl);
		if(bitmap != null){
			iv.setImageBitmap(bitmap);
			if (callback != null) {
				callback.sendEmptyMessage(0);
			}
		}else{
			// LoadImageTask is an inner class, so an ImageUtil instance is created only to
			// construct it.
			ImageUtil imageUtil = new ImageUtil();
			LoadImageTask loadImageTask = imageUtil.new LoadImageTask();
			loadImageTask.setImageView(iv);
			loadImageTask.setHttpUrl(httpUrl);
			loadImageTask.setHandler(handler);
			loadImageTask.start();			
		}
		
	}
	
	
	class LoadImageTask extends Thread {
		private ImageView imageView;
		private String httpUrl;
		private Handler handler;
		public ImageView getImageView() {
			return imageView;
		}
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
		public String getHttpUrl() {
			return httpUrl;
		}
		public void setHttpUrl(String httpUrl) {
			this.httpUrl = httpUrl;
		}
		public Handler getHandler() {
			return handler;
		}
		public void setHandler(Handler handler) {
			this.handler = handler;
		}
		@Override
		public void run(){
			DiskCache cache = DiskCache.getInstance();
			try {				
				Bitmap bitmap = null;
				// Disk comes first. If opening the disk stream throws, the empty catch ends the
				// thread, so the network branch runs only when disk decoding returns null.
				bitmap = GetLocalOrNetBitmap(DiskCache.getInstance().getInputStream(httpUrl));
				if(bitmap != null){
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what = 2;
					handler.sendMessage(msg);
					return;
				}else{
					URL myURL = new URL(httpUrl);
					HttpURLConnection conn = (HttpURLConnection) myURL
							.openConnection();
					conn.setRequestMethod("GET");
						conn.connect();
						InputStream ifs = conn.getInputStream();
						bitmap = GetLocalOrNetBitmap(ifs);
						if (bitmap != null) {
							// The downloaded bitmap is written to disk here; the handler fills the
							// memory cache later.
							cache.store(httpUrl, bitmap);
							Message msg = new Message();
							msg.obj = bitmap;
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
							Log.e(ImageUtil.class.toString(),
									"从网络加载图片错误...bitmap 为空");
						}
				}
			} catch (Exception e) {
			}
		}
	}

	public static Bitmap GetLocalOrNetBitmap(InputStream in) {
		BitmapFactory.Options bpo = new BitmapFactory.Options();
		// The stream is wrapped in PatchInputStream before decoding, and decodeStream returns null
		// for data it cannot decode.
		return BitmapFactory.decodeStream(new PatchInputStream(in),null,bpo);
	}
	
	@SuppressLint("NewApi")
	public static void setImageButtonFocusBg(final View ib, final int normalResId, final int focusResId) {
		if (ib != null) {
			// The listener returns false, so the view's own touch handling still runs after the
			// background swap.
			ib.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Log.d(toString(), "ONTOUCHEVENT:" + event.getAction());
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(focusResId);
						v.setBackgroundDrawable(v.getBackground());
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(normalResId);
						v.setBackgroundDrawable(v.getBackground());
					}
					return false;
				}
			});
		}
	}

	/**
	 * 旋转图片
	 * @param degrees 要旋转的角度
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		// Zero degrees or a null bitmap returns the input unchanged.
		if ((degrees) != 0 && b != null) {
			Matrix m = new Matrix();
			// The pivot is the centre, e.g. a 200x100 bitmap rotates about (100, 50).
			m.setRotate(degrees,
					(float) b.getWidth() / 2, (float) b.getHeight() / 2);
			
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
				
				// The source is recycled only when createBitmap made a new bitmap, so callers must
				// use the returned bitmap. On OutOfMemoryError the original comes back unrotated.
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
			}
		}
		return b;
	}

	
	public static Bitmap toRoundBitmap(Bitmap bitmap) {  
		int width = bitmap.getWidth();   
		int height = bitmap.getHeight();   
		float roundPx;   
		float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;   
		// A portrait or square image keeps its top square, e.g. 200x300 uses rows 0 to 200. A
		// landscape image keeps its centred square, e.g. 300x200 gives clip 50, source columns 50
		// to 250, a 200x200 output and radius 100.
		if (width <= height) {   
			roundPx = width / 2;   
			top = 0;   
			bottom = width;   
			left = 0;   
			right = width;   
			height = width;   
			dst_left = 0;   
			dst_top = 0;   
			dst_right = width;   
			dst_bottom = width;   
		} else {   
			roundPx = height / 2;   
			   
			float clip = (width - height) / 2;   
			   
			left = clip;   
			right = width - clip;   
			top = 0;   
			bottom = height;   
			width = height;   
			   
			dst_left = 0;   
			dst_top = 0;   
			dst_right = height;   
			dst_bottom = height;   
		}   
		   
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);   
		Canvas canvas = new Canvas(output);   
		   
		final int color = 0xff424242;   
		final Paint paint = new Paint();   
		final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);   
		final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);   
		final RectF rectF = new RectF(dst);   
		   
		paint.setAntiAlias(true);// 设置画笔无锯齿   
		   
		// A transparent fill keeps the area outside the rounded shape transparent.
		canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas   
		paint.setColor(color);   
		   
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。   
		   
		// SRC_IN keeps bitmap pixels only where the grey shape was drawn, so only that shape's
		// coverage matters and its colour never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//设置两张图片相交时的模式   
		canvas.drawBitmap(bitmap, src, dst, paint); //以Mode.SRC_IN模式合并bitmap和已经draw了的圆角矩形   
		   
		return output;   
	}  
	
	
	
	
	/**
	 * 将bitmap保存成文件
	 */
	
	public static boolean bitmapToFile(String fileName, Bitmap bmp) {
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			// JPEG at quality 90 has no alpha channel, so transparent areas such as the corners of
			// a round bitmap are not kept as transparency.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
