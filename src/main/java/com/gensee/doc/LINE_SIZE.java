package com.gensee.doc;

/**
 * Stroke widths of annotations, in page pixels.
 */
public enum LINE_SIZE {
    /**
     * LARGE is twice MEDIUM: 8 page pixels against 4.
     */
    MEDIUM(4), LARGE(8);

    private final int value;

    LINE_SIZE(int value) {
        this.value = value;
    }

    /**
     * Page pixels, not screen or density-independent pixels.
     */
    public int getValue() {
        return value;
    }
}
