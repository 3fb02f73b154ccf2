package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import be.ixroza.android.iedereenflandrien.services.Gps;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.markupartist.android.widget.ActionBar;

/**
 * 
 * Class to kill the constantly running GpsService to keep track of movements on
 * the current route
 * 
 */
public class GpsServiceActivity extends Activity implements View.OnClickListener
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gpsservice);

		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		actionbar.setTitle(R.string.gpsServiceTitle);

		findViewById(R.id.butKillService).setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentgps));
	}

	@Override
	public void onClick(View v)
	{
		// Views are compared by identity with the view looked up by id.
		if (v == findViewById(R.id.butKillService))
			killGpsService();
	}

	/**
	 * 
	 * Method to kill the GPS service
	 * 
	 */
	private void killGpsService()
	{
		// The intent names the same service component that RouteActivity started, also when the
		// service was restarted in a new process. Stopping a service that is not running has no
		// effect, and the screen closes either way.
		this.getApplicationContext().stopService(new Intent(this, Gps.class));
		finish();
	}
}
