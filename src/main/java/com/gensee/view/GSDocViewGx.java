package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gensee.pdu.GSDocView;

/**
 * The document view that the player hands to the engine: a GSDocView.
 */
public class GSDocViewGx extends GSDocView {
    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
