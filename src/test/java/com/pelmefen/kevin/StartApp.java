/*
 * A single test that starts the app as a launcher would and prints rather than asserts: it finds
 * the launcher activity through the package manager, builds it with Bluetooth enabled, prints the
 * title, lamp names and tab labels, and renders the screen to a PNG. It fails when any step
 * throws.
 */
package com.pelmefen.kevin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmefen.kevin.ledcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, the stand-in phone, with Bluetooth on: the manifest's launcher
 * activity comes up, what the home screen shows is printed and the screen is written to
 * target/home.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Null when no launcher activity is declared, and the next line then throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("launcher: " + launcher.getName() + " in " + app.getClass().getSuperclass().getName());
		System.out.println("title: " + text(home, R.id.navigateTitle));
		System.out.println("lamps: " + text(home, R.id.drop_itemText1) + ", " + text(home, R.id.drop_itemText2) + ", "
				+ text(home, R.id.drop_itemText3) + ", " + text(home, R.id.drop_itemText4));
		System.out.println("tabs: " + text(home, R.id.home_img) + " | " + text(home, R.id.set_img));

		View screen = home.getWindow().getDecorView();
		// The decor view must be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Resolved against the working directory; FileOutputStream throws if target does not
		// exist.
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/**
	 * Throws ClassCastException when the id is not a TextView, including the two tab ids read this
	 * way.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
