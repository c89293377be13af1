package com.gensee.doc;

/**
 * The annotation a touch makes in CtrlMode.ANNO. ERASER removes the annotations it touches and
 * POINTER shows one indicator point per owner.
 */
public enum DrawMode {
    /**
     * Only one mode is in effect at a time, and only while CtrlMode is ANNO.
     */
    FREEPEN, LINE, RECT, HIGHLIGHT, POINTER, ERASER
}
