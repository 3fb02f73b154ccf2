/*
 * Reads an age and a heart beat from two text fields and rates the beat against a zone of 70 to 80
 * percent of a maximum heart rate of 220 minus the age. onCreate wires both buttons to onClick,
 * which picks the action by comparing the clicked view with the views found by id. Only
 * calculateHeartRate changes the screen: it shows a low, medium or high message and reveals the
 * result views.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.markupartist.android.widget.ActionBar;

public class HeartRateActivity extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_heart_rate);

		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		actionbar.setTitle(R.string.heartrate);

		findViewById(R.id.butComputeHeartRate).setOnClickListener(this);
		findViewById(R.id.butEndHeartRate).setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentheartrate));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		findViewById(R.id.llfocus).requestFocus();
	}

	@Override
	public void onClick(View v)
	{
		if (v == findViewById(R.id.butComputeHeartRate))
			calculateHeartRate();
		else if (v == findViewById(R.id.butEndHeartRate))
			finish();
	}

	private void calculateHeartRate()
	{
		// Get components
		TextView txtAge = (TextView) findViewById(R.id.txtAge);
		TextView txtHeartBeat = (TextView) findViewById(R.id.txtHeartBeat);
		// Check for emptiness of components
		if (txtAge.getText().toString().equals("") && txtHeartBeat.getText().toString().equals(""))
			Toast.makeText(this, R.string.enterAgeAndHeartBeat, Toast.LENGTH_SHORT).show();
		else if (txtAge.getText().toString().equals(""))
			Toast.makeText(this, R.string.enterAge, Toast.LENGTH_SHORT).show();
		else if (txtHeartBeat.getText().toString().equals(""))
			Toast.makeText(this, R.string.enterHeartBeat, Toast.LENGTH_SHORT).show();
		else
		{
			// Hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden only once both fields hold text, so a warning toast leaves it
			// open for correcting the input.
			imm.hideSoftInputFromWindow(txtHeartBeat.getWindowToken(), 0);
			// Go through calculations
			int age = Integer.parseInt(txtAge.getText().toString());
			int heartBeat = Integer.parseInt(txtHeartBeat.getText().toString());
			// Example: age 40 gives a maximum of 180, a lower bound of 126 and an upper bound of
			// 144.
			int maxHeartRate = 220 - age;
			// Multiplying before dividing keeps the integer result exact; 7 / 10 alone would
			// truncate to 0.
			int lower = maxHeartRate * 7 / 10;
			int upper = (int) (maxHeartRate * 0.8);
			Log.d(Constants.LOG_TAG, "HeartRateActivity::calculateHeartRate maxHeartRate = " + maxHeartRate);
			Log.d(Constants.LOG_TAG, "HeartRateActivity::calculateHeartRate lower = " + lower);
			Log.d(Constants.LOG_TAG, "HeartRateActivity::calculateHeartRate upper = " + upper);

			// Both bounds are inclusive, so 126 and 144 at age 40 still count as medium.
			if (heartBeat < lower)
				((TextView) findViewById(R.id.textviewResult)).setText(R.string.heartratelow);
			else if (heartBeat > upper)
				((TextView) findViewById(R.id.textviewResult)).setText(R.string.heartratehigh);
			else
				((TextView) findViewById(R.id.textviewResult)).setText(R.string.heartratemedium);

			// Nothing hides these views again, so they stay shown for later calculations.
			findViewById(R.id.textviewResultHeader).setVisibility(View.VISIBLE);
			findViewById(R.id.textviewResult).setVisibility(View.VISIBLE);
			findViewById(R.id.textviewNote).setVisibility(View.VISIBLE);
		}
	}

}
