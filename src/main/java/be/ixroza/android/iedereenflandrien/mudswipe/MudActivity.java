/*
 * Mud-swipe quiz screen: it receives a Questions extra "question" plus latitude and longitude, and
 * shows the question text above a square DrawView. The stop button hands the question and
 * coordinates to SolutionActivity and closes this screen. onCreate first checks that the question
 * picture is already on external storage. If it is not, only a warning dialog is shown, and
 * neither the layout nor the question is set up.
 */
package be.ixroza.android.iedereenflandrien.mudswipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.Constants;
import be.ixroza.android.iedereenflandrien.GlobalApplication;
import be.ixroza.android.iedereenflandrien.R;
import be.ixroza.android.iedereenflandrien.SolutionActivity;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Questions;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.markupartist.android.widget.ActionBar;

import java.io.File;

public class MudActivity extends Activity implements View.OnClickListener {

	private Questions question;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the picture is missing, the content view is never set and question stays null, so
        // nothing below runs.
        if (checkImage()) {
            setContentView(R.layout.activity_mud);
            ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
            actionBar.setTitle(R.string.mudsweeper);
            actionBar.removeAllActions();
            
            findViewById(R.id.butMudStop).setOnClickListener(this);
            
            question = (Questions) getIntent().getExtras().get("question");
            buildMudPanel();
        }
    }

    private boolean checkImage() {
    	// Builds the same path DrawView decodes from, keyed by the question id, so both must
    	// change together.
    	File file = new File(Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "question-" + ((Questions) getIntent().getExtras().get("question")).getId() + ".jpg");
    	if (!file.exists()) 
    		DialogGenerator.showDialog(R.string.stillDownloadingMud, R.string.warning, R.drawable.iconinfo, this, true);
    	return file.exists();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentmud));
	}

	private void buildMudPanel() {

		int widthPixels = ((GlobalApplication)getApplication()).getScreenWidthPx();
		int heightPixels = ((GlobalApplication)getApplication()).getScreenHeightPx();
		//Pick the smallest of the pixels
		if (heightPixels < widthPixels)
			widthPixels = heightPixels;
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.llMudlayout);
        // The container becomes a widthPixels square below the action bar, and the DrawView built
        // at the same size fills it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthPixels, widthPixels);
        lp.addRule(RelativeLayout.BELOW, R.id.actionbar);
		ll.setLayoutParams(lp);
		
		TextView tvTitle = (TextView)findViewById(R.id.mudquestion);
		tvTitle.setText(question.getQuestion());
		
		// The question is passed so DrawView can load the matching picture. Both sides get
		// widthPixels, which keeps the mud square.
		DrawView drawView = new DrawView(getApplicationContext(), widthPixels, widthPixels, question);
		ll.addView(drawView);
	}

	@Override
	public void onClick(View v) {
		if (v == findViewById(R.id.butMudStop)) 
			stop();
	}
	
	private void stop() {
		Intent solutionIntent = new Intent(this, SolutionActivity.class);
		solutionIntent.putExtra("type", Constants.QUIZTYPE_APP_MUDSWIPE);
		solutionIntent.putExtra("question", question);
		// The coordinates are forwarded as ints, and Bundle.getInt yields 0 when an extra is
		// missing.
		solutionIntent.putExtra("latitude",  getIntent().getExtras().getInt("latitude")); 
		solutionIntent.putExtra("longitude",  getIntent().getExtras().getInt("longitude")); 
		startActivity(solutionIntent);
		// Finishing removes the mud screen, so going back from the solution does not return to it.
		finish();
	}
}
