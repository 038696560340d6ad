/*
 * Full-screen viewer for one image whose URL comes from the intent extra "image". The back button
 * finishes the screen, and share fills content through NewsDetailActivity and opens the share
 * panel through mController. Download runs getPic on a worker thread: OkHttp fetch, decode, a JPEG
 * copy in the download dir through saveImage, insertion into MediaStore, path lookup and a
 * media-scan broadcast. The worker then posts code 1 or 2 to handler, which dismisses the shared
 * progress dialog and shows a toast. mController is a field initializer, so it is already set when
 * onCreate calls initData.
 */
package com.evrotix.news.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrotix.NewsDetailActivity;
import com.evrotix.R;
import com.evrotix.util.DiskCache;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;
import com.evrotix.view.CusImageView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageActivity extends Activity implements View.OnClickListener{

    private CusImageView show_img;
    /**
     * 要显示的图片的imgUrl
     */
    private String imgUrl ;
    /**
     * Alias for this, so the anonymous Thread, Runnable and Handler bodies can pass the activity
     * as a Context.
     */
    private ImageActivity mySelf = this;
    /**
     * Set by getPic and dismissed by handler for every message code it handles.
     */
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, since it sets the layout that findViewById reads.
        initView();
        initData();
    }

    private void initData() {
        UIUtils.initSharePlatforms(mySelf, mController);
    }

    /**
     * 初始化界面
     * <br>
     */
    private void initView() {
        setContentView(R.layout.activity_news_image);
        show_img=(CusImageView) findViewById(R.id.show_img);
        show_img.setOnClickListener(this);

        findViewById(R.id.ib_down).setOnClickListener(this);
        findViewById(R.id.ib_share).setOnClickListener(this);
        findViewById(R.id.ib_back).setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // imgUrl is read here, not in onCreate, so it stays null until the first focus change. It
        // is re-read, and Glide reloads, every time the window gains or loses focus.
        imgUrl=this.getIntent().getStringExtra("image");
        Glide.with(this).load(imgUrl).into(show_img);
    }
    /**
     * 设置点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            this.finish();
            break;
        // 分享
        case R.id.ib_share:
            doShare();
            break;
        // 下载
        case R.id.ib_down:
            getPic();
            break;
        default:
            break;
        }
    }

    /**
     * 直接在分享编辑页中进行分享
     */
    private void doShare()
    {
            // Share content comes from the NewsDetailActivity instance, not from imgUrl, so the
            // panel reflects that screen's data.
            NewsDetailActivity detailActivity=NewsDetailActivity.getInstance();
            detailActivity.setShareContent(mySelf, mController);
            mController.openShare(this,false);
    }




    /**
     * 设置分享的内容
     * <br>
     */
    private void setShareContent() {
        // Builds image-share content with imgUrl as the picture and a fixed title; doShare does
        // not call it.
        UIUtils.setShareContent(mySelf, mController, "", "", "i中脉图片分享", imgUrl, "");
    }

    public void getPic() {
        // Indeterminate and cancelable (the last two true arguments), so the user can dismiss it
        // while the worker keeps running.
        dialog = ProgressDialog
                .show(mySelf, "", "下载数据，请稍等 …", true, true);
        // Network and disk work stay off the main thread; results return only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    //获取图片并加入到图库
                    OkHttpClient client = new OkHttpClient();
                    // download the file
                    Request request = new Request.Builder()
                            .url(imgUrl)
                            .build();
                    // execute() blocks this worker thread until the response arrives.
                    ResponseBody body = client.newCall(request).execute().body();
                    InputStream in = body.byteStream();
                    // decodeStream returns null when the bytes are not an image, which the next
                    // check turns into the failure path.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // 错误页或不是图片的回复解不出位图，按下载失败处理
                    if (bitmap == null) {
                        throw new IOException("not an image: " + imgUrl);
                    }
                    // Writes a separate JPEG into the download dir before MediaStore stores its
                    // own copy, so a success leaves two files.
                    saveImage(bitmap);
                    // insertImage returns a content URI string, or null on failure, which becomes
                    // message code 2.
                    String inserResult = android.provider.MediaStore.Images.Media
                            .insertImage(ImageActivity.this.getContentResolver(),
                                    bitmap, "", "");
                    Log.d(this.toString(), "inserResult:" + inserResult);

                    Message msg = new Message();
                    // 发消息
                    if (inserResult == null) {
                        msg.what = 2;
                    } else {
                        msg.what = 1;
                        Uri uri = Uri.parse(inserResult);
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // Resolves the content URI to a file path by reading the DATA column of
                        // the first row.
                        Cursor actualimagecursor = mySelf.managedQuery(uri,proj,null,null,null);
                        int actual_image_column_index = actualimagecursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        String img_path = actualimagecursor
                                .getString(actual_image_column_index);

                        DiskCache.getInstance().getFile(imgUrl);



                        // The scan broadcast asks the media scanner to index the resolved file so
                        // gallery apps see it.
                        Uri fileUri = Uri.fromFile(new File(img_path));
                        Intent intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(fileUri);
                        mySelf.sendBroadcast(intent);


                        msg.obj = inserResult;
                    }
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O failure from the fetch, decode or insert reports code 2 so the dialog
                    // is still dismissed.
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();

    }


    public void saveImage(Bitmap bmp ) {
        try {
            File appDir = new File(Util.getDownDir());
            if (!appDir.exists()) {
                // mkdir creates only the last directory level, so the parent of getDownDir must
                // already exist.
                appDir.mkdir();
            }
            // Named by the current time in milliseconds plus ".jpg".
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);

            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            //在主线程提示图片保存目录
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Util.getDownDir can throw IOException here, which swaps the success
                        // toast for the out-of-space message.
                        UIUtils.showToast(mySelf, "图片保存目录-->:"+Util.getDownDir()+fileName);
                    } catch (IOException e) {
                        UIUtils.showToast(mySelf, "图片保存失败，请检查可用空间是否充足!");
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * the dialog and show toasts. Codes: 1 saved, 2 failed, 3 wait for download.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                dialog.dismiss();
                Toast.makeText(mySelf, "图片已下载到手机相册！", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                dialog.dismiss();
                Toast.makeText(mySelf, "图片保存失败！", Toast.LENGTH_SHORT).show();
                break;
            case 3:

                dialog.dismiss();
                Toast.makeText(mySelf, "请等待图片下载完成哦...", Toast.LENGTH_SHORT).show();
                break;

            }



        };
    };


    /**
     * Writes the bitmap as a JPEG to the DiskCache file for imgUrl, deleting any old file first,
     * then reports code 1 or 2. The media-scan broadcast is sent after the try block, so it goes
     * out on failure too.
     */
    private void onSaveBitmap(final Bitmap bitmap, final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = DiskCache.getInstance().getFile(imgUrl);
                String path = file.getAbsolutePath();
                Log.i(mySelf.toString(), "-->PATH:"+path);
                if(file.exists()){
                    file.delete();
                }

                FileOutputStream fout;
                try {
                    fout= new FileOutputStream(file);
                    //通过io流的方式来压缩保存图片
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    handler.sendEmptyMessage(1);

                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                    e.printStackTrace();
                }
                //保存图片后发送广播通知更新数据库
                Intent intent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(path));
                intent.setData(uri);
                context.sendBroadcast(intent);
            }
        }).start();

    }



    /**
     * Share service looked up by the "com.umeng.share" descriptor; initData and doShare both use
     * it.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

}
