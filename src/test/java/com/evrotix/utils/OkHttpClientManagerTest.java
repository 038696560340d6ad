package com.evrotix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evrotix.AppTest;
import com.evrotix.entity.ProductCategoryEntity;
import com.evrotix.http.HttpUrl;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON calls' rule: the body read into the callback's type, or the error, handed over on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest extends AppTest {

	private final List<Object> got = new ArrayList<Object>();

	private <T> void get(String url, OkHttpClientManager.ResultCallback<T> cb) {
		OkHttpClientManager.getAsyn(url, cb);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return got.size() == 2;
			}
		});
	}

	private void took(Object o) {
		got.add(Looper.myLooper() == Looper.getMainLooper());
		got.add(o);
	}

	@Test
	public void entityFromJson() {
		get(HttpUrl.getProductCategory(), new OkHttpClientManager.ResultCallback<ProductCategoryEntity>() {
			public void onError(Request request, Exception e) {
				took(e);
			}

			public void onResponse(ProductCategoryEntity response) {
				took(response);
			}
		});
		assertEquals(true, got.get(0));
		ProductCategoryEntity e = (ProductCategoryEntity) got.get(1);
		assertEquals("", e.getError());
		assertTrue(e.getProductCategories().size() > 0);
	}

	@Test
	public void stringBodyAsItIs() {
		get(HttpUrl.getHotKeyWord(), new OkHttpClientManager.ResultCallback<String>() {
			public void onError(Request request, Exception e) {
				took(e);
			}

			public void onResponse(String response) {
				took(response);
			}
		});
		assertEquals(true, got.get(0));
		assertTrue(String.valueOf(got.get(1)), ((String) got.get(1)).startsWith("{\"error\":\"\""));
	}

	@Test
	public void failureGoesToOnError() {
		get(HttpUrl.Url + "noSuchCall", new OkHttpClientManager.ResultCallback<String>() {
			public void onError(Request request, Exception e) {
				took(e);
			}

			public void onResponse(String response) {
				took(response);
			}
		});
		assertEquals(true, got.get(0));
		assertNotNull((Exception) got.get(1));
	}
}
