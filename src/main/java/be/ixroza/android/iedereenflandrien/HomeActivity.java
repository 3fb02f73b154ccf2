package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.markupartist.android.widget.ActionBar;

import java.util.List;

/**
 * 
 * Class for the first activity shown when the app is opened The option to choose
 * a route or enter a code is shown here
 * 
 */
public class HomeActivity extends Activity implements View.OnClickListener
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(Constants.LOG_TAG, "HomeActivity::onCreate ");
		setContentView(R.layout.homeactivity);

		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		actionbar.setTitle(R.string.everyone_flandrien);

		Button butChooseRoute = (Button) findViewById(R.id.butChooseRoute);
		// The strings are parsed as HTML, so the string resources may contain markup.
		butChooseRoute.setText(Html.fromHtml(getString(R.string.choose_route)));
		Button butEnterCode = (Button) findViewById(R.id.butEnterCode);
		butEnterCode.setText(Html.fromHtml(getString(R.string.enter_code)));
		Button butAllRoutes = (Button) findViewById(R.id.butAllRoutes);
		butAllRoutes.setText(Html.fromHtml(getString(R.string.all_routes)));
		Button butMyRoutes = (Button) findViewById(R.id.butMyRoutes);
		butMyRoutes.setText(Html.fromHtml(getString(R.string.my_routes)));

		// Sizes are in sp, so the two smaller buttons still follow the user's font scale.
		butMyRoutes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		butAllRoutes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		// Add listeners
		butChooseRoute.setOnClickListener(this);
		butEnterCode.setOnClickListener(this);
		butMyRoutes.setOnClickListener(this);
		butAllRoutes.setOnClickListener(this);

		// Add the language button to the actionbar
		addLanguageActionToActionBar();

		// Store screen dimensions
		setGlobalScreenDimensions();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		UnbindDrawables.unbindDrawables(findViewById(R.id.parenthome));
	}

	/**
	 * Checks if an activity for the given intent is available on this device
	 * 
	 * @param ctx
	 *            current context
	 * @param intent
	 *            language intent
	 * @return true if available on this device
	 */
	public static boolean isAvailable(Context ctx, Intent intent)
	{
		final PackageManager mgr = ctx.getPackageManager();
		List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// An empty list means no activity handles the intent. Starting it anyway would throw
		// ActivityNotFoundException.
		return list.size() > 0;
	}

	/**
	 * Add the language action to the actionbar
	 */
	private void addLanguageActionToActionBar()
	{
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

		ActionBar.Action action = new ActionBar.Action()
		{
			@Override
			public void performAction(View view)
			{
				// Go to the android settings
				Intent languageSettingsIntent = new Intent("android.intent.action.MAIN");
				// Names an explicit settings component that may be missing on some devices, which
				// is why the action is only added after the check below.
				languageSettingsIntent.setClassName("com.android.settings", "com.android.settings.LanguageSettings");
				startActivity(languageSettingsIntent);
			}

			@Override
			public int getDrawable()
			{
				return R.drawable.language;
			}
		};

		// This intent must stay identical to the one built in performAction above. Otherwise the
		// availability check tests a different target than the one started.
		Intent languageSettingsIntent = new Intent("android.intent.action.MAIN");
		languageSettingsIntent.setClassName("com.android.settings", "com.android.settings.LanguageSettings");

		if (isAvailable(getApplicationContext(), languageSettingsIntent))
			actionBar.addAction(action);

		// Add the info action to the actionbar
		ActionBar.Action infoaction = new ActionBar.Action()
		{
			@Override
			public void performAction(View view)
			{
				Intent infoIntent = new Intent(HomeActivity.this, InfoActivity.class);
				startActivity(infoIntent);
			}

			@Override
			public int getDrawable()
			{
				return R.drawable.icon_info;
			}
		};
		// The info action is always added, and it comes after the language action when both are
		// present.
		actionBar.addAction(infoaction);
	}

	/**
	 * Store the screen dimensions
	 */
	private void setGlobalScreenDimensions()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// Pixel size of the default display in the orientation current when onCreate runs. It is
		// stored on GlobalApplication for other screens to read.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		((GlobalApplication) getApplication()).setScreenWidthPx(metrics.widthPixels);
		((GlobalApplication) getApplication()).setScreenHeightPx(metrics.heightPixels);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Button heights are only known after layout. This callback runs once the window has
		// focus, so getHeight() is no longer 0. It runs again whenever focus is lost or gained.
		super.onWindowFocusChanged(hasFocus);
		updateButtonSizes();
	}

	/**
	 * Make sure the buttons are properly displayed according to the text sizes
	 */
	private void updateButtonSizes()
	{
		// Make sure choose route and enter code are the same size
		int butChooseRouteHeight = ((Button) findViewById(R.id.butChooseRoute)).getHeight();
		int butEnterCodeHeight = ((Button) findViewById(R.id.butEnterCode)).getHeight();
		// The shorter button is raised to the taller one's height and never shrunk. Equal heights
		// are left alone.
		if (butChooseRouteHeight > butEnterCodeHeight)
			((Button) findViewById(R.id.butEnterCode)).setHeight(butChooseRouteHeight);
		else if (butChooseRouteHeight < butEnterCodeHeight)
			((Button) findViewById(R.id.butChooseRoute)).setHeight(butEnterCodeHeight);

		// Make sure all routes and my routes are same size
		int butAllRoutesHeight = ((Button) findViewById(R.id.butAllRoutes)).getHeight();
		int butMyRoutesHeight = ((Button) findViewById(R.id.butMyRoutes)).getHeight();

		if (butAllRoutesHeight > butMyRoutesHeight)
			((Button) findViewById(R.id.butMyRoutes)).setHeight(butAllRoutesHeight);
		else if (butAllRoutesHeight < butMyRoutesHeight)
			((Button) findViewById(R.id.butAllRoutes)).setHeight(butMyRoutesHeight);
	}

	@Override
	public void onClick(View v)
	{
		// The comparison is by identity, so each button must keep its own id in the layout.
		if (v == findViewById(R.id.butChooseRoute))
			clickedChooseRoute();
		else if (v == findViewById(R.id.butEnterCode))
			clickedEnterCode();
		else if (v == findViewById(R.id.butAllRoutes))
			clickedAllRoutes();
		else if (v == findViewById(R.id.butMyRoutes))
			clickedMyRoutes();
	}

	/**
	 * Start MyRoutes activity
	 */
	private void clickedMyRoutes()
	{
		Intent myRoutesIntent = new Intent(this, RouteListActivity.class);
		// MY_ROUTES needs neither storage nor network, unlike the other entry points.
		myRoutesIntent.putExtra("type", Constants.RouteListActivityTypes.MY_ROUTES);
		startActivity(myRoutesIntent);
	}

	/**
	 * Start AllRoutes activity
	 */
	private void clickedAllRoutes()
	{
		// All routes needs mounted external storage first and a network second. Each failure shows
		// its own warning dialog.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if (!Constants.checkInternet(getApplicationContext()))
				DialogGenerator.showDialog(R.string.noNetwork, R.string.warning, R.drawable.iconwarning, this, false);
			else
			{
				Intent allRoutesIntent = new Intent(this, RouteListActivity.class);
				allRoutesIntent.putExtra("type", Constants.RouteListActivityTypes.ALL_ROUTES);
				startActivity(allRoutesIntent);
			}
		}
		else
			DialogGenerator.showDialog(R.string.sdproblem, R.string.warning, R.drawable.iconwarning, this, false);
	}

	/**
	 * If there is an internet connection open the route code screen
	 * Otherwise show dialog
	 */
	private void clickedEnterCode()
	{
		// Entering a code needs only a network, not external storage.
		if (!Constants.checkInternet(getApplicationContext()))
			DialogGenerator.showDialog(R.string.noNetwork, R.string.warning, R.drawable.iconwarning, this, false);
		else
		{
			Log.d(Constants.LOG_TAG, "Clicked entercode");
			Intent routeCodeIntent = new Intent(this, RouteCodeActivity.class);
			startActivity(routeCodeIntent);
		}
	}

	/**
	 * If external storage is mounted and there is an internet connection open
	 * PreQuestion screen to select route Otherwise show dialog
	 */
	private void clickedChooseRoute()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if (!Constants.checkInternet(getApplicationContext()))
				DialogGenerator.showDialog(R.string.noNetwork, R.string.warning, R.drawable.iconwarning, this, false);
			else
			{
				Log.d(Constants.LOG_TAG, "Clicked chooseroute");
				Intent preQuestionIntent = new Intent(this, PreQuestionActivity.class);
				startActivity(preQuestionIntent);
			}
		}
		else
			DialogGenerator.showDialog(R.string.sdproblem, R.string.warning, R.drawable.iconwarning, this, false);
	}
}
