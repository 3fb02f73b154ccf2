/*
 * Screen that shows the info layout under an action bar titled with the info string, and releases
 * its drawables when it is destroyed.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.os.Bundle;

import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.markupartist.android.widget.ActionBar;

/**
 * 
 * Shows the information texts about the application
 * 
 */
public class InfoActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);

		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		actionbar.setTitle(R.string.info);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the background drawable callbacks of the whole tree under parentinfo once the
		// activity is gone.
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentinfo));
	}
}
