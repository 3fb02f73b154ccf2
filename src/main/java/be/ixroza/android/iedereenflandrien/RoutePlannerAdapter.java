/*
 * Backs the route planner list of theme or start labels, giving each row a tick the user toggles.
 * Each position's row is inflated once and kept in saViews, with recycled views ignored, so the
 * tick icon set on that row survives scrolling. selectedStates holds one flag per position.
 * swapSelectedState flips a flag and updates the cached icon, and getCheckedItems collects the
 * text of the cached rows whose flag is set.
 */
package be.ixroza.android.iedereenflandrien;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @descr
 * list of selectable items in the route planner
 */
public class RoutePlannerAdapter extends BaseAdapter {


    private Context context;

	private List<String> items;

    // views cached per position
    private SparseArray<View> saViews = new SparseArray<View>();

    // selected state per position
    private SparseBooleanArray selectedStates = new SparseBooleanArray();



    /**
     * Marks every position unselected up front, so selectedStates holds keys 0 to n-1 and its
     * indices and keys coincide, as getCheckedItems expects.
     */
    public RoutePlannerAdapter(Context applicationContext, List<String> items) {

        this.context = applicationContext;
        this.items = items;

        for(int i=0;i<items.size();i++) {

            selectedStates.put(i,false);
        }
	}



	@Override
	public int getCount() {

        return items.size();
	}



	@Override
	public Object getItem(int position) {

        return items.get(position);
	}



	@Override
	public long getItemId(int position) {

        // The position doubles as the row id.
        return position;
	}



	/**
	 * The passed convertView is never reused; a row comes from saViews or is inflated once and
	 * stored there.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        if(saViews.get(position) == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_route_planner_listitem, parent, false);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvRoutePlannerText);
            tvTitle.setText(items.get(position));

            saViews.put(position, convertView);
        }
        else {

            convertView = saViews.get(position);
        }

        return convertView;
	}

    /**
     * Example: a tap on position 2 turns false into true and its row shows icon_selected, and a
     * second tap reverses both. A row not yet built still has its flag flipped.
     */
    public void swapSelectedState(int position) {

        Log.d("iedereenflandrien", "RoutePlannerAdapter::swapSelectedState("+position+")");

        Boolean b = selectedStates.get(position);
        if(b == null) {

            b = false;
        }

        b = !b;

        Log.d("iedereenflandrien", "RoutePlannerAdapter::swapSelectedState let's put "+position+" , "+b);

        selectedStates.put(position, b);

        if(saViews.get(position) != null) {

            ImageView imageView = (ImageView)(saViews.get(position).findViewById(R.id.imgselected));
            if(b) {

                imageView.setImageResource(R.drawable.icon_selected);
            }
            else {

                imageView.setImageResource(R.drawable.icon_notselected);
            }
        }
    }

    /**
     * Treats each index from 0 to size-1 as a key, matching the constructor's filling. Labels are
     * read back from the row TextViews, which getView filled with the matching items entries.
     */
    public List<String> getCheckedItems() {

        Log.d("iedereenflandrien", "RoutePlannerAdapter::getCheckedItems selectedStates.size() = "+selectedStates.size());

        List<String> checkedItems = new ArrayList<String> ();
        for(int i=0;i<selectedStates.size();i++) {

            Log.d("iedereenflandrien", "RoutePlannerAdapter::getCheckedItems selectedStates.get("+i+").size() = "+selectedStates.get(i));

            if(selectedStates.get(i)) {

                Log.d("iedereenflandrien", "RoutePlannerAdapter::getCheckedItems entered if selectedStates.get("+i+")");

                checkedItems.add(((TextView)(saViews.get(i).findViewById(R.id.tvRoutePlannerText))).getText().toString());
            }
        }

        return checkedItems;
    }
}
