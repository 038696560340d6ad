/*
 * Walks the photo channel from LoadingActivity through AdActivity to home, with a user token set
 * in Global. It checks one photo set row's praise, favourite, share and download, and a favourite
 * that fails while the server is down. It also checks the intent a photo set starts, and paging to
 * the end and then to an error. While it is added, an okhttp interceptor records the scheme of
 * each request that carries the token. The @After step sets the encryption back.
 */
package com.evrotix.ui.fragment.news;

import static com.evrotix.NewsDetailActivityTest.favourites;
import static com.evrotix.ui.fragment.news.SubjectIndicatorFragmentTest.more;
import static com.evrotix.ui.fragment.news.SubjectIndicatorFragmentTest.row;
import static com.evrotix.ui.fragment.news.SubjectIndicatorFragmentTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotix.AppTest;
import com.evrotix.FigureShowDetailsActivity;
import com.evrotix.LoadingActivity;
import com.evrotix.R;
import com.evrotix.cc.Global;
import com.evrotix.news.image.ImageActivityTest.Gallery;
import com.evrotix.ui.activity.AdActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The photo channel from the app's start: paging, praise, favourite with sync, download, share, a photo set. */
@RunWith(RobolectricTestRunner.class)
public class PhotosIndicatorFragmentTest extends AppTest {

	@After
	public void signedOut() {
		Global.getInstance().setEncryption("");
	}

	@Test
	public void photoSetsPagedPraisedKeptAndSaved() throws Exception {
		Gallery.install();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		next(AdActivity.class);
		HomeTabActivity home = next(HomeTabActivity.class);
		Global.getInstance().setEncryption("tok-lisi");
		((ViewGroup) home.findViewById(R.id.hsv_content)).getChildAt(1).performClick();
		final ListView list = (ListView) home.findViewById(R.id.photos_xlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count is ten photo sets plus the list's two extra views.
				return list.getCount() == 10 + 2;
			}
		});

		// the user's token goes over TLS only
		final List<String> sent = new ArrayList<String>();
		Interceptor record = new Interceptor() {
			public Response intercept(Chain chain) throws IOException {
				// Only requests whose URL carries this token are recorded, and each request goes
				// on unchanged.
				if (chain.request().urlString().contains("encryption=tok-lisi"))
					sent.add(chain.request().httpUrl().scheme());
				return chain.proceed(chain.request());
			}
		};
		// The interceptor is added after the first page has loaded, so only the three actions
		// below are recorded.
		interceptors().add(record);
		View first = row(list, "山村小学");
		TextView praise = (TextView) first.findViewById(R.id.praise);
		assertEquals("36", praise.getText().toString());
		praise.performClick();
		waitToast("赞成功!");
		assertEquals("37", praise.getText().toString());
		praise.performClick();
		// A second praise is refused at once, with no wait for the server.
		assertEquals("您已赞过!", toast());
		first.findViewById(R.id.collect).performClick();
		waitToast("同步成功!");
		// The favourites for "2" now list set 12, the same id that the row's page intent carries
		// below.
		assertTrue(favourites("2").contains("12,"));
		interceptors().remove(record);
		assertEquals("[https, https, https]", sent.toString()); // praise, favourite, sync
		first.findViewById(R.id.collect).performClick();
		assertEquals("您已收藏!", toast());
		// a favourite the server did not take is not shown as kept
		StubServer.setDown(true);
		TextView collect = (TextView) row(list, "滨江步道").findViewById(R.id.collect);
		collect.performClick();
		waitToast("收藏失败，检查网络是否正常.");
		// The count stays at 3, because a favourite the server did not take is not counted.
		assertEquals("3", collect.getText().toString());
		StubServer.setDown(false);
		// row scrolls the list, so the view found earlier may have been reused for another row. It
		// is looked up again.
		first = row(list, "山村小学");
		first.findViewById(R.id.share).performClick();
		first.findViewById(R.id.download).performClick();
		waitToast("图片已下载到手机相册！");
		// The saved file decodes to the picture's width, 80 pixels.
		assertEquals(80, android.graphics.BitmapFactory.decodeFile(Gallery.file(Gallery.PICTURE).getPath()).getWidth());

		first.findViewById(R.id.photos_rl).performClick();
		Intent set = shadowOf(home).getNextStartedActivity();
		assertEquals(FigureShowDetailsActivity.class.getName(), set.getComponent().getClassName());
		assertEquals(12, set.getIntExtra("id", 0));
		assertEquals("http://i.newsportal.example/static/f4_b.png", set.getStringExtra("shareImg"));

		more(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The second page adds two more sets.
				return list.getCount() == 12 + 2;
			}
		});
		row(list, "初雪中的古城墙");
		more(list);
		waitToast("已经到底啦!");
		StubServer.setDown(true);
		more(list);
		// The same pull with the server down ends in the error notice.
		waitToast("好像出现了一点小问题，请稍后再试~~");
	}
}
