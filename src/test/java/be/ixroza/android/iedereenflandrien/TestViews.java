/*
 * Collects, depth first and in child order, the text of every TextView at or below a view, the
 * view itself first; a layout holding a label and a button gives the label's text, then the
 * button's, since Button is a TextView.
 */
package be.ixroza.android.iedereenflandrien;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the texts of all TextViews below a view. */
final class TestViews
{
	private TestViews()
	{
	}

	static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
