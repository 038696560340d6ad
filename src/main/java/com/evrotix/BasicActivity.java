/*
 * Profile screen for the signed-in user: it fills its fields from the shared Global session,
 * validates edits and saves them through LoadTask, which posts to the update endpoint and on
 * success hands off to saveUser to store preferences, set the push alias and close. Tapping the
 * avatar or its label opens a dialog to take or pick a photo. The result flows through
 * onActivityResult, doPhoto, getimage and compressImage into the bm field, which LoadUpLoadTask
 * writes to a file and uploads. exit clears stored login data and the Global session before
 * opening the login screen.
 */
package com.evrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.ImageUtil;
import com.evrotix.util.PostFile;
import com.evrotix.util.Util;
import com.evrotix.widget.SelectPhotoTypeDialog;
import com.evrotix.xml.OneKeyAndListXmlParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BasicActivity extends Activity {

	private BasicActivity mySelf = this;
	Global g = Global.getInstance();
	
	
	private LinearLayout edit_layout ;
	
	private ImageView user_head_view ;
	private TextView edit_logo_txt,user_name_txt,score_txt;
	private EditText name_txt,login_name_txt,mail_txt,phone_txt;
	private Button save_btn;
	
	
	private ProgressBar loadingPb;
	private RelativeLayout loading_layout;
	
	private RelativeLayout rl_title;
	/**
	 * Request codes passed to startActivityForResult; doPhoto uses them to tell a camera result
	 * (1) from a gallery pick (2).
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/**
	 * Extra key under which the chosen image's path is put on the result intent.
	 */
	public static final String KEY_PHOTO_PATH = "photo_path";
	private ImageLoader mImageLoader;	
	
	/**
	 * Target image URI. takePhoto sets it before launching the camera, or doPhoto sets it from a
	 * gallery result, and doPhoto then queries it for its file path.
	 */
	private Uri photoUri;
	DBManager db = Global.getInstance().getDBManager();
	
	/**
	 * The intent that started this screen, reused in doPhoto as the result intent carrying the
	 * photo path.
	 */
	private Intent lastIntent;
	
	private String service_img_url = "";
	/**
	 * Compressed square avatar set in doPhoto and read by LoadUpLoadTask on its background thread;
	 * stays null if decoding fails.
	 */
	public Bitmap bm;
	/**
	 * First holds the path read from the media store, then compressImage overwrites it with the
	 * path of its saved copy.
	 */
	private String picPath="";
	public int PHOTO_TYPE;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_main);
		
		rl_title=(RelativeLayout)findViewById(R.id.title);
		bg_dayornight();
		
		
		mImageLoader = Util.initImageLoader(this, mImageLoader, "evrotix");

		LinearLayout backLayout = (LinearLayout)findViewById(R.id.back_layout);
		if(backLayout!=null)
			backLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!Util.isFastDoubleClick())
						mySelf.finish();
				}
			});
		
		lastIntent = getIntent();
		
		edit_layout = (LinearLayout)findViewById(R.id.edit_layout);
		edit_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(mySelf,UpdatePwdActivity.class);
				startActivity(intent);
			} 
		});
		edit_logo_txt = (TextView)findViewById(R.id.edit_logo_txt);
		edit_logo_txt.setOnClickListener(editPhoto);
		user_head_view = (ImageView)findViewById(R.id.user_head_view);
		user_head_view.setOnClickListener(editPhoto);
		
		// Must run after edit_layout and user_head_view are looked up, since it hides one and
		// clears the other's listener.
		wx_gone_editpwd();
		
		user_name_txt = (TextView)findViewById(R.id.user_name_txt);
		score_txt = (TextView)findViewById(R.id.score_txt);
		name_txt = (EditText)findViewById(R.id.name_txt);
		login_name_txt = (EditText)findViewById(R.id.login_name_txt);
		mail_txt = (EditText)findViewById(R.id.mail_txt);
		phone_txt = (EditText)findViewById(R.id.tel_txt);
		
		save_btn = (Button)findViewById(R.id.save_btn);
		
		loadingPb = (ProgressBar)findViewById(R.id.loading_pb);
		loading_layout  = (RelativeLayout)findViewById(R.id.loading_layout);
		loadingPb.setVisibility(View.GONE);
		loadingPb.setVisibility(View.GONE);
		loading_layout.setVisibility(View.GONE);
		// An empty image URL means no avatar was set, so the bundled placeholder is shown instead
		// of loading one.
		if(!g.getUserimg().equals(""))
			mImageLoader.displayImage(g.getUserimg(), user_head_view);
		else
			user_head_view.setBackgroundResource(R.drawable.icon_user_head);
		user_name_txt.setText(g.getUsername());
		score_txt.setText("积分："+g.getScore()+" 分");
		name_txt.setText(g.getUsername());
		login_name_txt.setText(g.getLoginname());
		mail_txt.setText(g.getMail());
		phone_txt.setText(g.getPhone());
		
		
		save_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in order (name, phone present, phone format) and the first failure
				// shows its toast; only input passing all three shows the overlay and starts
				// LoadTask, whose onPostExecute hides it again.
				if (name_txt.getText().toString().equals("")) {
					Toast toast = Toast.makeText(mySelf, "姓名不能为空",Toast.LENGTH_SHORT);
					toast.show();
				}
				else if (phone_txt.getText().toString().equals("")) {
					Toast toast = Toast.makeText(mySelf, "手机不能为空",Toast.LENGTH_SHORT);
					toast.show();
				}
				else if (!Util.checkMobilePhone(phone_txt.getText().toString())) {
					Toast toast = Toast.makeText(mySelf, "手机格式不正确",Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					loading_layout.setVisibility(View.VISIBLE);
					new LoadTask().execute();
				}
			}
		});
		
	}
	
	
	
	/**
	 * For a stored login type of 4 the password-edit row is hidden and the avatar image stops
	 * opening the photo dialog, though edit_logo_txt still opens it. Any other value, including
	 * the default 0 when nothing is stored, leaves both as set up.
	 */
	private void wx_gone_editpwd(){
		SharedPreferences spf = getSharedPreferences("evrotix_login",Context.MODE_APPEND);
		int type=spf.getInt("logintype", 0);
		if(type==4){
			edit_layout.setVisibility(View.GONE);
			user_head_view.setOnClickListener(null);
		}
	}

	/**
	 * Runs from LoadTask.onPostExecute only after the server accepted the update, so preferences
	 * are never changed by a rejected edit. It stores the fields, re-registers the push alias,
	 * redraws the header and fields from Global, tells the right menu to refresh and closes the
	 * screen.
	 */
	protected void saveUser() {
		SharedPreferences spf = getSharedPreferences("evrotix_login",Context.MODE_PRIVATE);
		SharedPreferences.Editor spfedit = spf.edit();
		spfedit.putString("name",name_txt.getText().toString());
		// QQ、微博用户的loginname存的是自动登录用的token
		if (spf.getInt("logintype", 0) == 1)
			spfedit.putString("loginname", login_name_txt.getText().toString());
		spfedit.putString("email", mail_txt.getText().toString());
		spfedit.putString("phone", phone_txt.getText().toString());
		spfedit.commit();
		
		g.setUsername(name_txt.getText().toString());
		g.setLoginname(login_name_txt.getText().toString());
		g.setMail(mail_txt.getText().toString());
		g.setPhone(phone_txt.getText().toString());
		
		// The phone number is the push alias; exit clears it by setting an empty alias.
		setAlias(phone_txt.getText().toString());
		
		Toast toast =  Toast.makeText(mySelf, "修改成功",Toast.LENGTH_SHORT);
		toast.show();
		
		user_name_txt.setText(g.getUsername());
		score_txt.setText("积分："+g.getScore()+" 分");
		name_txt.setText(g.getUsername());
		login_name_txt.setText(g.getLoginname());
		mail_txt.setText(g.getMail());
		phone_txt.setText(g.getPhone());
		
		Global.getInstance().sendRightMenuFragment(0);
		mySelf.finish();
	}



	private void bg_dayornight(){
		if(Util.isDay()){
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
		}else{
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
		}
	}
	

	
	
	/**
	 * Asks for confirmation first; only the positive button logs out, and cancel just dismisses
	 * the dialog.
	 */
	public void exit(View v){
		new AlertDialog.Builder(mySelf)
		.setTitle("确认")
		.setMessage("确定要退出吗？")
		
		.setPositiveButton("确定",
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {
		        	SharedPreferences spf = getSharedPreferences("evrotix_login",Context.MODE_APPEND);
		    		SharedPreferences.Editor spfedit = spf.edit();
		    		spfedit.putString("loginname", "");
		    		spfedit.putString("password", "");
		    		spfedit.putInt("logintype",0);
		    		spfedit.commit();
		    		setAlias("");
		    		
		    		// Must run before setUserid(0) below, because it reads the current user id to
		    		// choose which rows to delete.
		    		db.deleteServiceProgramme(Global.getInstance().getUserid());
		    		
		    		Global g=Global.getInstance();
		    		g.setUserid(0);
		    		g.setUsername("");
		    		g.setLoginname("");
		    		g.setDepartname("");
		    		g.setEncryption("");
		    		g.setUserimg("");
		    		
		    		Intent intent=new Intent(mySelf,LoginActivity.class);
					LoginActivity.needFinish=false;
					mySelf.startActivity(intent);
					Global.getInstance().sendLeftMenuResume(0);
					mySelf.finish();
		        }
		    }
		).setNegativeButton("取消",null).show();
	}
	
	
	
	private void setAlias(String alias){
		JPushInterface.setAlias(mySelf, alias, new TagAliasCallback(){
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				// On response code 6002 the alias is set once more; that retry passes no callback,
				// so it cannot retry again.
				if(responseCode==6002){
					JPushInterface.setAlias(mySelf, alias, null);
				}
			}
		});
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mySelf.finish();
			handled=true;
		}else{
			handled=super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	
	
	
	/**
	 * Shared by the avatar image and its label. The dialog reports back with a message whose what
	 * is 1 and whose "type" value of "1" opens the camera, while any other value opens the
	 * gallery.
	 */
	View.OnClickListener editPhoto=new View.OnClickListener(){
		public void onClick(View v) {
			SelectPhotoTypeDialog dialog = new SelectPhotoTypeDialog(mySelf, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						String type = msg.getData().get("type").toString();
						if(type.equals("1")){
							takePhoto();
						}else{
							findPhoto();
						}
					}
				}
			});
			dialog.show();
		}
	};
	
	
	/**
	 * The camera writes its full-size image to a new, empty media store row whose URI is kept in
	 * photoUri, since doPhoto later reads the file path from that row instead of from the returned
	 * intent.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断存储卡是否可以用，可用进行存储
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	private void findPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");// 选择图片
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, BasicActivity.SELECT_PIC_BY_PICK_PHOTO);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so photoUri and picPath keep their old values.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);// 选择图片
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * Resolves the chosen image to a file path, checks and compresses it, then starts the upload.
	 * Only a gallery pick carries its URI in the result intent; for a camera shot photoUri was
	 * already set by takePhoto.
	 */
	private void doPhoto(int requestCode, Intent data) {
		// 大致检测
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}
		//接收
		String[] projection = { MediaStore.Images.Media.DATA }; //"_data"
		// Looks up the file path behind the URI through the _data column; if the query returns
		// null, picPath keeps its previous value.
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(photoUri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
			// Cursors from managedQuery are tied to the activity's lifecycle; this one is closed
			// by hand only below API level 14.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}
		}
		
		
		
	
		
		// Accepts a path ending in .png, .PNG, .jpg or .JPG (mixed case such as .Jpg fails), and
		// only if getimage decodes it; the assignment inside the condition leaves bm set for the
		// upload task. On success the path goes on the result intent and the overlay is shown
		// before the upload starts.
		if (picPath != null&&(picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))
				&&(bm=getimage(picPath))!=null) {
			lastIntent.putExtra(KEY_PHOTO_PATH, picPath);
			setResult(RESULT_OK, lastIntent);
			
			
			loading_layout.setVisibility(View.VISIBLE);
			LoadUpLoadTask loadTask=new LoadUpLoadTask();
			loadTask.execute(0);
	    }else{
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
	    }
		
	}
	
	
	
	/**
	 * Decodes in two passes: the first reads only the size, the second downsamples by be. For a
	 * 3264x2448 landscape photo be = (int)(3264 / 320) = 10; a 1000x2000 portrait gives (int)(2000
	 * / 480) = 4. A square image matches neither branch, so be stays 1 whatever its size.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 480f;
		float ww = 320f;
		int be = 1;
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// 无法解码的文件没有图片
		return bitmap == null ? null : compressImage(bitmap);
	}

	
	
	/**
	 * Shrinks the JPEG toward 100 KB, crops it to a centered square, saves that to a time-named
	 * file and returns the cropped bitmap.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		int options = 100;
		// If the quality-80 output is over 100 KB, re-encoding starts at quality 100 and drops by
		// 10 each pass (100, 90, 80, ...) until the bytes fit.
		while (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int w = width;
		int h = height;
		int x = 0;
		int y = 0;
		// Center crop to the shorter side: a 300x400 image gives y = (400 - 300) / 2 = 50 and a
		// 300x300 square, and a 400x300 one gives x = 50. A square image is kept as is.
		if (height > width) {
			h = width;
			w = width;
			x = 0;
			y = (height - width) / 2;
			bitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
		} else if (height < width) {
			h = height;
			w = height;
			x = (width - height) / 2;
			y = 0;
			bitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
		}
		
		
		
		// File names use the current time to the second, so two saves within the same second share
		// a name and the later one overwrites the earlier.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");//格式化对象
		String nowTime=dateFormat.format(new Date());//获取当前时间
		String fileName=nowTime+".jpg";
		picPath="/sdcard/evrotix/"+fileName;
		File file=new File(picPath);
		
		try {
	         FileOutputStream out = new FileOutputStream(file);
	         if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
	                out.flush();
	                out.close();
	         }
	    } catch (FileNotFoundException e) {
	    	Log.e(this.toString(), "保存图片异常--FileNotFoundException："+e);
	        e.printStackTrace();
	    } catch (IOException e) {
	    	Log.e(this.toString(), "保存图片异常--IOException："+e);
	        e.printStackTrace();
	    }
		
		return bitmap;
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
		
	
	/**
	 * Posts the edited name, login name, email and phone, in that insertion order, to the update
	 * endpoint. Returns "1" only when the response's result is "1", after copying the fields into
	 * Global; otherwise returns "0" and keeps the server's msg in tips for onPostExecute.
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String>{
		String tips="";
		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(Integer... params) {
			String result = "0";
			OneKeyAndListXmlParser parser=new OneKeyAndListXmlParser();
			parser.setKey("", "");
			LinkedHashMap<String,String> jl_params=new LinkedHashMap<String, String>();
			jl_params.put("name", name_txt.getText().toString());
			jl_params.put("loginname", login_name_txt.getText().toString());
			jl_params.put("email", mail_txt.getText().toString());
			jl_params.put("phone", phone_txt.getText().toString());
			
			String address = "http://api.example/NewEvroTix/User_updateUser.do";
			Map<String, Object> serviceMap=(Map<String, Object>)HttpUtil.syncRequest(address, jl_params, parser);
			boolean updated=serviceMap.get("result").equals("1");
			if(updated){
				result="1";
				g.setUsername(name_txt.getText().toString());
				g.setLoginname(login_name_txt.getText().toString());
				g.setMail(mail_txt.getText().toString());
				g.setPhone(phone_txt.getText().toString());
			}else{
				tips=serviceMap.get("msg").toString();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			loadingPb.setVisibility(View.GONE);
			loading_layout.setVisibility(View.GONE);
			// On failure the server message is shown and, when a main board activity is
			// registered, also passed to its checkUser; on success saveUser completes the save and
			// closes this screen.
			if (result.equals("0")) {
				Toast toast = Toast.makeText(mySelf, tips,Toast.LENGTH_SHORT);
				toast.show();
				if(Global.getInstance().getMainBoardActivity()!=null)
					Global.getInstance().getMainBoardActivity().checkUser(mySelf,tips);
			}else{
				saveUser();
				super.onPostExecute(result);
			}
		}
	}
	
	
	/**
	 * Writes bm to a millisecond-named JPEG under the shouyi folder of external storage, then
	 * posts it as the multipart file "userImg" along with the session's encryption value. The JSON
	 * reply's flag decides the outcome: "true" puts the returned image URL into Global and yields
	 * "1", otherwise its msg becomes the tip.
	 */
	class LoadUpLoadTask extends AsyncTask<Integer, Integer, String>{
		String tips = "";
		@Override
		protected String doInBackground(Integer... params) {
			String result = "0";

			// 保存图片到sdcard
			File dir = new File(Environment.getExternalStorageDirectory()+"/shouyi");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String fileName = new Date().getTime() + ".jpg";
			File f = new File(dir, fileName);
			String photoUrl = f.getAbsolutePath();
			if (bm != null) {
				ImageUtil.bitmapToFile(photoUrl, bm);
			}

			File file=new File(photoUrl);
			if(!file.exists()){
				file.mkdirs();
			}
			
			Map<String, String> map=new HashMap<String, String>();
			map.put("encryption", Global.getInstance().getEncryption());
			
			Map<String, File> files=new HashMap<String, File>();
			files.put("userImg", file);
			try {
				String data=PostFile.post("https://api.example/NewEvroTix/servlet/UploadImg",map,files);
				
				// flag为true时data为图片地址，否则msg为提示信息
				JSONObject json=new JSONObject(data);
				if(json.get("flag").toString().equals("true")){
					service_img_url=json.get("data").toString();
					Global.getInstance().setUserimg(service_img_url);
					result="1";
				}else{
					tips=json.get("msg").toString();
				}
			} catch (Exception e) {
				// Any network, I/O or JSON failure ends here and is reported to the user as a
				// generic server error.
				Log.e(this.toString(), "异常："+e.toString());
				tips="服务器异常，请稍后再试";
			}
			return result;
		}
		
		

		@Override
		protected void onPostExecute(String result) {
			loading_layout.setVisibility(View.GONE);
			// On success the avatar is reloaded from the new URL in Global and the right menu is
			// told to refresh; unlike a profile save, the screen stays open.
			if (result.equals("0")) {
				Toast toast = Toast.makeText(mySelf, tips,Toast.LENGTH_SHORT);
				toast.show();
			}else{
				Toast toast =  Toast.makeText(mySelf, "头像更改成功！",Toast.LENGTH_SHORT);
				toast.show();
				if(!g.getUserimg().equals(""))
					mImageLoader.displayImage(g.getUserimg(), user_head_view);
				else
					user_head_view.setBackgroundResource(R.drawable.icon_user_head);
				
				Global.getInstance().sendRightMenuFragment(0);
				super.onPostExecute(result);
			}
		}
	}
}
