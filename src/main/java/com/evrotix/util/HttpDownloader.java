/*
 * Downloads a URL into the app cache directory on the calling thread and reports progress to an
 * optional Handler through Message.what codes. The codes are -1 for failure, 0 for start (content
 * length in arg1), 1 for periodic progress, 2 for done and -2 for stopped. Another thread can call
 * setStop(true) to end the copy loop, and the partial file is then deleted. The target path stays
 * in a field so getSavedPath can return it later.
 */
package com.evrotix.util;

import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

//文件下载
public class HttpDownloader{
/**
 * Progress is posted once every 500 non-empty reads; with the 128-byte buffer that is at most 500
 * × 128 = 64,000 bytes between updates.
 */
int MSG_SEND_FREQUENCY = 500;
int msg_send_count = 0;
/**
 * setStop writes this flag. It is checked after each written chunk and again in the finally block.
 */
boolean stop = false;
String savedPath;

public HttpDownloader(){

}
public String download(String urlStr,String fileName, Handler handler){
    if(!URLUtil.isNetworkUrl(urlStr)){
      sendMsg(handler,-1);
      return "";
    }
    // When no name is given, the text after the last slash is used, e.g. ".../files/a.png" gives
    // "a.png".
    if(fileName == null || fileName.equals("")){
      int pos = urlStr.lastIndexOf("/");
      fileName = urlStr.substring(pos+1);
    }
    try {
      savedPath = Util.getCacheDir()+fileName;
    } catch (IOException e) {
    	sendMsg(handler,-1);
      return "";
    }

    InputStream inStream = null;
    FileOutputStream outStream = null;
    int downloadLen = 0;
    try {
      URL url = new URL(urlStr);
      URLConnection conn = url.openConnection();
      conn.connect();
      int fileSize = conn.getContentLength();
      // arg1 carries getContentLength, which is -1 when the server sends no length.
      sendMsg(handler,0,fileSize);
      inStream = conn.getInputStream();
      if (inStream == null) {
        throw new RuntimeException("Stream is null");
      }
      File file = new File(savedPath);
      if(!file.exists()){
        file.createNewFile();
      }
      file.getAbsolutePath();
      outStream = new FileOutputStream(file);
      byte[] buffer = new byte[128];
      while(true){
        int num= inStream.read(buffer);
        downloadLen += num;
        if(num > 0){
          msg_send_count++ ;
          // The counter is a field, so its count carries over between downloads made on the same
          // instance.
          if(msg_send_count >= MSG_SEND_FREQUENCY){
            msg_send_count = 0;
            sendMsg(handler,1,downloadLen);
          }
          outStream.write(buffer,0,num);
          // The chunk is written before the stop check, so the partial file holds it until finally
          // deletes the file.
          if(stop){
            break;
          }
        }else {
          break;
        }
      }

    } catch (Exception e) {
    	sendMsg(handler,-1);
      e.printStackTrace();
      return "";
    }

    finally {
      try{
        if(inStream != null){
          inStream.close();
        }
      } catch(Exception e){}
      try{
        if(outStream != null){
          outStream.close();
        }
      } catch(Exception e){}
      // This runs after both streams are closed, so the partial file is no longer held open when
      // it is deleted.
      if(stop){
        File file = new File(savedPath);
        if(file.exists()){
          file.delete();
        }
      }
    }
    // savedPath is returned in both cases, so callers tell a finished download from a stopped one
    // by the 2 or -2 message.
    if(!stop){
      sendMsg(handler,2,downloadLen);
    }else{
    	sendMsg(handler,-2,downloadLen);
    }
    return savedPath;
  }
  public void setStop(boolean stop){
    this.stop = stop;
  }

  public String getSavedPath(){
    return savedPath;
  }
  /**
   * A null handler turns every notification into a no-op, so download can run without progress
   * reporting.
   */
  private void sendMsg(Handler handler,int what,int arg1){
     if(handler != null){
      Message message = new Message();
      message.what = what;
      message.arg1 = arg1;
      handler.sendMessage(message);
    }
  }
   private void sendMsg(Handler handler,int what){
    sendMsg(handler,what,0);
  }
}
