package com.gensee.gtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * The focus border: a view drawn in the root view's overlay over the bounds of the focused view.
 * Its look is its background (setBackgroundResource).
 */
public class MetroViewBorderImpl extends View implements IMetroViewBorder {
    private View focused;

    public MetroViewBorderImpl(Context context) {
        super(context);
    }

    @Override
    public void onAttach(View view, View rootView) {
        if (rootView instanceof ViewGroup && getParent() == null) {
            ((ViewGroup) rootView).getOverlay().add(this);
        }
    }

    @Override
    public void onDetach(View view, View rootView) {
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).getOverlay().remove(this);
        }
        focused = null;
    }

    @Override
    public void onFocusChanged(View view, View newFocus, View rootView) {
        focused = newFocus;
        place(rootView);
    }

    @Override
    public void onLayout(View view, View rootView) {
        place(rootView);
    }

    @Override
    public void onScrollChanged(View view, View rootView) {
        place(rootView);
    }

    @Override
    public void onTouchModeChanged(View view, View rootView, boolean isTouch) {
        setVisibility(isTouch ? INVISIBLE : VISIBLE);
    }

    private void place(View rootView) {
        if (focused == null || !(rootView instanceof ViewGroup) || !focused.isAttachedToWindow()) {
            setVisibility(INVISIBLE);
            return;
        }
        Rect rect = new Rect();
        focused.getDrawingRect(rect);
        ((ViewGroup) rootView).offsetDescendantRectToMyCoords(focused, rect);
        layout(rect.left, rect.top, rect.right, rect.bottom);
        setVisibility(VISIBLE);
    }
}
