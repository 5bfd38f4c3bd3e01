/*
 * Drives LearningPictures through Robolectric: taps on the thumbnail grid, moving between animal
 * pages by swipe and by the prev, next and grid buttons, the second label for a language other
 * than English, the speech engine across pause and resume, and leaving by back, device back and
 * exit. Each test opens the screen afresh through the home screen.
 */
package torveza.isock.animalsoundsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LearningPicturesTest {

	LearningPictures activity;

	@Before
	public void setUp() {
		// Every sound reports 1000 ms and no preparation delay, so a sound has finished once the
		// main looper has idled past one second.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	void open() {
		activity = HomeActivityTest.open("Learning Pictures", LearningPictures.class).get();
	}

	int soundPlayed() {
		// Reads the resource id the screen's current player was created from.
		return shadowOf(activity.mp).getSourceResId();
	}

	String spoken() {
		return shadowOf(activity.mtts).getLastSpokenText();
	}

	/** Runs posted work, then the frames that finish the pager's smooth scroll (nothing draws here). */
	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.viewPager.computeScroll();
		activity.viewPager.computeScroll();
	}

	@Test
	public void gridTapZoomsThumbnailAndPlaysItsSound() {
		open();
		assertEquals("Click on Animal picture", activity.tv_image_name.getText().toString());
		assertEquals(View.VISIBLE, activity.tv_image_name.getVisibility());
		// One thumbnail per animal; with the grid as page 0 that makes 36 pages.
		assertEquals(35, activity.animals.length);
		for (int i = 0; i < 35; i++) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.animals[i].getLayoutParams();
			assertEquals(activity.Scale(activity.animals_grid_letters_dimensions[i].left, activity.m_fFrameX), lp.leftMargin);
			assertEquals(View.VISIBLE, activity.animals[i].getVisibility());
		}
		// Index 21 is the lion, the animal of page 22.
		activity.animals[21].performClick();
		assertNotNull(activity.zoomin_only);
		// The tapped thumbnail carries the zoom animation while its sound plays.
		assertSame(activity.zoomin_only, activity.animals[21].getAnimation());
		assertEquals(R.raw.lion, soundPlayed());
		activity.animals[34].performClick();
		// Tapping another thumbnail clears the first one's animation, and grid taps never leave
		// page 0.
		assertNull(activity.animals[21].getAnimation());
		assertEquals(R.raw.zebra, soundPlayed());
		assertEquals(0, activity.viewPager.getCurrentItem());

		// A finished sound's player is released when the next one plays.
		MediaPlayer zebra = activity.mp;
		// Two seconds is past the 1000 ms the zebra sound lasts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.animals[21].performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(zebra).getState());
	}

	@Test
	public void pauseShutsSpeechDownAndResumeBringsItBack() {
		ActivityController<LearningPictures> controller =
				HomeActivityTest.open("Learning Pictures", LearningPictures.class);
		activity = controller.get();
		TextToSpeech first = activity.mtts;
		controller.pause();
		assertTrue(shadowOf(first).isShutdown());
		controller.resume();
		TextToSpeech second = activity.mtts;
		// Resume builds a new engine rather than reusing the shut one.
		assertNotSame(first, second);
		// Paused again before the new engine has started: its start callback comes late.
		controller.pause();
		// The late success callback must not bring the shut engine back into use.
		shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(shadowOf(second).isShutdown());
		controller.resume();
		// After the third resume the newest engine still speaks the first animal's name.
		activity.iv_next.performClick();
		idle();
		assertAnimalPage(1);
	}

	/** Page p shows animal p-1: picture, name in its box, spoken name and sound. */
	void assertAnimalPage(int page) {
		int animal = page - 1;
		assertEquals(page, activity.viewPager.getCurrentItem());
		assertEquals(activity.mAnimals_img_ids[animal],
				shadowOf(activity.activ_layout.getBackground()).getCreatedFromResId());
		String name = activity.getResources().getStringArray(R.array.animals)[animal];
		assertEquals(name, activity.textView.getText().toString());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.textView.getLayoutParams();
		assertEquals(activity.Scale(activity.mAnimals_names_dimensions[animal].top, activity.m_fFrameY), lp.topMargin);
		assertEquals(name, spoken());
		assertEquals(activity.mAnimals_sound_ids[animal], soundPlayed());
		assertEquals(View.VISIBLE, activity.textView.getVisibility());
		// The first thumbnail stands for the grid, which is hidden on any animal page.
		assertEquals(View.INVISIBLE, activity.animals[0].getVisibility());
	}

	@Test
	public void animalPagesBySwipeAndButtons() {
		open();
		activity.iv_next.performClick();
		idle();
		assertAnimalPage(1);
		assertEquals(View.VISIBLE, activity.iv_alphalist.getVisibility());

		activity.viewPager.beginFakeDrag();
		// Dragging left by 60% of the pager's width is enough to settle on the next page.
		activity.viewPager.fakeDragBy(-activity.viewPager.getWidth() * 0.6f);
		activity.viewPager.endFakeDrag();
		idle();
		assertAnimalPage(2);

		activity.textView.performClick();
		// Tapping the name speaks it again; Bear is the animal of page 2.
		assertEquals("Bear", spoken());

		activity.iv_prev.performClick();
		idle();
		assertAnimalPage(1);

		// The grid button returns to page 0, shows the thumbnails again and hides itself and the
		// name.
		activity.iv_alphalist.performClick();
		idle();
		assertEquals(0, activity.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.animals[0].getVisibility());
		assertEquals(View.INVISIBLE, activity.iv_alphalist.getVisibility());
		assertEquals(View.INVISIBLE, activity.textView.getVisibility());
	}

	@Test
	public void prevHidesOnFirstPageAndNextOnLast() {
		open();
		activity.iv_prev.performClick();
		assertEquals(View.INVISIBLE, activity.iv_prev.getVisibility());
		// 35 next taps go from page 0 to the last page, 35.
		for (int page = 1; page <= 35; page++) {
			activity.iv_next.performClick();
			idle();
		}
		assertAnimalPage(35);
		assertEquals(View.VISIBLE, activity.iv_prev.getVisibility());
		// On the last page next hides itself and the page stays at 35.
		activity.iv_next.performClick();
		assertEquals(View.INVISIBLE, activity.iv_next.getVisibility());
		assertEquals(35, activity.viewPager.getCurrentItem());
	}

	@Test
	public void foxPagePlaysTheFoxSound() {
		open();
		// Jumping straight to page 15, animal 14, must still load that page's fox sound.
		activity.viewPager.setCurrentItem(15);
		idle();
		assertAnimalPage(15);
		assertEquals(R.raw.fox, soundPlayed());
	}

	@Test
	public void otherLanguageShowsAndSpeaksTheDefaultName() {
		// A stored LANG_OPTION of "fr" makes the screen show a second label with the default name
		// in brackets.
		RuntimeEnvironment.getApplication().getSharedPreferences("AnimalSounds", 0).edit()
				.putString("LANG_OPTION", "fr").commit();
		open();
		activity.viewPager.setCurrentItem(22);
		idle();
		assertEquals("(Lion)", activity.textViewDefault.getText().toString());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.textViewDefault.getLayoutParams();
		// For the lion the label's margins are Scale of 550 across and 210 down.
		assertEquals(activity.Scale(210, activity.m_fFrameY), lp.topMargin);
		assertEquals(activity.Scale(550, activity.m_fFrameX), lp.leftMargin);
		// Both arrays are English here: mark the default one to tell the labels apart.
		activity.mAnimals_names_default[21] = "Lion (default)";
		// The second label speaks from mAnimals_names_default at tap time, not its own text, which
		// still reads "(Lion)".
		activity.textViewDefault.performClick();
		assertEquals("Lion (default)", spoken());
		activity.textView.performClick();
		assertEquals("Lion", spoken());
		activity.iv_alphalist.performClick();
		idle();
		assertEquals(View.INVISIBLE, activity.textViewDefault.getVisibility());
	}

	@Test
	public void englishHasNoSecondLabel() {
		open();
		// With no LANG_OPTION stored the second label is never created.
		assertNull(activity.textViewDefault);
	}

	void assertLeftForHome() {
		HomeActivityTest.assertLeftForHome(activity, 0);
		// Leaving for home releases the speech engine; the sound player may remain but must not be
		// playing.
		assertNull(activity.mtts);
		assertTrue(activity.mp == null || !activity.mp.isPlaying());
	}

	@Test
	public void backDeviceBackAndExitLeave() {
		open();
		assertSame(AdView.class, activity.ads_layout.getChildAt(0).getClass());
		activity.iv_back.performClick();
		assertLeftForHome();

		open();
		activity.onBackPressed();
		assertLeftForHome();

		open();
		// Exit from an animal page finishes the screen without starting any activity, unlike back.
		activity.iv_next.performClick();
		idle();
		activity.iv_exit.performClick();
		assertTrue(activity.isFinishing());
		assertNull(activity.mtts);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
