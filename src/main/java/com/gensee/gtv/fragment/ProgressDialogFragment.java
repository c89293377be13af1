/*
 * Empty DialogFragment subclass that adds no members of its own.
 */
package com.gensee.gtv.fragment;

import android.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
}
