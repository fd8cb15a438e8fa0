// Stand-in for the kankan wheel widget: a small working wheel written from DateConvertActivity's calls.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
