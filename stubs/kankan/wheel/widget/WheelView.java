// Stand-in for the kankan wheel widget: a small working wheel written from DateConvertActivity's calls.
// It shows the current item between its neighbours and moves one item for each item's height
// that it is dragged.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private float dragStartY;
    private int dragStartItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    // A new adapter keeps the current index.
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    // An index outside the adapter is ignored; a change is told to every changing listener.
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem)
            return;
        int oldItem = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners))
            listener.onChanged(this, oldItem, currentItem);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            boolean inside = i >= 0 && i < adapter.getItemsCount();
            View item = adapter.getItem(inside ? i : currentItem, null, this);
            item.setVisibility(inside ? VISIBLE : INVISIBLE);
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragStartY = event.getY();
            dragStartItem = currentItem;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            setCurrentItem(dragStartItem - (int) ((event.getY() - dragStartY) / getChildAt(0).getHeight()));
        }
        return true;
    }
}
