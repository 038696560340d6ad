// Stand-in for the device: starts the stand-in news server, opens LoadingActivity under Robolectric
// and lets the app carry on by itself, the main looper running in real time. Each screen that the
// app starts is opened from its intent, as Android would; its name and texts are printed and a PNG
// of it goes to target/screens/ once it has been shown for a moment (or when the next screen takes
// over sooner), for the home screen after it has shown its news for a few seconds; a dialog shown
// over a screen (a guide picture) gets a second PNG. It taps nothing.
// Run (README, "Start"): mvn -q test -Dtest=AppHost
// Its name does not end in Test, so the build's test run leaves it out.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrotix.LoadingActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	private static final long HOME_MS = 6000; // how long the home screen runs before the host stops
	private static final long SHOW_MS = 2000; // when another screen is drawn
	private static final long LIMIT_MS = 60000;
	private final File dir = new File("target/screens");
	private int shots;

	@Test
	public void run() throws Exception {
		StubServer.start();
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
		ActivityController<? extends Activity> screen = open(Robolectric.buildActivity(LoadingActivity.class));
		long start = System.currentTimeMillis(), home = 0, last = start, opened = start;
		boolean shown = false;
		while (System.currentTimeMillis() - start < LIMIT_MS && (home == 0 || last - home < HOME_MS)) {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (!shown && home == 0 && (next != null || now - opened > SHOW_MS)) {
				show(screen.get());
				shown = true;
			}
			if (next == null || next.getComponent() == null)
				continue;
			// the screen that gives way goes to the back, or away when it has finished
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen.pause();
			ActivityController<? extends Activity> old = screen;
			screen = open(Robolectric.buildActivity(cls, next));
			old.stop();
			if (old.get().isFinishing())
				old.destroy();
			opened = now;
			shown = false;
			if (screen.get() instanceof HomeTabActivity)
				home = now;
		}
		show(screen.get());
		if (home == 0)
			throw new AssertionError("the home screen did not open within " + LIMIT_MS / 1000 + " s");
	}

	private ActivityController<? extends Activity> open(ActivityController<? extends Activity> c) {
		System.out.println("== " + c.get().getClass().getSimpleName() + " opens");
		c.setup();
		return c;
	}

	/**
	 * Prints the screen's texts and writes its PNG: the decor view drawn at the display's size; when
	 * dialogs are shown over it, a second PNG with them on top.
	 */
	private void show(Activity a) throws Exception {
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		Bitmap bm = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		StringBuilder sb = new StringBuilder();
		String name = String.format("%02d-%s", ++shots, a.getClass().getSimpleName());
		draw(a.getWindow(), canvas, dm, sb);
		sb.append("\n   -> ").append(png(bm, name));
		boolean dialogs = false;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) {
				sb.append("\n   dialog: ");
				draw(d.getWindow(), canvas, dm, sb);
				dialogs = true;
			}
		if (dialogs)
			sb.append("\n   -> ").append(png(bm, name + "-dialog"));
		System.out.println(a.getClass().getSimpleName() + ": " + sb);
	}

	private File png(Bitmap bm, String name) throws Exception {
		File f = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return f;
	}

	/** A window laid out as its attributes ask (full size, or its content's size centred, dimming what is behind it). */
	private static void draw(Window w, Canvas canvas, DisplayMetrics dm, StringBuilder sb) {
		WindowManager.LayoutParams lp = w.getAttributes();
		View decor = w.getDecorView();
		decor.measure(spec(lp.width, dm.widthPixels), spec(lp.height, dm.heightPixels));
		int x = (dm.widthPixels - decor.getMeasuredWidth()) / 2, y = (dm.heightPixels - decor.getMeasuredHeight()) / 2;
		decor.layout(x, y, x + decor.getMeasuredWidth(), y + decor.getMeasuredHeight());
		if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
			canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
		canvas.save();
		canvas.translate(x, y);
		decor.draw(canvas);
		canvas.restore();
		texts(decor, sb);
	}

	private static int spec(int size, int max) {
		if (size == WindowManager.LayoutParams.WRAP_CONTENT)
			return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
		return View.MeasureSpec.makeMeasureSpec(size > 0 ? Math.min(size, max) : max, View.MeasureSpec.EXACTLY);
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
