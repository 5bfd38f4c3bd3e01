package torveza.isock.animalsoundsforkids;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The launcher. It opens one of the two screens and finishes, because their back button starts a
 * new HomeActivity and their exit button finishes the app.
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(createButton("Learning Pictures", LearningPictures.class));
		layout.addView(createButton("Find Pictures", PracticeFindPictures.class));
		setContentView(layout);
	}

	private Button createButton(String text, final Class<? extends Activity> screen) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, screen));
				finish();
			}
		});
		return button;
	}
}
