/*
 * Declares the operations that the TextureView-based and View-based document views share: listener
 * registration, touch and zoom switches, annotation tool settings, undo and erase, display-mode
 * selection and state queries. It also holds integer codes for display modes, drag ends and touch
 * types. The shown classes implement it by forwarding each call to a DocViewImpl.
 */
package com.gensee.pdu;

import android.graphics.Bitmap;
import android.os.Handler;

import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;

public interface IGSDocView {
    /**
     * Display-mode codes 0 to 6, each named like one of the show methods declared below.
     */
    public final static int SHOW_ADPT_VIEW = 0;// 文档适应当前窗口
    public final static int SHOW_FILL_VIEW = 1;// 文档充满当前窗口
    public final static int SHOW_SOURCE = 2;// 文档原始尺寸
    public final static int SHOW_ADPT_WIDTH = 3;
    public final static int SHOW_ADPT_HEIGHT = 4;
    public final static int SHOW_ADPT_WIDTH_ALIGN_TOP = 5;
    public final static int SHOW_ADPT_HEIGHT_ALIGN_LEFT = 6;

    /**
     * Codes for which end a drag reached, and for touch-move versus touch-up events.
     */
    public final static int DRAG_END_LEFT = 1;
    public final static int DRAG_END_RIGHT = 2;
    public final static int TOUCH＿MOVE_TYPE = 1;
    public final static int TOUCH_UP_TYPE = 2;

    public void setOnAnnoEraseUserIdListener(OnAnnoEraseUserIdListener onAnnoEraseUserIdListener);

    public void setOnAnnoDataListener(OnAnnoDataListener onAnnoDataListener);

    public void setOnDocViewClickedListener(OnDocViewEventListener l);

    public void forbidZoomGestrue(boolean isForbid);

    public void setTouchforbidden(boolean isTouchforbidden);

    public void setPaintColor(int color);

    public void undo(long ownerId);

    public void eraseAll();

    public void setAnnoMakeType(DrawMode mode);

    public void setStrokeWidth(LINE_SIZE size);

    public void setCtrlMode(CtrlMode mode);

    public void clear();

    public void reset();

    public void setAnnoAction(AnnoAction action);

    public void showAdaptViewWidthAlignTop();

    public void showAdaptViewHeightAlignLeft();

    public void showAdaptViewWidth();

    public void showAdaptViewHeight();

    public void showFillView();

    public void showAdaptView();

    public void showSourceScall();

    public int getShowMode();


    public void onUpdate();

    public void setDefImg(Bitmap defImg, boolean isFillMode);

    public boolean isDragScale();

    /**
     * Implementers may return a handler other than the view's own; both shown views return their
     * DocViewImpl's handler.
     */
    public Handler getHandler();
}
