/*
 * Drives PracticeFindPictures through Robolectric: how a round brings in its four pictures and
 * asks with the target's sound, what a right or wrong pick plays, shows and counts, how today's
 * record in the stored history grows, the performance chart and its no-data dialog, and leaving
 * and coming back. Helpers pick the target picture or another one and build today's record in the
 * stored format.
 */
package torveza.isock.animalsoundsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PracticeFindPicturesTest {

	ActivityController<PracticeFindPictures> controller;
	PracticeFindPictures activity;

	@Before
	public void setUp() {
		// Every sound reports 100 ms and no preparation delay, so any effect has finished within a
		// short idle.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	void open() {
		controller = HomeActivityTest.open("Find Pictures", PracticeFindPictures.class);
		activity = controller.get();
	}

	void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AnimalSounds", 0);
	}

	View pictureOf(boolean target) {
		for (View v : activity.main_letter_views) {
			// Returns the first view whose match with the target's image id equals the wanted
			// answer: the target itself, or the first other picture.
			if ((v.getId() == activity.img_ids_all[activity.target_id]) == target) {
				return v;
			}
		}
		throw new AssertionError("no such picture");
	}

	/** Waits for the round to be shown, taps a picture and waits for the next round. */
	View answer(boolean right) {
		// By 1650 ms the round test finds every picture shown and taps accepted, so two seconds is
		// enough.
		idleFor(2000);
		View picture = pictureOf(right);
		picture.performClick();
		return picture;
	}

	static String today(int total, int wins) {
		Calendar c = Calendar.getInstance();
		// Same layout as gameData.getString with the zero-based month: month and day space-padded
		// to two characters, and 1 played with 1 won ends "-1-1;".
		return String.format("%4s-%2d-%2d-%d-%d;", c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), total, wins);
	}

	@Test
	public void roundShowsFourPicturesOneByOneAndPlaysTheTarget() {
		open();
		Set<Integer> ids = new HashSet<Integer>();
		for (View v : activity.main_letter_views) {
			ids.add(v.getId());
			assertEquals(View.INVISIBLE, v.getVisibility());
		}
		// Four different animals, one of them the target, all hidden when the round starts.
		assertEquals(4, ids.size());
		assertTrue(ids.contains(activity.img_ids_all[activity.target_id]));
		int target_sound = activity.mAnimals_sound_ids[activity.target_id];

		// Taps are ignored until the last picture is in.
		pictureOf(true).performClick();
		// After 150 ms only the first picture has come in.
		idleFor(150);
		assertEquals(View.VISIBLE, activity.main_letter_views[0].getVisibility());
		assertEquals(View.INVISIBLE, activity.main_letter_views[3].getVisibility());
		pictureOf(true).performClick();
		// Both taps were dropped, so nothing has been spoken.
		assertNull(shadowOf(activity.mtts).getLastSpokenText());

		idleFor(1200);
		// At 1350 ms the target sound has not started yet; by 1650 ms it plays and every picture
		// is in.
		assertNull(activity.mpa);
		idleFor(300);
		assertEquals(target_sound, shadowOf(activity.mpa).getSourceResId());
		for (View v : activity.main_letter_views) {
			assertEquals(View.VISIBLE, v.getVisibility());
		}
		// ignore_keys back at 0 means taps now count, and no game is counted until one is picked.
		assertEquals(0, activity.ignore_keys);
		assertEquals(0, prefs().getInt("PRACTICE_FIND_PICTURES_TOTAL", 0));

		MediaPlayer first_player = activity.mpa;
		activity.iv_replay.performClick();
		// Replay releases the old player before playing the target again.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first_player).getState());
		assertEquals(target_sound, shadowOf(activity.mpa).getSourceResId());

		// The fox as the target asks with the fox's sound.
		activity.target_id = 14;
		// Replay reads target_id at tap time, so changing it here is enough; index 14 is the fox.
		activity.iv_replay.performClick();
		assertEquals(R.raw.fox, shadowOf(activity.mpa).getSourceResId());
	}

	@Test
	public void rightPickCheersAndCountsAWin() {
		open();
		String name = activity.image_names[activity.target_id];
		View[] round = activity.main_letter_views;
		answer(true);
		// A right pick speaks the target's name, plays the cheer and starts the first star's
		// animation.
		assertEquals(name, shadowOf(activity.mtts).getLastSpokenText());
		assertEquals(R.raw.puzzle_right, shadowOf(activity.mp).getSourceResId());
		assertTrue(activity.iv_animate_stars[0].getAnimation() != null);
		idleFor(1000);
		// A second later the counters, the happy face and the three stored totals are updated.
		assertEquals("1", activity.tv_wins.getText().toString());
		assertEquals("0", activity.tv_lost.getText().toString());
		assertSame(activity.happy_animation, activity.iv_happy.getDrawable());
		assertEquals(1, prefs().getInt("PRACTICE_FIND_PICTURES_TOTAL", 0));
		assertEquals(1, prefs().getInt("PRACTICE_FIND_PICTURES_WIN", 0));
		assertEquals(0, prefs().getInt("PRACTICE_FIND_PICTURES_LOST", 0));
		assertNotSame(round, activity.main_letter_views);
		assertEquals(4, activity.main_letter_views.length);
		// The last woosh has finished; its player is released when the next effect plays.
		idleFor(2000);
		MediaPlayer woosh = activity.mp;
		pictureOf(false).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(woosh).getState());
	}

	@Test
	public void wrongPickShakesAndCountsALoss() {
		open();
		View wrong = answer(false);
		int animal = 0;
		// Finds which animal the wrong picture shows by its view id; the name spoken is that
		// animal's, not the target's.
		while (activity.img_ids_all[animal] != wrong.getId()) {
			animal++;
		}
		assertEquals(activity.image_names[animal], shadowOf(activity.mtts).getLastSpokenText());
		assertEquals(R.raw.blip, shadowOf(activity.mp).getSourceResId());
		assertSame(activity.animShake, wrong.getAnimation());
		idleFor(1000);
		assertEquals("1", activity.tv_lost.getText().toString());
		assertEquals("0", activity.tv_wins.getText().toString());
		assertSame(activity.sad_animation, activity.iv_sad.getDrawable());
		assertEquals(1, prefs().getInt("PRACTICE_FIND_PICTURES_LOST", 0));
		assertEquals(0, prefs().getInt("PRACTICE_FIND_PICTURES_WIN", 0));
	}

	@Test
	public void historyGetsTodaysRecordAndANewStartAddsToIt() {
		// An older day's record is seeded so the test can see it kept ahead of today's.
		prefs().edit().putString("PRACTICE_FIND_PICTURES_GAME_HISTORY", "2024- 0-31-3-2;").commit();
		open();
		answer(true);
		idleFor(1000);
		// The first game of the day appends today's record after the older one.
		assertEquals("2024- 0-31-3-2;" + today(1, 1),
				prefs().getString("PRACTICE_FIND_PICTURES_GAME_HISTORY", null));

		controller.pause().stop().destroy();
		open();
		answer(false);
		idleFor(1000);
		// A game on a day that already has a record updates it to 2 played and 1 won in place
		// instead of adding a second record.
		assertEquals("2024- 0-31-3-2;" + today(2, 1),
				prefs().getString("PRACTICE_FIND_PICTURES_GAME_HISTORY", null));
		assertEquals(2, prefs().getInt("PRACTICE_FIND_PICTURES_TOTAL", 0));
	}

	@Test
	public void chartShowsNoDataUntilAGameIsPlayed() {
		open();
		idleFor(2000);
		activity.iv_performance.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Performance Chart", shadowOf(dialog).getTitle().toString());
		// With no history stored and no game played, the chart button shows this dialog and starts
		// nothing.
		assertEquals("No Data", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void chartDrawsEachStoredDay() {
		// Month index 11 is the twelfth month, so this day is labelled 12/31.
		prefs().edit().putString("PRACTICE_FIND_PICTURES_GAME_HISTORY", "2024-11-31-3-2;").commit();
		open();
		answer(true);
		idleFor(1000);
		activity.iv_performance.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PerformanceChart.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("CHART_MODE", 0));

		PerformanceChart chart = Robolectric.buildActivity(PerformanceChart.class, intent).setup().get();
		PerformanceChart.ChartView view = (PerformanceChart.ChartView)
				((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.onDraw(canvas);
		// Played and won bars per day: 3 and 2 on 2024-12-31, 1 and 1 today.
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		assertEquals(4, drawn.getRectPaintHistoryCount());
		// The tallest bar is the seeded day's 3 played, so its 2 won is two thirds of it and
		// today's 1 and 1 are one third each.
		assertEquals(drawn.getDrawnRect(0).rect.height() * 2 / 3, drawn.getDrawnRect(1).rect.height(), 0.01f);
		assertEquals(drawn.getDrawnRect(0).rect.height() / 3, drawn.getDrawnRect(2).rect.height(), 0.01f);
		assertEquals(drawn.getDrawnRect(2).rect.height(), drawn.getDrawnRect(3).rect.height(), 0.01f);
		Calendar c = Calendar.getInstance();
		// Text event 0 is the title; the day labels follow in stored order.
		assertEquals("12/31", drawn.getDrawnTextEvent(1).text);
		assertEquals((c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH), drawn.getDrawnTextEvent(2).text);
	}

	void assertLeftForHome() {
		HomeActivityTest.assertLeftForHome(activity, 2);
		assertNull(activity.mtts);
		// Here home is asked for with tab 2, and both the speech engine and the sound player are
		// gone.
		assertNull(activity.mp);
	}

	@Test
	public void backDeviceBackExitAndComingBack() {
		open();
		idleFor(2000);
		View[] round = activity.main_letter_views;
		MediaPlayer sound = activity.mpa;
		controller.pause().stop();
		// Stopping releases the player of the target sound.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		controller.restart().start().resume();
		// Coming back starts a new round rather than resuming the old one, and after two seconds
		// asks with its target again.
		assertNotSame(round, activity.main_letter_views);
		assertEquals(4, activity.main_letter_views.length);
		idleFor(2000);
		assertEquals(activity.mAnimals_sound_ids[activity.target_id], shadowOf(activity.mpa).getSourceResId());

		activity.iv_back.performClick();
		assertLeftForHome();

		open();
		activity.onBackPressed();
		assertLeftForHome();

		open();
		activity.iv_exit.performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
