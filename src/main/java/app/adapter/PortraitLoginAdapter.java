/*
 * Portrait form of LoginTypeAdapter: it only supplies the item layout name
 * "aw_item_login_portrait" and a holder subclass, and the base class does the inflating, binding
 * and click reporting.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;

/**
 * Vertical list of login types for portrait screens: one row per type.
 */
public class PortraitLoginAdapter extends LoginTypeAdapter<PortraitLoginAdapter.PortraitLoginViewHolder> {

    public PortraitLoginAdapter(Activity activity) {
        super(activity, "aw_item_login_portrait");
    }

    @Override
    PortraitLoginViewHolder createHolder(View itemView) {
        return new PortraitLoginViewHolder(itemView);
    }

    /**
     * Adds nothing to LoginTypeHolder; it serves as the adapter's holder type argument.
     */
    public static class PortraitLoginViewHolder extends LoginTypeAdapter.LoginTypeHolder {
        public PortraitLoginViewHolder(View itemView) {
            super(itemView);
        }
    }
}
