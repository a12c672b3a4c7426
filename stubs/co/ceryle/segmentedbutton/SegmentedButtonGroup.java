// Working replacement for SegmentedButton's SegmentedButtonGroup (co.ceryle.segmentedbutton, not
// served by the registry): a horizontal row whose child views (from the layout) are the buttons.
// The button at the selected position is marked selected and drawn over a highlight; a click on a
// button selects it and tells the OnClickedButtonListener its position.
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    public interface OnClickedButtonListener {
        void onClickedButton(int position);
    }

    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnClickedButtonListener onClickedButtonListener;
    private int position = 0;

    public SegmentedButtonGroup(Context context) {
        this(context, null);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        selectorPaint.setColor(0x55FFFFFF);
    }

    @Override
    public void addView(final View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = indexOfChild(v);
                setPosition(clicked);
                if (onClickedButtonListener != null) {
                    onClickedButtonListener.onClickedButton(clicked);
                }
            }
        });
        child.setSelected(indexOfChild(child) == position);
    }

    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    public void setOnClickedButtonListener(OnClickedButtonListener listener) {
        this.onClickedButtonListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View selected = getChildAt(position);
        if (selected != null) {
            canvas.drawRect(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom(),
                    selectorPaint);
        }
        super.dispatchDraw(canvas);
    }
}
