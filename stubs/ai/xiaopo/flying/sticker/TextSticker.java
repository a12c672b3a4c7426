// Working replacement for StickerView's TextSticker (ai.xiaopo.flying.sticker, the share screen's
// sticker view, not served): a sticker showing text laid out in a fixed box; resizeText picks the
// largest text size (32sp down to 6sp) at which the text fits the box.
package ai.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws only text, in a fixed 240 by 120 dp box; the library's TextSticker takes its box from a
 * background drawable and ends text still too tall at the smallest size with an ellipsis, which
 * this stub never adds.
 */
public class TextSticker extends Sticker {
    private final float scaledDensity;
    private final int width;
    private final int height;
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        width = (int) (240 * density);
        height = (int) (120 * density);
        textPaint.setTextSize(32 * scaledDensity);
        relayout();
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        relayout();
        return this;
    }

    public TextSticker setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        relayout();
        return this;
    }

    public TextSticker resizeText() {
        float size = 32 * scaledDensity;
        float minSize = 6 * scaledDensity;
        textPaint.setTextSize(size);
        relayout();
        while (layout.getHeight() > height && size > minSize) {
            size = Math.max(minSize, size - scaledDensity);
            textPaint.setTextSize(size);
            relayout();
        }
        return this;
    }

    private void relayout() {
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setAlignment(alignment)
                .build();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.save();
        canvas.translate(0, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
