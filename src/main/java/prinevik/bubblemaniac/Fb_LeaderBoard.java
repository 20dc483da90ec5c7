/*
 * Shows a leaderboard built from three comma-joined preference strings, where the i-th name, score
 * and image URL make one row. onCreate splits them into parallel arrays, and the inner adapter
 * reads those arrays by row position. The shared ImageLoader fetches each avatar in the
 * background. When the name string is empty, the list is hidden and the no-entries text is shown
 * instead.
 */
package prinevik.bubblemaniac;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Leaderboard screen. It lists the comma lists main stores after reading the app's score list:
 * position i of the name, score and image lists is one entry. Nothing stored shows the
 * "not available" text instead of the list.
 */
public class Fb_LeaderBoard extends Activity {
	SharedPreferences preferences;
	ListView lst_HighScore;
	TextView textView_no;
	String[] names, scores, images;
	/**
	 * One loader serves the whole screen, so its in-memory picture cache is shared by every row.
	 */
	ImageLoader obj_imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_leaderboard);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		lst_HighScore = (ListView) findViewById(R.id.lst_HighScore);
		textView_no = (TextView) findViewById(R.id.textView_no);
		obj_imageLoader = new ImageLoader(this);

		String comma_seperated_name = preferences.getString("comma_seperated_name", "");
		String comma_seperated_score = preferences.getString("comma_seperated_score", "");
		String comma_seperated_image = preferences.getString("comma_seperated_image", "");

		// An empty string still splits into one blank element (length 1), so this check must come
		// before split, or one empty row would show.
		if (comma_seperated_name.length() == 0) {
			lst_HighScore.setVisibility(View.GONE);
			textView_no.setVisibility(View.VISIBLE);
			return;
		}
		// For example "A,B" becomes {"A","B"}. The score and image strings need at least as many
		// entries, because getView reads all three arrays with the same index.
		names = comma_seperated_name.split(",");
		scores = comma_seperated_score.split(",");
		images = comma_seperated_image.split(",");
		textView_no.setVisibility(View.GONE);
		lst_HighScore.setVisibility(View.VISIBLE);
		lst_HighScore.setAdapter(new LeaderBoardAdapter());
	}

	class LeaderBoardAdapter extends ArrayAdapter<String> {
		LeaderBoardAdapter() {
			// The names array sets the row count, and getView builds each row itself.
			super(Fb_LeaderBoard.this, R.layout.fb_leaderboard_list, names);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is. All three views are rewritten below, and
			// ImageLoader sets a loaded picture only if the view's tag still matches, so a late
			// download does not land on a reused row.
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(Fb_LeaderBoard.this).inflate(R.layout.fb_leaderboard_list, parent, false);
			}
			TextView textView_username = (TextView) row.findViewById(R.id.textView_username);
			TextView textView_userscore = (TextView) row.findViewById(R.id.textView_userscore);
			ImageView imageView_user_image = (ImageView) row.findViewById(R.id.imageView_user_image);
			textView_username.setText(names[position]);
			textView_userscore.setText(scores[position]);
			obj_imageLoader.DisplayImage(images[position], Fb_LeaderBoard.this, imageView_user_image);
			return row;
		}
	}
}
