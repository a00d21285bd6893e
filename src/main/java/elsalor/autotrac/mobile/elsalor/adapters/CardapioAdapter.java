/*
 * Shows Product rows from item_cardapio with name, description, price and a Glide-loaded image,
 * and opens DetailProductActivity on tap. A category header appears only on products whose
 * isFirtCategory flag is set, so where headers fall depends on the list order and on flags set
 * before the list reaches this adapter. The list is stored by reference, not copied.
 */
package elsalor.autotrac.mobile.elsalor.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import elsalor.autotrac.mobile.elsalor.DetailProductActivity;
import elsalor.autotrac.mobile.elsalor.R;
import elsalor.autotrac.mobile.elsalor.model.Product;

import java.util.List;

public class CardapioAdapter extends RecyclerView.Adapter<CardapioAdapter.ViewHolder> {

    private Context mContext;
    private List<Product> mProducts;

    public CardapioAdapter(List<Product> products, Context context) {
        this.mProducts = products;
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same row.
        return position;
    }

    @Override
    public CardapioAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cardapio, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Product item = mProducts.get(position);
        holder.mTitle.setText(item.getName());
        holder.mDescription.setText(item.getDescription());

        //mostra o nome da categoria somente na primeira vez
        if (item.isFirtCategory) {
            // toUpperCase with no argument uses the device's default locale.
            holder.mCategory.setText(item.getCategoryName().toUpperCase());
            holder.mCategory.setVisibility(View.VISIBLE);
        } else {
            holder.mCategory.setVisibility(View.GONE);
        }

        holder.mPrice.setText(item.getPriceString());

        // Glide loads the image asynchronously, showing the gallery placeholder until it arrives
        // and then crossfading it in.
        Glide.with(mContext)
                .load(item.getImageUri())
                .crossFade()
                .placeholder(R.drawable.gallery_placeholder)
                .into(holder.mImage);


        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The Intent has no extras; the tapped product reaches DetailProductActivity
                // through this static field, set before startActivity.
                DetailProductActivity.sProduct = item;
                Intent i = new Intent(mContext, DetailProductActivity.class);
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mImage;
        public final TextView mTitle;
        public final TextView mDescription;
        public final TextView mCategory;
        public final TextView mPrice;
        public final View mView;

        public ViewHolder(View view, int viewType) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.image);
            mTitle = (TextView) view.findViewById(R.id.item_name);
            mDescription = (TextView) view.findViewById(R.id.item_desc);
            mCategory = (TextView) view.findViewById(R.id.category_title);
            mPrice = (TextView) view.findViewById(R.id.item_price);
            mView = view;
        }

    }

}
