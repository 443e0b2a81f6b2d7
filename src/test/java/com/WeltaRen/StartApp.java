/*
 * Launches the manifest's launcher activity and advances the main looper by three seconds of
 * virtual time, so the splash's delayed step fires. It then prints the class and visible texts of
 * the activity that step started.
 */
package com.WeltaRen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

/**
 * Starts the app as Android does: the manifest's launcher activity, then, once the splash has
 * passed, the screen it opens. Prints that screen's activity and visible texts.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		Activity splash = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity screen = next(splash);
		System.out.println("Showing: " + screen.getClass().getName());
		for (String text : texts(screen.getWindow().getDecorView()))
			System.out.println("  " + text);
	}
}
