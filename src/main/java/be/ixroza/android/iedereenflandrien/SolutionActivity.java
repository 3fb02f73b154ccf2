/*
 * Shows a question's explanation next to its picture from external storage, in a square area below
 * the action bar. onCreate sizes the square to the shorter screen side reported by
 * GlobalApplication. It reads the Questions object from the intent for both the text and the id
 * that names the image file, and shows a warning instead of loading when storage is not mounted.
 * The back button finishes the activity.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Questions;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.markupartist.android.widget.ActionBar;

import java.io.File;

/**
 * @descr
 * shows the question's image and solution
 *
 */
public class SolutionActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solution);

        ((ActionBar)findViewById(R.id.actionbar)).setTitle(R.string.solution);

        int screenWidth = ((GlobalApplication)this.getApplication()).getScreenWidthPx();

        int screenHeight = ((GlobalApplication)this.getApplication()).getScreenHeightPx();

        // Example: 720 by 1280 pixels gives a 720 by 720 square in either orientation.
        int small = screenWidth;

        if(screenHeight < screenWidth) {

            small = screenHeight;
        }

        // square area sized to the smallest screen dimension
        LinearLayout ll = (LinearLayout)(findViewById(R.id.llSolution));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(small, small);
        params.addRule(RelativeLayout.BELOW,R.id.actionbar);
        ll.setLayoutParams(params);

        String solution = ((Questions)getIntent().getExtras().get("question")).getExplanation();

        ((TextView)findViewById(R.id.txtSolution)).setText(solution);

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // Example: a question with id 12 is read from ronde100/question-12.jpg under the
            // external storage root.
            String imgLoc = Environment.getExternalStorageDirectory()
                          + File.separator
                          + "ronde100"
                          + File.separator
                          + "question-"
                          + ((Questions)getIntent().getExtras().get("question")).getId()
                          + ".jpg";

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true; // inPurgeable is used to free up memory while required

            // decodeFile returns null when the file is missing or cannot be decoded, which leaves
            // the image view empty without an error.
            Bitmap bm = BitmapFactory.decodeFile(imgLoc, options);

            ((ImageView)findViewById(R.id.imgSolution)).setImageBitmap(bm);
        }
        else {

            DialogGenerator.showDialog(R.string.sdproblem, R.string.warning, R.drawable.iconwarning, this, false);
        }

        findViewById(R.id.backButton).setOnClickListener(this);

    }



    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

		/*
		 * Unbinding the drawable resources to remove the anchoring to parent views and
		 * properly release the resources.
		 */
        UnbindDrawables.unbindDrawables(findViewById(R.id.parentsolution));
    }



    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // The click counts only when it comes from the back button; any other view is ignored.
        if(v == findViewById(R.id.backButton)) {

            finish();
        }
    }
}
