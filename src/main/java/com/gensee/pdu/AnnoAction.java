package com.gensee.pdu;

/**
 * The sink of the local user's annotations, e.g. the room that shares them. getOwnerId is the
 * local user's id, the owner of the annotations made on this view.
 */
public interface AnnoAction {
    /**
     * Read for each new annotation, not cached.
     */
    long getOwnerId();

    void addAnno(AbsAnno anno);

    void delAnno(AbsAnno anno);
}
