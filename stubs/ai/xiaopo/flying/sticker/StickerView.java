// Working replacement for StickerView (ai.xiaopo.flying.sticker, the share screen's sticker view, not
// served): a FrameLayout that draws stickers over its children. addSticker places a sticker (centre,
// or the Position flags 1 centre, 2 top, 4 bottom, 8 left, 16 right) at half the view's size; one
// finger drags the touched sticker, two fingers scale and turn it; createBitmap draws the children
// and stickers into a bitmap and save writes that bitmap to a JPEG file.
package ai.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Queues a sticker added before the view has a size and places it from onSizeChanged, whereas the
 * library's StickerView posts such an add to run once the view is laid out; in both, a sticker
 * added to a view that already has a size is placed at once.
 */
public class StickerView extends FrameLayout {
    private static final int CENTER = 1;
    private static final int TOP = 2;
    private static final int BOTTOM = 4;
    private static final int LEFT = 8;
    private static final int RIGHT = 16;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<Object[]> pending = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private Sticker handlingSticker;
    private float downX;
    private float downY;
    private float downDistance;
    private float downRotation;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public StickerView addSticker(Sticker sticker) {
        return addSticker(sticker, CENTER);
    }

    /** Before the view has a size the sticker waits, and is placed once the size is known. */
    public StickerView addSticker(Sticker sticker, int position) {
        if (getWidth() == 0 || getHeight() == 0) {
            pending.add(new Object[]{sticker, position});
        } else {
            place(sticker, position);
        }
        return this;
    }

    private void place(Sticker sticker, int position) {
        float cx = (position & LEFT) != 0 ? getWidth() / 4f : (position & RIGHT) != 0 ? getWidth() * 3 / 4f : getWidth() / 2f;
        float cy = (position & TOP) != 0 ? getHeight() / 4f : (position & BOTTOM) != 0 ? getHeight() * 3 / 4f : getHeight() / 2f;
        float scale = Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()) / 2;
        sticker.getMatrix().setTranslate(cx - sticker.getWidth() / 2f, cy - sticker.getHeight() / 2f);
        sticker.getMatrix().postScale(scale, scale, cx, cy);
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (Object[] p : pending) {
                place((Sticker) p[0], (Integer) p[1]);
            }
            pending.clear();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null) {
            canvas.save();
            canvas.concat(handlingSticker.getMatrix());
            canvas.drawRect(0, 0, handlingSticker.getWidth(), handlingSticker.getHeight(), borderPaint);
            canvas.restore();
        }
    }

    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && stickerAt(ev.getX(), ev.getY()) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handlingSticker = stickerAt(event.getX(), event.getY());
                if (handlingSticker == null) {
                    invalidate();
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                downMatrix.set(handlingSticker.getMatrix());
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Any second finger starts a pinch of the handled sticker here, wherever it lands,
                // while the library's view enters two-finger zoom only when that finger lands
                // inside the handled sticker.
                if (handlingSticker != null && event.getPointerCount() == 2) {
                    downDistance = distance(event);
                    downRotation = rotation(event);
                    downMatrix.set(handlingSticker.getMatrix());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handlingSticker == null) {
                    return false;
                }
                Matrix matrix = handlingSticker.getMatrix();
                matrix.set(downMatrix);
                if (event.getPointerCount() >= 2 && downDistance > 0) {
                    // The pivot is the fingers' midpoint at this move, so moving both fingers
                    // together also drags the sticker, while the library's view scales and turns
                    // about the midpoint fixed at the second finger's down.
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float scale = distance(event) / downDistance;
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(rotation(event) - downRotation, midX, midY);
                } else {
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the sticker drags it on from here.
                if (handlingSticker != null) {
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    downX = event.getX(remaining);
                    downY = event.getY(remaining);
                    downDistance = 0;
                    downMatrix.set(handlingSticker.getMatrix());
                }
                return true;
            default:
                return handlingSticker != null;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float rotation(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    /** The children and stickers as they show, without the border of the selected sticker. */
    public Bitmap createBitmap() {
        handlingSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public void save(File file) {
        Bitmap bitmap = createBitmap();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("StickerView", "could not save " + file, e);
        }
    }
}
