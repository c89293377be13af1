package com.gensee.view;

/**
 * Holds the interface of document views that want to hear when a document page has been opened.
 */
public class GSDocViewEx {
    public interface IDocExInterface {
        void onDocOpenComplete();
    }
}
