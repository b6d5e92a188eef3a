// Host of the start command (stubs/server): starts the stand-in server and runs the app under Robolectric from
// LoadingActivity, as Android would launch it; prints the screen that shows with its visible texts and writes a PNG.
// mvn -q test -Dtest=StartApp [-Dstart.user=NAME -Dstart.password=PW] : with a user, it sets the server on the
// login screen's 设置 page to the stand-in's address and logs in.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(Integer.getInteger("start.port", 0));
		System.out.println("stand-in server: " + server.address());
		Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screen = follow(screen);
		String user = System.getProperty("start.user");
		if (user != null) {
			screen.findViewById(R.id.login_setting).performClick();
			Intent setting = shadowOf(screen).peekNextStartedActivity();
			Activity set = follow(screen);
			((EditText) set.findViewById(R.id.server_address_et1)).setText(server.address());
			set.findViewById(R.id.save_btn).performClick();
			shadowOf(screen).receiveResult(setting, 100, null);
			((EditText) screen.findViewById(R.id.login_username_et)).setText(user);
			((EditText) screen.findViewById(R.id.login_password_et)).setText(System.getProperty("start.password", ""));
			screen.findViewById(R.id.login_btn).performClick();
			for (int i = 0; i < 300 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			screen = follow(screen);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		System.out.println("texts: " + sb);
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File(System.getProperty("start.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + png.getAbsolutePath());
		server.stop();
	}

	/** The activity that the given one started, created and shown; the given one when it started none. */
	private static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return from;
		}
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return a;
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
