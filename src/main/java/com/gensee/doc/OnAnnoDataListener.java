package com.gensee.doc;

import com.gensee.pdu.AbsAnno;

/**
 * Told of each annotation the local user finishes on the document.
 */
public interface OnAnnoDataListener {
    /**
     * anno is the annotation the local user has just finished drawing.
     */
    void onAnnoData(AbsAnno anno);
}
