/*
 * Landscape form of LoginTypeAdapter: it only supplies the item layout name
 * "aw_item_login_landscape" and a holder subclass, and the base class does the inflating, binding
 * and click reporting.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;

/**
 * Horizontal list of login types for landscape screens: one column per type.
 */
public class LandscapeLoginAdapter extends LoginTypeAdapter<LandscapeLoginAdapter.LandscapeLoginViewHolder> {

    public LandscapeLoginAdapter(Activity activity) {
        super(activity, "aw_item_login_landscape");
    }

    @Override
    LandscapeLoginViewHolder createHolder(View itemView) {
        return new LandscapeLoginViewHolder(itemView);
    }

    /**
     * Adds nothing to LoginTypeHolder; it serves as the adapter's holder type argument.
     */
    public static class LandscapeLoginViewHolder extends LoginTypeAdapter.LoginTypeHolder {
        public LandscapeLoginViewHolder(View itemView) {
            super(itemView);
        }
    }
}
