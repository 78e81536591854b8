// Stand-in for it.sephiroth.android.library.tooltip.TooltipManager (target-tooltip-library is not
// served): a small tooltip in a PopupWindow. show() puts the text below the anchor point at once;
// a touch outside closes it once the activate delay has passed, and it closes when its time is up.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TooltipManager {
    public enum Gravity { BOTTOM }

    public enum ClosePolicy { TouchOutside }

    private static final TooltipManager instance = new TooltipManager();
    private final Map<Integer, PopupWindow> tooltips = new HashMap<>();

    public static TooltipManager getInstance() {
        return instance;
    }

    public Builder create(Context context, int id) {
        return new Builder(context, id);
    }

    // The shown tooltip's text view (id android.R.id.text1), or null once it has closed.
    public View get(int id) {
        PopupWindow popup = tooltips.get(id);
        return popup == null ? null : popup.getContentView();
    }

    public class Builder {
        private final Context context;
        private final int id;
        private Point point;
        private long closeTime, activateDelay;
        private CharSequence text;
        private int maxWidth = Integer.MAX_VALUE, styleId;

        Builder(Context context, int id) {
            this.context = context;
            this.id = id;
        }

        // BOTTOM is the only gravity: the tooltip sits below the point, centred on it.
        public Builder anchor(Point point, Gravity gravity) {
            this.point = point;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            closeTime = milliseconds;
            return this;
        }

        public Builder activateDelay(long milliseconds) {
            activateDelay = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        // No arrow is drawn.
        public Builder toggleArrow(boolean show) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public boolean show() {
            final TextView view = new TextView(context, null, 0, styleId);
            view.setId(android.R.id.text1);
            view.setText(text);
            view.setMaxWidth(maxWidth);
            if (view.getBackground() == null) {
                int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                view.setBackgroundColor(0xE0333333);
            }
            final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A touch outside closes the tooltip, but only once the activate delay has passed.
            final long activeAt = SystemClock.uptimeMillis() + activateDelay;
            popup.setOutsideTouchable(true);
            popup.setTouchInterceptor((v, event) -> event.getAction() == MotionEvent.ACTION_OUTSIDE && SystemClock.uptimeMillis() < activeAt);
            popup.setOnDismissListener(() -> {
                if (tooltips.get(id) == popup) {
                    tooltips.remove(id);
                }
            });
            tooltips.put(id, popup);
            view.measure(0, 0);
            popup.showAtLocation(((Activity) context).getWindow().getDecorView(), android.view.Gravity.NO_GRAVITY,
                    point.x - view.getMeasuredWidth() / 2, point.y);
            // A closed activity has already taken the popup's window away, hence the attached check.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (view.isAttachedToWindow()) {
                    popup.dismiss();
                }
            }, closeTime);
            return true;
        }
    }
}
