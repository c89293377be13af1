package com.gensee.doc;

import com.gensee.pdu.IGSDocView;

/**
 * Touch events of a document view. direction is IGSDocView.DRAG_END_LEFT or DRAG_END_RIGHT, the
 * edge a horizontal drag ran into; touchType is IGSDocView.TOUCH＿MOVE_TYPE while the finger moves
 * and TOUCH_UP_TYPE when it is lifted there.
 */
public interface OnDocViewEventListener {
    void onSingleClicked(IGSDocView docView);

    void onDoubleClicked(IGSDocView docView);

    /**
     * Fires only for horizontal drags that reach an edge. Lifting the finger there gives
     * TOUCH_UP_TYPE.
     */
    void onEndHDirection(IGSDocView docView, int direction, int touchType);
}
