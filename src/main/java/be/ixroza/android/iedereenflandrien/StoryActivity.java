/*
 * Shows one story passed in the "story" extra, with its title in the action bar and its content as
 * HTML in a WebView. A button closes the screen, and on destroy the drawables under the parent
 * layout are unbound.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Story;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.markupartist.android.widget.ActionBar;

public class StoryActivity extends Activity implements View.OnClickListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        Story story = (Story) getIntent().getExtras().get("story");
        // The extras must hold a "story", since its fields are read straight away.
        Log.d("iedereenflandrien", "StoryActivity::story = " +story.getContent());

        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle(story.getTitle());
        
        findViewById(R.id.butEndStory).setOnClickListener(this);
        
        try {
        	// The half-second pause runs inside onCreate before the content is loaded. If the
        	// thread is interrupted, loading is skipped and the WebView stays empty.
        	Thread.sleep(500);
        	
	        WebView myWebView = (WebView) findViewById(R.id.wvStory);
	        // A null base URL and null MIME type load the string as text/html, decoded as UTF-8.
	        myWebView.loadDataWithBaseURL(null, story.getContent(), null, "UTF-8", null);
        } catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentstory));
	}

	@Override
	public void onClick(View v) {
		// The view is compared by identity with the button found in the layout.
		if (v == findViewById(R.id.butEndStory)) 
			finish();
	}
}
