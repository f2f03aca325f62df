// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (obfuscated name model.android.j).
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.d;

/**
 * Lays out and draws an item's text with its spans (emoji and styles), outlined when the item
 * has an outline colour and the context asks for the stroke style.
 */
public class j {

    public void measure(d item, TextPaint paint) {
        paint.setTextSize(item.v);
        CharSequence text = item.m == null ? "" : item.m;
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        item.layout = new StaticLayout(text, new TextPaint(paint), Math.max(width, 1),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    public void draw(d item, Canvas canvas, float left, float top, float strokeWidth) {
        TextPaint paint = item.layout.getPaint();
        canvas.save();
        canvas.translate(left + item.x, top + item.x);
        if (strokeWidth > 0 && item.t != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(item.t);
            item.layout.draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(item.q);
        item.layout.draw(canvas);
        canvas.restore();
    }
}
