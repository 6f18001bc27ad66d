package com.raltedex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.raltedex.activity.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn test -Dtest=Start. Starts the backend stand-in, launches the app through the
 * manifest's launcher intent, runs it until the home page shows, prints the home page's texts and
 * saves its picture as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Screens.backend();
		Activity init = Screens.open(Screens.launcher());
		HomeActivity home = Screens.next(init);
		// The list adapter being set is the sign that the home page has loaded.
		Screens.waitFor(() -> ((ListView) home.findViewById(com.raltedex.o2o.cqcsdz.R.id.list)).getAdapter() != null);
		View root = home.getWindow().getDecorView();
		// The decor view must be measured and laid out at 480 x 800 before it is drawn, or it has
		// no size. The bitmap has the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println(Screens.texts(root));
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(new File("target/home.png"))) {
			// The PNG format ignores the quality of 100. This write needs target/ to exist, which
			// Maven creates.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
