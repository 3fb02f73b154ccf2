package be.ixroza.android.iedereenflandrien;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * 
 * Class that extends the Overlayitem because we need to store the result
 */
public class OverlayItemWithResult extends OverlayItem
{

	/**
	 * Stays null until setResult is called, because the constructor does not set it.
	 */
	private Result result;

	public OverlayItemWithResult(GeoPoint point, String title, String snippet)
	{
		super(point, title, snippet);
	}

	public Result getResult()
	{
		return result;
	}

	public void setResult(Result result)
	{
		this.result = result;
	}
}
