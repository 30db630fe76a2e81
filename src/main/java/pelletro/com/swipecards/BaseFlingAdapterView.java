/*
 * Base for the swipe-card AdapterView. It rejects selection and records the specs from the latest
 * onMeasure, so subclasses can measure children with them outside onMeasure through the two
 * getters.
 */
package pelletro.com.swipecards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * AdapterView base of the card stack: keeps the last measure specs so the cards can be measured
 * against them; selection is not supported.
 */
public abstract class BaseFlingAdapterView extends AdapterView<Adapter> {
    /**
     * Zero until the first onMeasure, then overwritten on every measure pass.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    public BaseFlingAdapterView(Context context) {
        super(context);
    }

    public BaseFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int i) {
        // Throws for any position, because the card stack has no selected item.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored after super so that the specs match the pass that just ran.
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
    }

    public int getWidthMeasureSpec() {
        return widthMeasureSpec;
    }

    public int getHeightMeasureSpec() {
        return heightMeasureSpec;
    }
}
