/*
 * Shows a list of login type strings, each item with an icon and a name found by resource name.
 * Subclasses choose the item layout and the holder type. onCreateViewHolder inflates the layout by
 * name, asks createHolder for the holder and sends a tap anywhere on the item to performItemClick
 * with ACTION_LOGIN. onBindViewHolder maps the string at each position through loginTypeKey to the
 * resource names.
 */
package app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.ui.view.recycler.SimpleRecAdapter;
import com.beldano.sdk.util.ResourceUtil;

/**
 * List of login types (LOGIN_VISITOR, LOGIN_USER, LOGIN_PHONE, LOGIN_WEIXIN); each item shows the
 * type's icon and name and reports a click with tag {@link #ACTION_LOGIN}.
 */
abstract class LoginTypeAdapter<H extends LoginTypeAdapter.LoginTypeHolder> extends SimpleRecAdapter<String, H> {

    public static final int ACTION_LOGIN = 0;

    /**
     * Layout resource name, resolved through ResourceUtil each time a holder is created.
     */
    private final String itemLayout;

    LoginTypeAdapter(Activity activity, String itemLayout) {
        super(activity);
        this.itemLayout = itemLayout;
    }

    /**
     * Makes the holder of an inflated item.
     */
    abstract H createHolder(View itemView);

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches item views itself.
        View itemView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, itemLayout), parent, false);
        H holder = createHolder(itemView);
        // Captures the holder rather than a position, because a position fixed here would go stale
        // once the holder is rebound to another item.
        itemView.setOnClickListener(v -> performItemClick(holder, ACTION_LOGIN));
        return holder;
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        String loginType = getDataSource().get(position);
        String key = loginTypeKey(loginType);
        // An unknown or null type still binds: the icon is cleared so a recycled holder drops the
        // previous type's icon, and the raw string is shown as the name.
        if (key == null) {
            holder.ivIcon.setImageDrawable(null);
            holder.tvName.setText(loginType);
            return;
        }
        // Example: "LOGIN_PHONE" gives the key "phone", so the drawable "aw_icon_login_phone" and
        // the string "aw_ui_login_phone".
        holder.ivIcon.setImageResource(ResourceUtil.getDrawableId(activity, "aw_icon_login_" + key));
        holder.tvName.setText(ResourceUtil.getString("aw_ui_login_" + key));
    }

    /**
     * Suffix of the icon and name resources of a login type, or null for another type.
     */
    static String loginTypeKey(String loginType) {
        // Switching on a null String throws NullPointerException, hence the early return.
        if (loginType == null) {
            return null;
        }
        switch (loginType) {
            case "LOGIN_VISITOR":
                return "visitor";
            case "LOGIN_USER":
                return "user";
            case "LOGIN_PHONE":
                return "phone";
            case "LOGIN_WEIXIN":
                return "weixin";
            default:
                return null;
        }
    }

    /**
     * Holder of a login type item: icon iv_login_icon, name tv_login_name.
     */
    static class LoginTypeHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvName;

        LoginTypeHolder(View itemView) {
            super(itemView);
            // Ids are resolved by name at runtime, so both item layouts must contain views with
            // these ids; otherwise the fields are null and binding fails.
            ivIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_login_icon"));
            tvName = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_login_name"));
        }
    }
}
