package com.gensee.doc;

/**
 * What a touch on the document does: VIEW zooms, drags and clicks, ANNO makes annotations with the
 * current DrawMode.
 */
public enum CtrlMode {
    /**
     * Only two modes: a touch either navigates the page or annotates it.
     */
    VIEW, ANNO
}
