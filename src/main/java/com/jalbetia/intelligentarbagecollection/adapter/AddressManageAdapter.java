/*
 * Binds the user's addresses to rows that show the contact, the phone, an address built from three
 * parts and a default-address toggle. Each row reports taps to one of three optional listeners,
 * which the owner registers through the setters: the toggle, the edit button and the row itself.
 * The listeners receive the row's current adapter position, not a bean. Each listener field is
 * checked for null at click time, so a setter can be called before or after binding.
 */
package com.jalbetia.intelligentarbagecollection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetUserAddressListBean;
import com.jalbetia.intelligentarbagecollection.listener.OnDefauleListener;
import com.jalbetia.intelligentarbagecollection.listener.OnEditorListener;
import com.jalbetia.intelligentarbagecollection.listener.OnSwipItemListener;

import java.util.List;

/** Rows of the user's addresses: contact, phone, address, a default toggle and an edit button. */
public class AddressManageAdapter extends RecyclerView.Adapter<AddressManageAdapter.Holder> {

    private final Context context;
    /**
     * This is the caller's list, kept by reference and never copied, so changes the owner makes
     * show up here once it notifies the adapter.
     */
    private final List<GetUserAddressListBean.DataBean> list;
    private OnEditorListener editorListener;
    private OnDefauleListener defauleListener;
    /**
     * All three listeners are optional. A tap whose listener is unset does nothing.
     */
    private OnSwipItemListener swipItemListener;

    public AddressManageAdapter(Context context, List<GetUserAddressListBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setEditOnListener(OnEditorListener editorListener) {
        this.editorListener = editorListener;
    }

    public void setOndefaultListener(OnDefauleListener defauleListener) {
        this.defauleListener = defauleListener;
    }

    public void setOnSwipItemListener(OnSwipItemListener swipItemListener) {
        this.swipItemListener = swipItemListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_address_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // This throws if the list has shrunk without the adapter being notified, because the
        // position comes from the last notify call.
        GetUserAddressListBean.DataBean item = list.get(position);
        holder.name.setText(item.getContacts());
        holder.tell.setText(item.getTell());
        // The three address parts are joined with no separator, and null parts are skipped.
        holder.address.setText(join(item.getAreaName(), item.getAddress(), item.getDetail()));
        // Only the value 1 counts as default. Any other number, including 0, shows the "set as
        // default" label in grey.
        boolean isDefault = item.getIsDefault() == 1;
        holder.isDefault.setText(isDefault ? "默认地址" : "设为默认");
        holder.isDefault.setTextColor(Color.parseColor(isDefault ? "#2E9E4F" : "#999999"));
        // The selected state lets a state-list drawable in the layout mark the default row as well
        // as the colour does.
        holder.isDefault.setSelected(isDefault);
        holder.isDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (defauleListener != null) {
                    // getAdapterPosition gives the row's position at tap time, not the position it
                    // was bound at, so it stays correct after inserts or removals. It can be
                    // NO_POSITION (-1) while a removal is pending.
                    defauleListener.defaultListener(holder.getAdapterPosition());
                }
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorListener != null) {
                    editorListener.onEditor(holder.getAdapterPosition());
                }
            }
        });
        // A tap anywhere else on the row goes to the swipe-item listener, with the same position
        // rule as the buttons.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swipItemListener != null) {
                    swipItemListener.swipItemListener(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Concatenates the non-null parts in order. For example, ("North", null, "Room 2") gives
     * "NorthRoom 2", and all nulls give "".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p != null) {
                sb.append(p);
            }
        }
        return sb.toString();
    }

    /**
     * Looks up the five text views once per inflated row so that rebinding does not search the
     * view tree again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, tell, address, isDefault, edit;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            tell = view.findViewById(R.id.tv_tell);
            address = view.findViewById(R.id.tv_address);
            isDefault = view.findViewById(R.id.tv_default);
            edit = view.findViewById(R.id.tv_edit);
        }
    }
}
