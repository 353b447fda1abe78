/*
 * Binds saved login accounts to RecyclerView rows, each showing the account's show_account text.
 * Both the row and its delete button call performItemClick with the holder and an action code, so
 * whoever listens on SimpleRecAdapter tells a pick from a delete by that code and not by which
 * view was tapped.
 */
package v1;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.ui.view.recycler.SimpleRecAdapter;
import com.beldano.sdk.util.ResourceUtil;

/**
 * Saved accounts of FastLoginDialog: a tap on the row picks the account ({@link #ACTION_SELECT}),
 * a tap on its delete button removes it ({@link #ACTION_DELETE}).
 */
public class AccountAdapter extends SimpleRecAdapter<LoginResultBean.DataBean, AccountAdapter.Holder> {

    public static final int ACTION_SELECT = 1;
    public static final int ACTION_DELETE = 2;

    public AccountAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is looked up by name through ResourceUtil at run time, and attachToRoot is
        // false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "aw_item_account"), parent, false);
        Holder holder = new Holder(itemView);
        // Listeners are set once per holder rather than in onBindViewHolder, so a recycled row
        // does not get a new listener on every bind; the lambdas capture the holder, not a
        // position.
        itemView.setOnClickListener(v -> performItemClick(holder, ACTION_SELECT));
        holder.tvDelete.setOnClickListener(v -> performItemClick(holder, ACTION_DELETE));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position indexes getDataSource directly, so the list and the adapter's item count
        // must agree.
        holder.tvAccount.setText(getDataSource().get(position).show_account);
    }

    /**
     * Holder of an account row: account tv_item_account, delete button tv_item_delete.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView tvAccount;
        public final TextView tvDelete;

        public Holder(View itemView) {
            super(itemView);
            tvAccount = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_item_account"));
            tvDelete = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_item_delete"));
        }
    }
}
