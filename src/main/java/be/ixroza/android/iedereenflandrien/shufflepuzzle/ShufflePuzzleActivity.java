/*
 * Hosts a sliding-tile puzzle for the quiz question passed as the "question" extra. The game is
 * set up only when that question's image file exists in external storage; otherwise a dialog is
 * shown and the views stay unset. onCreate sizes the TileView and its frame to a square the length
 * of the shorter screen side. onTouchEvent turns down, move and up events into grabbing, dragging
 * and dropping tiles, and shows a toast once the puzzle is solved. The stop button opens
 * SolutionActivity and finishes this activity.
 */
package be.ixroza.android.iedereenflandrien.shufflepuzzle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.ixroza.android.iedereenflandrien.Constants;
import be.ixroza.android.iedereenflandrien.GlobalApplication;
import be.ixroza.android.iedereenflandrien.R;
import be.ixroza.android.iedereenflandrien.SolutionActivity;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Questions;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.markupartist.android.widget.ActionBar;

import java.io.File;

public class ShufflePuzzleActivity extends Activity implements OnClickListener {
	private TileView mTileView;
	private Questions question;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the image no layout is set and mTileView stays null.
        if(checkImage()){
	        setContentView(R.layout.activity_shufflepuzzle);
	                
		    ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		    actionBar.setTitle(R.string.shufflepuzzle);
		    actionBar.removeAllActions();

		    findViewById(R.id.butShufflePuzzleStop).setOnClickListener(this);
	        
			question = (Questions) getIntent().getExtras().get("question");
	        
	        mTileView = (TileView) this.findViewById(R.id.tile_view);
	        mTileView.setQuestion(question);
	        mTileView.requestFocus();
	        
	        DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);

	        int small = getSmall();
	
	        mTileView.setSize(small);
	         
	        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.flShufflePuzzlelayout);
	         
	        // The frame becomes a small × small square below the action bar, matching the size
	        // given to the TileView.
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(small, small);
	        
	        params.addRule(RelativeLayout.BELOW, R.id.actionbar);
	        frameLayout.setLayoutParams(params);
	         
	        TextView shufflePuzzleQuestion = (TextView) findViewById(R.id.shufflepuzzlequestion);
	        shufflePuzzleQuestion.setText(question.getQuestion());
	         
	        mTileView.newGame(null, 1,metrics.widthPixels, metrics.heightPixels);
        }
    }

    private boolean checkImage() {
		// For a question with id 7 the file checked is ronde100/question-7.jpg under the external
		// storage directory.
		File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "question-" + ((Questions) getIntent().getExtras().get("question")).getId() + ".jpg");
	    if(!imgFile.exists()){
	    	DialogGenerator.showDialog(R.string.stillDownloadingPuzzle,R.string.warning,R.drawable.iconinfo,ShufflePuzzleActivity.this,true);
	    }
	    
	    return (imgFile.exists());
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	UnbindDrawables.unbindDrawables(findViewById(R.id.parentshufflepuzzle));
    }

	/**
	 * Uses the screen size stored in GlobalApplication, for example 1080 × 1920 gives 1080.
	 */
	private int getSmall() {
		int width = ((GlobalApplication) getApplication()).getScreenWidthPx();
		int height = ((GlobalApplication) getApplication()).getScreenHeightPx();
		int small = width;
		if(height < small){
			small = height;
		}
		return small;
	}
    
	@Override
    public void onResume() {
    	super.onResume();
    	// onResume runs after onCreate too, so the size is set again and, while the image is
    	// missing, the dialog is shown a second time.
    	if(checkImage() && mTileView != null){ // null when onCreate found no image yet
    		mTileView.setSize(getSmall());
	    	findViewById(R.id.flShufflePuzzlelayout).setBackgroundColor(Color.BLACK);
	        mTileView.updateInstantPrefs();
    	}
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    private void endGame() {
    	Toast.makeText(this, R.string.shufflePuzzleOk, Toast.LENGTH_LONG).show();
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		if(!mTileView.isSolved()){
			int action = event.getAction();
			Log.d("fks","action = " + action);
			switch (action) {
	 
				// Grab a tile.
				case MotionEvent.ACTION_DOWN:
					mTileView.grabTile(event.getX(), event.getY());
					return true;
	 
				// Drop a tile into a new position.
				case MotionEvent.ACTION_UP:
					boolean moved = mTileView.dropTile(event.getX(), event.getY());
					Log.d("fks","lets check: " + moved);
					// The solved state is checked after every drop, whether or not a tile moved.
					if(mTileView.checkSolved()) {
						endGame();
					}
					return true;
	 
				// Drag the tile if it's grabbed.
				case MotionEvent.ACTION_MOVE:
					mTileView.dragTile(event.getX(), event.getY());
					return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View clickedView) {
		
		// Identifies the stop button by comparing view references.
		if (clickedView == findViewById(R.id.butShufflePuzzleStop)) {
			stop();
		}
		
	}

	private void stop() {
		Intent intent = new Intent(ShufflePuzzleActivity.this, SolutionActivity.class);
		intent.putExtra("type", Constants.QUIZTYPE_APP_SHUFFLEPUZZLE);
		intent.putExtra("question", question);
		// Bundle.getInt returns 0 when the extra is absent.
		intent.putExtra("latitude", getIntent().getExtras().getInt("latitude"));
		intent.putExtra("longitude", getIntent().getExtras().getInt("longitude"));
		
		startActivity(intent);
		// Finishing removes the puzzle from the back stack, so Back does not return to it.
		finish();
		
	}
}
