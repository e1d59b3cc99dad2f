package com.hg.newhome.fragment;

import android.app.Fragment;

/**
 * Base of the app's fragments, on the platform's Fragment.
 */
public class BaseFragment extends Fragment {
}
