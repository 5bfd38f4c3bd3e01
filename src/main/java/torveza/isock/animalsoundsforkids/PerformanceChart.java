/*
 * Reads the Find Pictures history from shared preferences in onCreate, parses each ';'-terminated
 * record into a gameData, and draws the list with ChartView, which reads gameList on every onDraw.
 * Days keep their stored order from left to right, each in an equal slot, and bars are scaled so
 * the largest played count spans from the bottom margin to the top margin.
 */
package torveza.isock.animalsoundsforkids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the Find Pictures history: for each stored day a bar of the games played and a bar of the
 * games won, labelled month/day (the month is stored zero-based).
 */
public class PerformanceChart extends Activity {

	final String MYPREFERENCES = "AnimalSounds";
	final String PRACTICE_FIND_PICTURES_GAME_HISTORY = "PRACTICE_FIND_PICTURES_GAME_HISTORY";

	ArrayList<gameData> gameList = new ArrayList<gameData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no history stored this is "", which splits into one empty record that is skipped,
		// so only the title gets drawn.
		String game_history = getSharedPreferences(MYPREFERENCES, Context.MODE_APPEND)
				.getString(PRACTICE_FIND_PICTURES_GAME_HISTORY, "");
		// Each record ends with ';', which gameData(String) needs.
		for (String record : game_history.split(";")) {
			if (!record.isEmpty()) {
				gameList.add(new gameData(record + ";"));
			}
		}
		setContentView(new ChartView(this));
	}

	class ChartView extends View {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ChartView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float margin = getHeight() / 10f;
			float bottom = getHeight() - margin;
			// At least 1 keeps the slot width finite when no day is stored.
			float slot = (getWidth() - 2 * margin) / Math.max(1, gameList.size());
			// Starting at 1 keeps unit finite when every stored total is 0.
			int max_total = 1;
			for (gameData data : gameList) {
				max_total = Math.max(max_total, data.total_games);
			}
			// Pixels per game: a 1000 px tall view gives margin 100 and bottom 900, so with a
			// largest total of 4 each game is 200 px.
			float unit = (bottom - margin) / max_total;
			paint.setTextSize(margin / 2);
			paint.setColor(Color.BLACK);
			canvas.drawText("Games played (blue) and won (green)", margin, margin / 2, paint);
			for (int i = 0; i < gameList.size(); i++) {
				gameData data = gameList.get(i);
				float left = margin + i * slot;
				paint.setColor(Color.BLUE);
				// Blue fills the slot's first third and green the second; the last third is the
				// gap before the next day.
				canvas.drawRect(left, bottom - data.total_games * unit, left + slot / 3, bottom, paint);
				paint.setColor(Color.GREEN);
				canvas.drawRect(left + slot / 3, bottom - data.wins * unit, left + 2 * slot / 3, bottom, paint);
				paint.setColor(Color.BLACK);
				canvas.drawText((data.month + 1) + "/" + data.day, left, bottom + margin / 2, paint);
			}
		}
	}
}
