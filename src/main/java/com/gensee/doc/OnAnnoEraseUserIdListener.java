package com.gensee.doc;

/**
 * Told the owner of each annotation that the local user erased (eraser, eraseAll or undo).
 */
public interface OnAnnoEraseUserIdListener {
    /**
     * ownerId is the user who drew the erased annotation, not the user who erased it.
     */
    void onAnnoEraseUserId(long ownerId);
}
