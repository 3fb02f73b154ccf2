// Stand-in for the kankan android-wheel library's WheelView: shows the current item between its neighbours; a vertical drag steps it.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	/**
	 * Fixed at three rows; the library defaults to five and offers setVisibleItems.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private View scratch;
	private float lastY;
	private final Paint band = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * The animated flag is ignored and the item changes at once; the library scrolls to it when
	 * the flag is true.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private View itemView(int index) {
		scratch = viewAdapter.getItem(index, scratch, null);
		// Never attached, so it gets LayoutParams of its own: a measured TextView reads them on its next setText.
		if (scratch.getLayoutParams() == null) {
			scratch.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return scratch;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int itemHeight = 0;
		if (viewAdapter != null) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
				View v = itemView(i);
				v.measure(unspecified, unspecified);
				width = Math.max(width, v.getMeasuredWidth());
				itemHeight = Math.max(itemHeight, v.getMeasuredHeight());
			}
		}
		setMeasuredDimension(resolveSize(width + 20, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF4F4F4);
		if (viewAdapter == null) {
			return;
		}
		int itemHeight = getHeight() / VISIBLE_ITEMS;
		band.setColor(0xFFD8E0F0);
		canvas.drawRect(0, itemHeight, getWidth(), 2 * itemHeight, band);
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			int index = currentItem - VISIBLE_ITEMS / 2 + row;
			if (index < 0 || index >= viewAdapter.getItemsCount()) {
				continue;
			}
			View v = itemView(index);
			v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			v.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, row * itemHeight);
			v.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int itemHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// the drag turns the wheel, not a scrolling parent
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			while (event.getY() - lastY >= itemHeight) {
				lastY += itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (lastY - event.getY() >= itemHeight) {
				lastY -= itemHeight;
				setCurrentItem(currentItem + 1);
			}
			break;
		}
		return true;
	}
}
