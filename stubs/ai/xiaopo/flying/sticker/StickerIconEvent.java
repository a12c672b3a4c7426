// Working replacement for StickerView's StickerIconEvent (ai.xiaopo.flying.sticker, the share
// screen's sticker view, not served): the type of what a sticker icon does. The share screen builds
// an icon but attaches it to no view, so no event member is ever called.
package ai.xiaopo.flying.sticker;

public interface StickerIconEvent {
}
