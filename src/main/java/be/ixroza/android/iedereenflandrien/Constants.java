package be.ixroza.android.iedereenflandrien;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;

import java.util.Locale;

/**
 * 
 * Class containing a bunch of Constants used all over this project.
 * 
 */
public final class Constants
{
	/** General Log tag */
	public static final String LOG_TAG = "iedereenflandrien";

	/**
	 * Radius to include points of interest
	 */
	public static final float POI_RADIUS = 0.35f;

	/**
	 * Size to be used for the shuffle puzzle
	 */
	public static final int SHUFFLEPUZZLE_SIZE = 3;

	/**
	 * Preference key for the silent mode
	 */
	public static final String SILENT_KEY = "silent";

	/**
	 * 
	 * Types of tabs available in the route list screens
	 * 
	 */
	public enum RouteListActivityTypes
	{
		/**
		 * Passed as the "type" extra when RouteListActivity is started. Enums are Serializable, so
		 * the value travels inside the Intent and is read back by its constant.
		 */
		MY_ROUTES, ALL_ROUTES, FOUND_ROUTES
	}

	/**
	 * 
	 * Types of ways the user can search for routes
	 * 
	 */
	public enum SearchMethods
	{
		THEME, START, MAP
	}

	/**
	 * Multiple choice quiz type
	 */
	public static final String QUIZTYPE_MULTIPLECHOICE = "multiple_choice";
	/**
	 * Only simple date quiz type
	 */
	public static final String QUIZTYPE_DATE = "simple_date";
	/**
	 * App game type heart
	 */
	public static final String QUIZTYPE_APP_HEART = "heart_rate";
	/**
	 * App game type shuffle puzzle
	 */
	public static final String QUIZTYPE_APP_SHUFFLEPUZZLE = "image_slider";
	/**
	 * App game type mudswipe
	 */
	public static final String QUIZTYPE_APP_MUDSWIPE = "image_mud";

	/**
	 * 
	 * Checks if device has internet connection
	 * 
	 * @param ctx
	 *            : current context
	 * @return true if device has internet connection
	 */
	public static boolean checkInternet(Context ctx)
	{
		// Only wifi and mobile networks are checked. A device connected some other way reports no
		// connection here.
		ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Devices without wifi or mobile hardware return null for that type
		return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
	}

	/**
	 * 
	 * Checks if device has a wifi connection
	 * 
	 * @param ctx
	 *            : current context
	 * @return true if device has wifi connection
	 */
	public static boolean checkWifi(Context ctx)
	{
		ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifi != null && wifi.isConnected();
	}

	/**
	 * The flag to check if the application is in debug mode
	 */
	private static volatile Boolean isDebugBuild = null;

	/**
	 * Check if debug mode is active, by comparing the signing certificates
	 * with the known debug signature.
	 * 
	 * @param context
	 * @return true if debug mode is active
	 */
	public static Boolean isDebugBuild(Context context)
	{
		// The answer is worked out once per process and cached. Later calls skip the package
		// lookup.
		if (isDebugBuild == null)
		{
			try
			{
				// Set before the lookup so that when NameNotFoundException is thrown the cached
				// flag is false rather than null. The method therefore never returns null.
				isDebugBuild = false;
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
						PackageManager.GET_SIGNATURES);
				for (int j = 0; j < info.signatures.length; j++)
				{
					// One matching signature is enough. Later iterations can set the flag to true
					// but never back to false.
					if (info.signatures[j].hashCode() == 486900297)
						isDebugBuild = true;
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return isDebugBuild;
	}

	/**
	 * Gets the distance from route to human readable format
	 * 
	 * @param result
	 *            Result
	 * @return human readable format
	 */
	public static String getDistanceFromRoute(Result result)
	{
		// The length is treated as metres. It is converted to km and rounded to two decimals:
		// 12345 gives 12.345, then round(1234.5) = 1235, so the result is "12.35 km". 12000 gives
		// "12.0 km", because a double always prints at least one decimal.
		double distanceKm = (double) result.getLength() / 1000;
		distanceKm = Math.round(distanceKm * 100.0) / 100.0;
		return distanceKm + " km";
	}

	/**
	 * Gets the current locale to use for all data
	 * 
	 * @return nl or fr or en
	 */
	public static String getCurrentLocale(Context ctx)
	{
		// Any device language other than nl, fr or en falls back to Dutch.
		String locale = "nl";
		String deviceLocale = Locale.getDefault().getLanguage();
		// getLanguage() gives only the language part, so a Belgian French locale yields "fr".
		if (deviceLocale.equals("nl") || deviceLocale.equals("fr") || deviceLocale.equals("en"))
			locale = deviceLocale;
		Log.d(LOG_TAG, "Constants::getCurrentLocale locale = " + locale);
		return locale;
	}

	/**
	 * Dutch words for the theme
	 */
	private static final String[]	CATEGORY_DUTCH			= { "museum", "kinderboerderij", "brouwerij",
			"architectuur", "bezoekerscentrum", "dienst voor toerisme", "attractiepark", "recreatiedomein",
			"hoeveproducten", "streekproducten", "cultuur", "gastronomie", "natuur", "erfgoed", "sport", "folklore",
			"kunst", "strand", "waterrecreatie", "avondmarkt", "drinkgelegenheid", "restaurant", "cafetaria", "winkel",
			"ijspiste", "kerstmarkt", "markt", "rommelmarkt", "tentoonstelling", "vuurwerk", "stoet", "kunst",
			"podiumkunsten", "muziek", "Wielerweetje", "Attractie" };
	/**
	 * English words for the theme
	 */
	private static final String[]	CATEGORY_ENGLISH		= { "Museum", "Children's farm", "Brewery", "Architecture",
			"Visitor centre", "Tourist office", "Amusement park", "Recreation park", "Farm products",
			"Local products", "Culture", "Gastronomy", "Nature", "Heritage", "Sport", "Folklore", "Art", "Beach",
			"Water sports", "Evening market", "Pub, bar", "Restaurant", "Cafetaria", "Shop", "Ice rink",
			"Christmas market", "Market", "Flea market", "Exposition", "Fireworks", "Procession", "Art",
			"Performing arts", "Music", "Cycling fact", "Attraction" };
	/**
	 * French words for the theme
	 */
	private static final String[]	CATEGORY_FRENCH			= { "Musée", "Ferme pour enfants", "Brasserie",
			"Architecture", "Centre de visiteurs", "Office de tourisme", "Parc d'attraction", "Parc de loisirs",
			"Produits de la ferme", "Produits régionaux", "Culture", "Gastronomie", "Nature", "Patrimoine", "Sport",
			"Folklore", "Arts", "Plage", "Loisirs aquatiques", "Marché du soir", "Taverne", "Restaurant",
			"Café-brasserie", "Magasin", "Piste de patinage", "Marché de Noël", "Marché", "Marché aux puces",
			"Exposition", "Feu d'artifice", "Cortège", "Art", "Arts scéniques", "Musique",
			"Détail intéressant sur le cyclisme", "Attraction" };

	/**
	 * Theme in english
	 * 
	 * @param category
	 *            current category
	 * @return Translation english
	 */
	public static String getCategoryEnglish(String category)
	{
		Log.d(LOG_TAG, "Constants::getCategoryEnglish " + category);
		return translateCategory(category, CATEGORY_ENGLISH);
	}

	/**
	 * Theme in french
	 * 
	 * @param category
	 *            current category
	 * @return Translation french
	 */
	public static String getCategoryFrench(String category)
	{
		return translateCategory(category, CATEGORY_FRENCH);
	}

	/**
	 * Translates the theme to given language
	 * 
	 * @param category
	 *            current category
	 * @param newLanguage
	 *            array of words to use
	 * @return correct category
	 */
	private static String translateCategory(String category, String[] newLanguage)
	{
		// Themes of several words can't match a single word, so they are translated first
		for (int j = 0; j < newLanguage.length; j++)
			if (CATEGORY_DUTCH[j].contains(" "))
				category = category.replaceAll("(?i)\\b" + CATEGORY_DUTCH[j] + "\\b", newLanguage[j]);
		// Split category with regex and go through every word
		// When its matches a category in dutch, translate it
		String[] s = category.split("[\\W]");
		// An empty category splits into one empty piece that matches nothing, so it is returned
		// unchanged. A null category throws.
		for (int i = 0; i < s.length; i++)
		{
			// The index j runs over newLanguage but is also used to read CATEGORY_DUTCH. The three
			// arrays must keep the same length and order. "kunst" occurs twice, and the break
			// makes the first entry win.
			for (int j = 0; j < newLanguage.length; j++)
			{
				if (s[i].trim().equalsIgnoreCase(CATEGORY_DUTCH[j]))
				{
					category = category.replaceAll("\\b" + s[i] + "\\b", newLanguage[j]); // whole words only
					break;
				}
			}
		}
		return category;
	}

	/**
	 * Private constructor to prevent instantiation.
	 */
	private Constants()
	{
	}

	/** No notifications. */
	public static final int	NOTIFICATIONS_NONE		= 0;
	/** Notifications for the main highlights. */
	public static final int	NOTIFICATIONS_HIGHLIGHTS	= 1;
	/** Notifications always on. */
	public static final int	NOTIFICATIONS_ALWAYS	= 2;

	/**
	 * Устанавливаем режим работы программы Тихий/не тихий
	 * 
	 * @param mode
	 *            - режим работы программы тихое и не тихое
	 * @param settings
	 *            - настройки программы
	 */
	public static void storeSilent(boolean mode, SharedPreferences settings)
	{
		// commit() writes synchronously on the calling thread. Its success flag is ignored.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(Constants.SILENT_KEY, mode);
		editor.commit();
	}
}
