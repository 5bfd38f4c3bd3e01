/*
 * Shared Robolectric helpers for the screen tests: open goes through the real home screen,
 * clicking its button and building the screen from the intent HomeActivity sent, and
 * assertLeftForHome checks what a screen sends when it returns home.
 */
package torveza.isock.animalsoundsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** Clicks the home button with this word and starts the screen that it asks for. */
	static <T extends Activity> ActivityController<T> open(String word, Class<T> screen) {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		ViewGroup layout = (ViewGroup) home.findViewById(android.R.id.content);
		// The content frame's first child is the LinearLayout HomeActivity set as its content,
		// which holds the buttons.
		ViewGroup buttons = (ViewGroup) layout.getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button button = (Button) buttons.getChildAt(i);
			// The label must match exactly; with no match nothing starts and the isFinishing check
			// below fails.
			if (button.getText().toString().equals(word)) {
				button.performClick();
			}
		}
		assertTrue(home.isFinishing());
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() takes the screen through create, start and resume; idling the main looper then
		// runs what it posted while starting.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The screen's back: a new HomeActivity with this DEFAULT_TAB, and the screen finishes. */
	static void assertLeftForHome(Activity screen, int tab) {
		assertTrue(screen.isFinishing());
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The -1 default makes a missing extra fail for any tab the screens ask for.
		assertEquals(tab, home.getIntExtra("DEFAULT_TAB", -1));
	}

	@Test
	public void opensEachScreen() {
		assertTrue(open("Learning Pictures", LearningPictures.class).get().initialized);
		assertTrue(open("Find Pictures", PracticeFindPictures.class).get().initialized);
	}
}
