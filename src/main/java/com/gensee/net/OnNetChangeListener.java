/*
 * Callback that receives the context in which a network change was seen.
 */
package com.gensee.net;

import android.content.Context;

public interface OnNetChangeListener {
    void onNetChange(Context context);
}
