// Stand-in for the WaveSwipeRefreshLayout library, which no registry here serves: a pull-to-refresh
// frame around one scrolling child, with only the members this app calls.
package jp.co.recruit_lifestyle.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A downward drag begun while the child is at the top of its list shows a band in the wave colour
 * with a dot in each scheme colour, and calls onRefresh() once on release; setRefreshing(false)
 * hides the band.
 */
public class WaveSwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private final View indicator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRefreshListener listener;
    private int[] colors = {Color.WHITE};
    private int waveColor = Color.GRAY;
    private float downY;
    private boolean dragging;

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicator = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(waveColor);
                // Draws a flat band with one dot per scheme colour, whereas the library animates a
                // wave with a drop that becomes a spinning progress circle.
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
                for (int i = 0; i < colors.length; i++) {
                    paint.setColor(colors[i]);
                    canvas.drawCircle(getWidth() * (i + 1f) / (colors.length + 1), getHeight() / 2f, getHeight() / 6f, paint);
                }
            }
        };
        indicator.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * getResources().getDisplayMetrics().density)));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeColors(int... colors) {
        this.colors = colors;
        indicator.invalidate();
    }

    public void setWaveColor(int color) {
        waveColor = color;
        indicator.invalidate();
    }

    public void setRefreshing(boolean refreshing) {
        indicator.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && ev.getY() - downY > touchSlop && !getChildAt(0).canScrollVertically(-1)) {
            // Any downward move past the touch slop counts as a pull here and shows the band at
            // once, whereas the library needs the drag to pass its refresh threshold.
            dragging = true;
            setRefreshing(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        onInterceptTouchEvent(ev);
        if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            dragging = false;
            listener.onRefresh();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            setRefreshing(false);
        }
        return true;
    }
}
