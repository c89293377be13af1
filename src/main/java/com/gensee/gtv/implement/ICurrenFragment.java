package com.gensee.gtv.implement;

import com.gensee.gtv.fragment.BaseFragment;

/**
 * Told by each page when it becomes the current one.
 */
public interface ICurrenFragment {
    /**
     * Called from BaseFragment.onResume, so the page resumed last is the current one.
     */
    void currentFragment(BaseFragment fragment);
}
