// Working replacement for StickerView's ZoomIconEvent (ai.xiaopo.flying.sticker, the share screen's
// sticker view, not served): marks an icon as the zoom handle. Zooming itself is done on the
// StickerView with two fingers, as the icon built by the share screen is attached to no view.
package ai.xiaopo.flying.sticker;

public class ZoomIconEvent implements StickerIconEvent {
}
