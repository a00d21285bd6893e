/*
 * Shows Image items in gallery_item cells, loading each picture from its location with Glide.
 * Tapping a cell stores that image in DetailGalleryActivity's static image field and then starts
 * that activity. The list is kept by reference, so its size at each getItemCount call is the cell
 * count.
 */
package elsalor.autotrac.mobile.elsalor.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import elsalor.autotrac.mobile.elsalor.DetailGalleryActivity;
import elsalor.autotrac.mobile.elsalor.R;
import elsalor.autotrac.mobile.elsalor.model.Image;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private Context mContext;
    private List<Image> mImages;

    public GalleryAdapter(List<Image> images, Context context) {
        this.mImages = images;
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is never shared between positions.
        return position;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Image image = mImages.get(position);

        // The load runs asynchronously; the placeholder stays until the picture arrives and
        // crossfades in.
        Glide.with(mContext)
                .load(image.getLocation())
                .crossFade()
                .placeholder(R.drawable.gallery_placeholder)
                .into(holder.mImage);

        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The Intent carries no extras, so the tapped image is handed over through this
                // static field, assigned before startActivity.
                DetailGalleryActivity.image = image;
                Intent i = new Intent(mContext, DetailGalleryActivity.class);
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mImage;
        public final View mView;

        public ViewHolder(View view, int viewType) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.gallery_img);
            mView = view;
        }
    }

}
