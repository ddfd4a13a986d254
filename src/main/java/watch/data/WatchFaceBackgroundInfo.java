/*
 * Serves two unrelated roles chosen by kind. With kind 0 it is a dial background record of image,
 * thumbnail, source type and cache time. With kind 1, built by the four-argument constructor, the
 * same fields hold a text-view state, a weak view reference, a font weight and a style, and
 * applyTypeface uses them to put a resolved font on that view. postRefresh queues a RefreshTask
 * carrying this object on the main thread.
 */
package watch.data;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.worker.CommandSender;
import widget.TextViewState;
import widget.TypefacePostTask;
import widget.TypefaceStyler;
import runner.RefreshTask;

import java.lang.ref.WeakReference;

/**
 * 表盘背景信息
 */
public final class WatchFaceBackgroundInfo {

    public WatchFaceBackgroundInfo() {
        this.kind = 0;
    }

    /**
     * 0：表盘背景信息；1：字体回调（字段分别存放文本视图状态、字重、样式和视图引用）
     */
    public final int kind;

    /**
     * 表盘背景图片
     */
    public Object bitmap;

    /**
     * 表盘缩略图
     */
    public Object thumBitmap;

    /**
     * 图片来源
     */
    public int type;

    /**
     * 图片缓存时间
     */
    public int timeout;

    public void postRefresh() {
        new Handler(Looper.getMainLooper()).post(new RefreshTask(10, this));
    }

    /**
     * 按字重调整字体后，应用到仍存在的文本视图上
     */
    public void applyTypeface(Typeface typeface) {
        // The weight and style adjustment needs API 28 or higher. A stored weight of -1 leaves the
        // typeface unchanged. The italic flag is the Typeface.ITALIC bit of the stored style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (this.type != -1) {
                typeface = TypefaceStyler.applyStyle(typeface, this.type, (this.timeout & Typeface.ITALIC) != 0);
            }
        }
        // Only valid on a kind 1 object, whose thumBitmap and bitmap hold these types; on other
        // objects the cast or the field read throws.
        final TextViewState textViewState = (TextViewState) this.thumBitmap;
        // A disabled state takes no typeface at all, and nothing is stored in it.
        if (!textViewState.enabled) {
            return;
        }
        textViewState.typeface = typeface;
        WeakReference viewRef = (WeakReference) this.bitmap;
        // The view is held only weakly and may already be collected. In that case the typeface is
        // kept in the state but not applied.
        final Object viewObj = viewRef.get();
        if (viewObj != null) {
            final TextView view = (TextView) viewObj;
            // An attached view gets the change posted to its own message queue, to run later on
            // its UI thread; a detached view is set immediately.
            if (view.isAttachedToWindow()) {
                view.post(new TypefacePostTask(view, typeface, textViewState.style));
            } else {
                view.setTypeface(typeface, textViewState.style);
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0 -> {
                return "CRPWatchFaceBackgroundInfo{" +
                        "bitmap=" + this.bitmap +
                        ", thumBitmap=" + this.thumBitmap +
                        ", type=" + CommandSender.typeName(this.type) +
                        ", timeout=" + this.timeout +
                        '}';
            }
            default -> {
                return super.toString();
            }
        }
    }

    public WatchFaceBackgroundInfo(TextViewState state, int weight, int style, WeakReference viewRef) {
        this.kind = 1;
        this.thumBitmap = state;
        this.type = weight;
        this.timeout = style;
        this.bitmap = viewRef;
    }
}
