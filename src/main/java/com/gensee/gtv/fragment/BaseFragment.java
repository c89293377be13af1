package com.gensee.gtv.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;

import com.gensee.gtv.implement.ICurrenFragment;

/**
 * Base of the pages hosted by PlayActivity. A page that comes to the front tells its activity
 * that it is the current one, so key presses and room errors reach it.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract void getParam();

    protected abstract Bundle setParam();

    /**
     * @return true when the page consumed the key
     */
    public abstract boolean onkeyDownListener(int keyCode, KeyEvent event);

    @Override
    public void onResume() {
        super.onResume();
        // getActivity is null once the page is detached. instanceof is false for null, so that
        // case is skipped.
        Activity activity = getActivity();
        // A host that does not implement ICurrenFragment gets no notice, but the page still
        // resumes.
        if (activity instanceof ICurrenFragment) {
            ((ICurrenFragment) activity).currentFragment(this);
        }
    }
}
