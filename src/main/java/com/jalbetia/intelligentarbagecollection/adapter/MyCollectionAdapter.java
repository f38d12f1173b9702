/*
 * Binds the user's collected items to rows that show a picture, a name, a kind label and a price.
 * The kind label comes from the product type by table lookup. Unknown types and non-positive
 * prices leave their text empty instead of showing a placeholder.
 */
package com.jalbetia.intelligentarbagecollection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetCollectListBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;

import java.util.List;

/** Rows of the user's collection: picture, name, kind and price. */
public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.Holder> {

    /**
     * Indexed by productType - 1, so type 1 maps to index 0 and type 3 maps to index 2.
     */
    private static final String[] KINDS = {"商品", "服务", "跑腿"};

    private final Context context;
    /**
     * This is the caller's list, kept by reference. It must be updated together with a notify
     * call.
     */
    private final List<GetCollectListBean.DataBean> list;

    public MyCollectionAdapter(Context context, List<GetCollectListBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_my_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GetCollectListBean.DataBean item = list.get(position);
        // Image loading is delegated to GlideUtil with the adapter's context.
        GlideUtil.setImg(context, item.getImagePath(), holder.image);
        holder.name.setText(item.getName());
        int type = item.getProductType();
        // The range check guards the array. Type 2 gives KINDS[1] ("服务"), while 0 or 4 gives "".
        holder.type.setText(type >= 1 && type <= 3 ? KINDS[type - 1] : "");
        // Double concatenation keeps the decimal, so 12 shows as "¥12.0" and 12.5 as "¥12.5". A
        // price of 0 or below shows nothing.
        holder.price.setText(item.getPrice() > 0 ? "¥" + item.getPrice() : "");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, type, price;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_img);
            name = view.findViewById(R.id.tv_name);
            type = view.findViewById(R.id.tv_type);
            price = view.findViewById(R.id.tv_price);
        }
    }
}
