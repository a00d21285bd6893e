/*
 * Lists Category names from item_category, each with a delete button. A delete tap goes to
 * callDelete only when the context is a CategoriesActivity. A row tap writes the category's code
 * and name into DetailProductActivity.sProduct and then finishes the context as an Activity, so
 * sProduct must be non-null and the context must be an Activity when a row is tapped.
 */
package elsalor.autotrac.mobile.elsalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elsalor.autotrac.mobile.elsalor.CategoriesActivity;
import elsalor.autotrac.mobile.elsalor.DetailProductActivity;
import elsalor.autotrac.mobile.elsalor.R;
import elsalor.autotrac.mobile.elsalor.model.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private Context mContext;
    private List<Category> mCategories;
    private int productCode;

    public CategoryAdapter(List<Category> categories, Context context, int productCode) {
        this.mCategories = categories;
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Position doubles as view type, so each row keeps its own holder.
        return position;
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Category item = mCategories.get(position);
        holder.mTitle.setText(item.name);
        holder.mBtDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With any other kind of context the delete tap does nothing.
                if (mContext instanceof CategoriesActivity) {
                    ((CategoriesActivity) mContext).callDelete(item);
                }
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Updates the shared product in place: for a category with code 3 and name Drinks,
                // sProduct ends with category code 3 and name Drinks before the screen finishes.
                DetailProductActivity.sProduct.setCategoryCode(item.getCode());
                DetailProductActivity.sProduct.setCategoryName(item.getName());
                ((Activity) mContext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView mTitle;
        public final View mView;
        public final View mBtDelete;

        public ViewHolder(View view, int viewType) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.item_name);
            mBtDelete = view.findViewById(R.id.bt_delete);
            mView = view;
        }
    }

}
