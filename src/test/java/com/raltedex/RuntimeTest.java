/*
 * Checks three runtime pieces of the application: the server URL built from its settings, the user
 * kept across a restart, and Comm.distance in metres.
 */
package com.raltedex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.raltedex.activity.RaltedexApplication;
import com.raltedex.utils.Comm;
import com.raltedex.utils.RaltedexProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {
	@Test
	public void serverUrlComesFromTheSettings() {
		RaltedexProperties config = Screens.app().getConfig();
		assertEquals("http://localhost:18765/mapi/index.php", config.getProperty("server_url"));
		config.put("host", "m");
		// Setting host puts it in front of the host name: "m" turns localhost into m.localhost.
		assertEquals("http://m.localhost:18765/mapi/index.php", config.getProperty("server_url"));
	}

	@Test
	public void userIsKeptAcrossARestart() {
		RaltedexApplication app = Screens.app();
		app.setUserInfo(2, "li@cqcsdz.com", "654321", "李四", "/img/avatar_2.png", 1);
		// A second application on the same base context stands for a restart: onCreate must load
		// the user that the first one saved.
		RaltedexApplication restarted = new RaltedexApplication();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
				ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		assertEquals(2, restarted.getUser_id());
		assertEquals("李四", restarted.getUser_name());
		assertEquals("654321", restarted.getUser_pwd());
	}

	@Test
	public void distanceIsInMetres() {
		// Points one degree apart on the equator come to about 111319.5 metres, within 1 metre,
		// and a point to itself comes to 0.
		assertEquals(111319.5, Comm.distance(0, 0, 1, 0), 1);
		assertEquals(0, Comm.distance(29.557, 106.577, 29.557, 106.577), 0.001);
	}
}
