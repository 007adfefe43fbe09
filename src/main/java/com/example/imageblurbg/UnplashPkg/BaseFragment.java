/*
 * Loads a bold Roboto typeface from assets and a Preferenc instance when the fragment is created,
 * so subclasses can apply that font across a view tree and read preferences once onCreate has run.
 * It also offers a static helper that dismisses the soft keyboard for any activity.
 */
package com.example.imageblurbg.UnplashPkg;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public Typeface typefaceNormal;
    public Preferenc preferenc;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment attached to an activity; until this runs, typefaceNormal is null.
        typefaceNormal = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf");
        preferenc = new Preferenc(getActivity());
    }

    public Typeface setNormalFont() {
        return typefaceNormal;
    }

    /**
     * Walks the tree depth first, recursing into nested ViewGroups and setting typefaceNormal on
     * each leaf TextView.
     */
    public void setMyFontNormal(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); ++i) {
            View child = viewTree.getChildAt(i);

            if (child instanceof ViewGroup) {
                setMyFontNormal((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typefaceNormal);
            } else if (child instanceof Button) {
                ((Button) child).setTypeface(typefaceNormal);
            } else if (child instanceof EditText) {
                ((EditText) child).setTypeface(typefaceNormal);
            }
        }
    }

    public static void hideKeyboard(final Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View is created so the call below still has a view to ask
        // for a window token.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
