package torveza.isock.animalsoundsforkids;

import android.content.Context;
import android.widget.TextView;

/**
 * The animated name label of LearningPictures.
 */
public class TextViewAnim extends TextView {

	public TextViewAnim(Context context) {
		super(context);
	}
}
