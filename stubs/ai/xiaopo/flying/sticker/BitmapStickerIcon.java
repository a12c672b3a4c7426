// Working replacement for StickerView's BitmapStickerIcon (ai.xiaopo.flying.sticker, the share
// screen's sticker view, not served): an icon sticker for a corner of a sticker (gravity: 0 left
// top, 1 right top, 2 left bottom, 3 right bottom) with the event it stands for.
package ai.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

public class BitmapStickerIcon extends DrawableSticker {
    private final int gravity;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        this.gravity = gravity;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }
}
