/*
 * Wraps an HTML fragment in a complete page with a fixed viewport and an inline stylesheet. Six
 * styled variants cover three text sizes on either a light or a dark palette, and one more variant
 * adds no styles at all. markScore is separate: it sends a score type code on a background thread,
 * stores the returned score in the Global singleton and calls Global's sendRightMenuFragment(0).
 * It then shows the server's message as a short toast only when points were actually added.
 */
package com.evrotix.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evrotix.cc.Global;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static helpers only. The class keeps no state of its own; markScore writes its result into
 * Global.
 */
public class EvroTixUtil {

	/**
	 * Light page at medium size: body text 16px, item titles 16px and item dates 14px, with dark
	 * grey text on an off-white background. The fragment is placed verbatim between the body tags,
	 * so it must already be markup. A null fragment becomes the text "null" through string
	 * concatenation.
	 */
	public static String formatHtmlData(String html){
		// The viewport meta fixes the scale at 1 and disables user zoom, so text size comes only
		// from the font sizes below. Changing size therefore means choosing another of these
		// methods. img max-width:100% with height:auto scales wide images down to the screen width
		// and keeps their aspect ratio, iframes are stretched to full width, and break-all lets
		// long words or links wrap anywhere instead of widening the page.
		return "<html><head><meta content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\" name=\"viewport\" /> "+
				"<style type=\"text/css\">"+
				"body {word-break:break-all;background-color:transparent;font-size:16px;line-height:1.5;color:#3E3E3E;padding:8px 8px 0;padding-bottom:50px;background-color:#F8F7F5;font-family:Helvetica,STHeiti STXihei,Microsoft JhengHei,Microsoft YaHei,Tohoma,Arial;"+
				"} iframe{width:100%;margin:10px auto 10px auto;}img{max-width:100%;margin:10px 0 10px 0;height:auto;} p{padding: 0px;margin: 0px;}" +
				".list{padding:0px;}" +
				".right{width:13px;height:30px;float:right;margin:0px;margin-right:5px;}" +
				".item{float:left;width:90%;}" +
				".items{height:auto;overflow:hidden;border-bottom:1px solid #E7E5E5;padding-top:5px;padding-bottom:5px;}" +
				".item .title{display:block;font-size:16px;color:#333;}" +
				".item .date{display:block;font-size:14px;color:#999;}" +
				
				".nav {background-color:#E8E8E8;height:40px;line-height: 40px;margin-bottom:10px;}" +
				".nav img{float:left;margin-top:4px;width:30px;height:30px;margin-left:5px;}" +
				".nav lable{float:left;font-size:16px;color:#444;margin-left:5px;}" +
				
				".parsie{float:right;}" +
				".parsie img{margin:4px 5px 0 0;height:20px;width:20px;float:left;}" +
				".parsie span{font-size:14px;margin-top:5px;float:left;}" +	
				
				".top-date{float:left;font-size:14px;margin-top:5px;}"+
				
				".down{height:40px;margin-top:10px;margin-bottom:10px;border-bottom:1px solid #E7E5E5;}" +
				".down a{background-color:#3F92D8;color:#fff;font-size:14px;padding-left:10px;padding-right:10px;padding-top:5px;padding-bottom:5px; border: 0 none;border-radius: 4px;float:right;text-decoration:none;}" +
				".down img{height:30px;height:30px;float:left;margin:0px;}" +
				".down span{margin-left:10px;font-size:20px;}" +
				
				
				
				"</style></head><body>" + html + "</body></html>";
	}
	
	/**
	 * Same stylesheet as formatHtmlData, except body text and item titles are 22px and item dates
	 * 16px. The nav, parsie, top-date and down rules keep their fixed sizes, so only article text
	 * and list entries grow.
	 */
	public static String formatHtmlDataMax(String html){
		// Each method holds its own complete copy of the stylesheet. A rule changed here must be
		// copied by hand into the other five styled templates, or the sizes and palettes will
		// drift apart.
		return "<html><head><meta content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\" name=\"viewport\" /> "+
                "<style type=\"text/css\">"+
                "body {word-break:break-all;background-color:transparent;font-size:22px;line-height:1.5;color:#3E3E3E;padding:8px 8px 0;padding-bottom:50px;background-color:#F8F7F5;font-family:Helvetica,STHeiti STXihei,Microsoft JhengHei,Microsoft YaHei,Tohoma,Arial;"+
                "} iframe{width:100%;margin:10px auto 10px auto;}img{max-width:100%;margin:10px 0 10px 0;height:auto;} p{padding: 0px;margin: 0px;}" +
                ".list{padding:0px;}" +
                ".right{width:13px;height:30px;float:right;margin:0px;margin-right:5px;}" +
                ".item{float:left;width:90%;}" +
                ".items{height:auto;overflow:hidden;border-bottom:1px solid #E7E5E5;padding-top:5px;padding-bottom:5px;}" +
                ".item .title{display:block;font-size:22px;color:#333;}" +
                ".item .date{display:block;font-size:16px;color:#999;}" +
                
                ".nav {background-color:#E8E8E8;height:40px;line-height: 40px;margin-bottom:10px;}" +
                ".nav img{float:left;margin-top:4px;width:30px;height:30px;margin-left:5px;}" +
                ".nav lable{float:left;font-size:16px;color:#444;margin-left:5px;}" +
                
                ".parsie{float:right;}" +
                ".parsie img{margin:4px 5px 0 0;height:20px;width:20px;float:left;}" +
                ".parsie span{font-size:14px;margin-top:5px;float:left;}" +     
                
                ".top-date{float:left;font-size:14px;margin-top:5px;}"+
                
                ".down{height:40px;margin-top:10px;margin-bottom:10px;border-bottom:1px solid #E7E5E5;}" +
                ".down a{background-color:#3F92D8;color:#fff;font-size:14px;padding-left:10px;padding-right:10px;padding-top:5px;padding-bottom:5px; border: 0 none;border-radius: 4px;float:right;text-decoration:none;}" +
                ".down img{height:30px;height:30px;float:left;margin:0px;}" +
                ".down span{margin-left:10px;font-size:20px;}" +
                
                
                
                "</style></head><body>" + html + "</body></html>";
	}
	
	/**
	 * Smallest light variant: body text and item titles 14px, item dates 12px. Everything else
	 * matches formatHtmlData.
	 */
	public static String formatHtmlDataMin(String html){
		// The body, title and date sizes of the three light variants are 14/14/12 here, 16/16/14
		// in formatHtmlData and 22/22/16 in formatHtmlDataMax. The dark variants repeat the same
		// three sets.
		return "<html><head><meta content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\" name=\"viewport\" /> "+
                "<style type=\"text/css\">"+
                "body {word-break:break-all;background-color:transparent;font-size:14px;line-height:1.5;color:#3E3E3E;padding:8px 8px 0;padding-bottom:50px;background-color:#F8F7F5;font-family:Helvetica,STHeiti STXihei,Microsoft JhengHei,Microsoft YaHei,Tohoma,Arial;"+
                "} iframe{width:100%;margin:10px auto 10px auto;}img{max-width:100%;margin:10px 0 10px 0;height:auto;} p{padding: 0px;margin: 0px;}" +
                ".list{padding:0px;}" +
                ".right{width:13px;height:30px;float:right;margin:0px;margin-right:5px;}" +
                ".item{float:left;width:90%;}" +
                ".items{height:auto;overflow:hidden;border-bottom:1px solid #E7E5E5;padding-top:5px;padding-bottom:5px;}" +
                ".item .title{display:block;font-size:14px;color:#333;}" +
                ".item .date{display:block;font-size:12px;color:#999;}" +
                
                ".nav {background-color:#E8E8E8;height:40px;line-height: 40px;margin-bottom:10px;}" +
                ".nav img{float:left;margin-top:4px;width:30px;height:30px;margin-left:5px;}" +
                ".nav lable{float:left;font-size:16px;color:#444;margin-left:5px;}" +
                
                ".parsie{float:right;}" +
                ".parsie img{margin:4px 5px 0 0;height:20px;width:20px;float:left;}" +
                ".parsie span{font-size:14px;margin-top:5px;float:left;}" +     
                
                ".top-date{float:left;font-size:14px;margin-top:5px;}"+
                
                ".down{height:40px;margin-top:10px;margin-bottom:10px;border-bottom:1px solid #E7E5E5;}" +
                ".down a{background-color:#3F92D8;color:#fff;font-size:14px;padding-left:10px;padding-right:10px;padding-top:5px;padding-bottom:5px; border: 0 none;border-radius: 4px;float:right;text-decoration:none;}" +
                ".down img{height:30px;height:30px;float:left;margin:0px;}" +
                ".down span{margin-left:10px;font-size:20px;}" +
                
                
                
                "</style></head><body>" + html + "</body></html>";
	}
	
	/**
	 * Dark counterpart of formatHtmlData at the same 16/16/14 sizes. Body text, item titles, item
	 * dates and the items and down borders all become #aaaaaa on a #141414 background. The nav bar
	 * keeps its #E8E8E8 background with #444 label text, and the down link keeps its blue fill and
	 * white text, in both palettes.
	 */
	public static String formatHtmlDataBlack(String html){
		// The body rule declares background-color twice, first transparent and then #141414. CSS
		// applies the later declaration, so the page is dark; the light templates work the same
		// way with #F8F7F5.
		return "<html><head><meta content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\" name=\"viewport\" /> "+
				"<style type=\"text/css\">"+
				"body {word-break:break-all;background-color:transparent;font-size:16px;line-height:1.5;color:#aaaaaa;padding:8px 8px 0;padding-bottom:50px;background-color:#141414;font-family:Helvetica,STHeiti STXihei,Microsoft JhengHei,Microsoft YaHei,Tohoma,Arial;"+
				"} iframe{width:100%;margin:10px auto 10px auto;}img{max-width:100%;margin:10px 0 10px 0;height:auto;} p{padding: 0px;margin: 0px;}" +
				".list{padding:0px;}" +
				".right{width:13px;height:30px;float:right;margin:0px;margin-right:5px;}" +
				".item{float:left;width:90%;}" +
				".items{height:auto;overflow:hidden;border-bottom:1px solid #aaaaaa;padding-top:5px;padding-bottom:5px;}" +
				".item .title{display:block;font-size:16px;color:#aaaaaa;}" +
				".item .date{display:block;font-size:14px;color:#aaaaaa;}" +
				
				".nav {background-color:#E8E8E8;height:40px;line-height: 40px;margin-bottom:10px;}" +
				".nav img{float:left;margin-top:4px;width:30px;height:30px;margin-left:5px;}" +
				".nav lable{float:left;font-size:16px;color:#444;margin-left:5px;}" +
				
				".parsie{float:right;}" +
				".parsie img{margin:4px 5px 0 0;height:20px;width:20px;float:left;}" +
				".parsie span{font-size:14px;margin-top:5px;float:left;}" +	
				
				".top-date{float:left;font-size:14px;margin-top:5px;}"+
				
				".down{height:40px;margin-top:10px;margin-bottom:10px;border-bottom:1px solid #aaaaaa;}" +
				".down a{background-color:#3F92D8;color:#fff;font-size:14px;padding-left:10px;padding-right:10px;padding-top:5px;padding-bottom:5px; border: 0 none;border-radius: 4px;float:right;text-decoration:none;}" +
				".down img{height:30px;height:30px;float:left;margin:0px;}" +
				".down span{margin-left:10px;font-size:20px;}" +
				
				
				
				"</style></head><body>" + html + "</body></html>";
	}
	
	/**
	 * Dark palette at the large sizes: 22px body text and item titles, 16px item dates. The layout
	 * and every fixed-size rule match formatHtmlDataMax.
	 */
	public static String formatHtmlDataMaxBlack(String html){
		// Only the colour values differ from formatHtmlDataMax. Any layout change made there has
		// to be repeated here to keep the two in step.
		return "<html><head><meta content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\" name=\"viewport\" /> "+
                "<style type=\"text/css\">"+
                "body {word-break:break-all;background-color:transparent;font-size:22px;line-height:1.5;color:#aaaaaa;padding:8px 8px 0;padding-bottom:50px;background-color:#141414;font-family:Helvetica,STHeiti STXihei,Microsoft JhengHei,Microsoft YaHei,Tohoma,Arial;"+
                "} iframe{width:100%;margin:10px auto 10px auto;}img{max-width:100%;margin:10px 0 10px 0;height:auto;} p{padding: 0px;margin: 0px;}" +
                ".list{padding:0px;}" +
                ".right{width:13px;height:30px;float:right;margin:0px;margin-right:5px;}" +
                ".item{float:left;width:90%;}" +
                ".items{height:auto;overflow:hidden;border-bottom:1px solid #aaaaaa;padding-top:5px;padding-bottom:5px;}" +
                ".item .title{display:block;font-size:22px;color:#aaaaaa;}" +
                ".item .date{display:block;font-size:16px;color:#aaaaaa;}" +
                
                ".nav {background-color:#E8E8E8;height:40px;line-height: 40px;margin-bottom:10px;}" +
                ".nav img{float:left;margin-top:4px;width:30px;height:30px;margin-left:5px;}" +
                ".nav lable{float:left;font-size:16px;color:#444;margin-left:5px;}" +
                
                ".parsie{float:right;}" +
                ".parsie img{margin:4px 5px 0 0;height:20px;width:20px;float:left;}" +
                ".parsie span{font-size:14px;margin-top:5px;float:left;}" +     
                
                ".top-date{float:left;font-size:14px;margin-top:5px;}"+
                
                ".down{height:40px;margin-top:10px;margin-bottom:10px;border-bottom:1px solid #aaaaaa;}" +
                ".down a{background-color:#3F92D8;color:#fff;font-size:14px;padding-left:10px;padding-right:10px;padding-top:5px;padding-bottom:5px; border: 0 none;border-radius: 4px;float:right;text-decoration:none;}" +
                ".down img{height:30px;height:30px;float:left;margin:0px;}" +
                ".down span{margin-left:10px;font-size:20px;}" +
                
                
                
                "</style></head><body>" + html + "</body></html>";
	}
	
	/**
	 * Dark palette at the small sizes: 14px body text and item titles, 12px item dates. The layout
	 * matches formatHtmlDataMin.
	 */
	public static String formatHtmlDataMinBlack(String html){
		// Only the colour values differ from formatHtmlDataMin. Body, item and down borders use
		// #aaaaaa instead of #E7E5E5.
		return "<html><head><meta content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\" name=\"viewport\" /> "+
                "<style type=\"text/css\">"+
                "body {word-break:break-all;background-color:transparent;font-size:14px;line-height:1.5;color:#aaaaaa;padding:8px 8px 0;padding-bottom:50px;background-color:#141414;font-family:Helvetica,STHeiti STXihei,Microsoft JhengHei,Microsoft YaHei,Tohoma,Arial;"+
                "} iframe{width:100%;margin:10px auto 10px auto;}img{max-width:100%;margin:10px 0 10px 0;height:auto;} p{padding: 0px;margin: 0px;}" +
                ".list{padding:0px;}" +
                ".right{width:13px;height:30px;float:right;margin:0px;margin-right:5px;}" +
                ".item{float:left;width:90%;}" +
                ".items{height:auto;overflow:hidden;border-bottom:1px solid #aaaaaa;padding-top:5px;padding-bottom:5px;}" +
                ".item .title{display:block;font-size:14px;color:#aaaaaa;}" +
                ".item .date{display:block;font-size:12px;color:#aaaaaa;}" +
                
                ".nav {background-color:#E8E8E8;height:40px;line-height: 40px;margin-bottom:10px;}" +
                ".nav img{float:left;margin-top:4px;width:30px;height:30px;margin-left:5px;}" +
                ".nav lable{float:left;font-size:16px;color:#444;margin-left:5px;}" +
                
                ".parsie{float:right;}" +
                ".parsie img{margin:4px 5px 0 0;height:20px;width:20px;float:left;}" +
                ".parsie span{font-size:14px;margin-top:5px;float:left;}" +     
                
                ".top-date{float:left;font-size:14px;margin-top:5px;}"+
                
                ".down{height:40px;margin-top:10px;margin-bottom:10px;border-bottom:1px solid #aaaaaa;}" +
                ".down a{background-color:#3F92D8;color:#fff;font-size:14px;padding-left:10px;padding-right:10px;padding-top:5px;padding-bottom:5px; border: 0 none;border-radius: 4px;float:right;text-decoration:none;}" +
                ".down img{height:30px;height:30px;float:left;margin:0px;}" +
                ".down span{margin-left:10px;font-size:20px;}" +
                
                
                
                "</style></head><body>" + html + "</body></html>";
	}
	
	/**
	 * Bare page with the same viewport meta and no stylesheet. No font size, colour, image width
	 * or word-break rules apply, so wide images and long words are not constrained by this
	 * wrapper.
	 */
	public static String formatHtmlDatafigshow(String html){
            return "<html><head><meta content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\" name=\"viewport\" /></head><body>" + html + "</body></html>";
	}

	/**
	 * 登录用户按积分策略 type 加积分(同分享后的 LoadTask)：保存新积分，加了分时提示服务器的 scoremsg
	 */
	public static void markScore(final String type, final Context context) {
		// An empty encryption value in Global ends the call before any task or request starts. In
		// that case no score is sent, nothing is stored and no toast appears.
		if (Global.getInstance().getEncryption().equals("")) {
			return;
		}
		// doInBackground runs the blocking request off the main thread, and onPostExecute then
		// runs on the main thread, where a toast can be shown. The returned string is the only
		// value passed from the first step to the second, and an empty string means there is
		// nothing to show.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The parser is keyed to details, so the parsed response can carry a details
				// entry; the code below casts that entry to a map and reads score, addscore and
				// scoremsg from it.
				OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
				parser.setKey("", "details");
				LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
				// type is the only request parameter. The final fields type and context are
				// captured so the anonymous task can use them on both threads.
				jl_params.put("type", type);
				Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil.syncRequest(
						"http://app-server.example/NewEvroTix/User_markScore.do", jl_params, parser);
				// A result other than "1", or a reply without details, returns an empty string.
				// Global's score is left unchanged in that case and no toast follows.
				if (!"1".equals(serviceMap.get("result")) || !serviceMap.containsKey("details")) {
					return "";
				}
				Map<String, Object> details = (Map<String, Object>) serviceMap.get("details");
				// A details map without score also stops here, before Global is touched, so an
				// incomplete reply does not overwrite the saved score.
				if (!details.containsKey("score")) {
					return "";
				}
				// The score is stored as text and sendRightMenuFragment(0) is called after it.
				// Both calls run on the background thread, not the main thread.
				Global.getInstance().setScore(details.get("score").toString());
				Global.getInstance().sendRightMenuFragment(0);
				// The message is returned only when addscore and scoremsg both exist and addscore
				// parses above zero. For example, addscore "5" returns scoremsg, while addscore
				// "0" returns empty, so the score is saved silently. addscore must be an integer
				// string, because Integer.parseInt throws on anything else.
				if (details.containsKey("addscore") && details.containsKey("scoremsg")
						&& Integer.parseInt(details.get("addscore").toString()) > 0) {
					return details.get("scoremsg").toString();
				}
				return "";
			}

			@Override
			protected void onPostExecute(String tips) {
				// Only a non-empty message is toasted, using the context captured when markScore
				// was called.
				if (!tips.equals("")) {
					Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
