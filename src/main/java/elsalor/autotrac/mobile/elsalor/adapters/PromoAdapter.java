/*
 * Binds each Sale in the list to an item_promocao row. Each row shows the product name, the
 * validity dates, the discount percent, and the full and discounted prices formatted in Brazilian
 * currency. The product image is loaded through Glide, and a category header appears only on
 * products flagged as the first of their category. Tapping a row opens DetailSaleActivity, handing
 * over the sale through that activity's static fields, but only when User.isClient is false.
 */
package elsalor.autotrac.mobile.elsalor.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import elsalor.autotrac.mobile.elsalor.DetailSaleActivity;
import elsalor.autotrac.mobile.elsalor.R;
import elsalor.autotrac.mobile.elsalor.model.Sale;
import elsalor.autotrac.mobile.elsalor.model.User;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Sale}.<br />
 */
public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder>
{
	private       List<Sale> mSales;
	private       Context    mContext;
	/**
	 * Holds the primary dark color as six hex digits for the HTML font tag. "%X" prints the ARGB
	 * int, for example 0xFF123456 as "FF123456", and substring(2) drops the alpha byte to leave
	 * "123456". This relies on the alpha byte printing as two digits.
	 */
	private final String     colorOrangeString;

	public PromoAdapter(List<Sale> salesList, Context context)
	{
		mSales = salesList;
		mContext = context;
		colorOrangeString = String.format("%X", mContext.getResources().getColor(R.color.colorPrimaryDark)).substring(2);
	}

	@Override
	public final int getItemViewType(int position)
	{
		// Giving every position its own view type means RecyclerView only reuses a holder for the
		// same position.
		return position;
	}

	@Override
	public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promocao, parent, false);
		return new ViewHolder(view, viewType);
	}

	@Override
	public final void onBindViewHolder(ViewHolder holder, int position)
	{
		final Sale            item   = mSales.get(position);
		NumberFormat          format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
		String                price  = format.format(item.getProduct().getPrice());
		// Dividing by 100.0 keeps the division in floating point, so a 20 percent discount
		// multiplies by 0.8 rather than by 1. For example, a price of 50.0 at 20 percent gives an
		// offer of 40.0.
		String                offer  = format.format(item.getProduct().getPrice() * (1 - item.getPercentOff() / 100.0));

		// The header is shown only for the first product of a category. It is hidden everywhere
		// else so only one title appears per group.
		if (item.getProduct().isFirtCategory)
		{
			holder.mCategory.setText(item.getProduct().getCategoryName().toUpperCase());
			holder.mCategory.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mCategory.setVisibility(View.GONE);
		}

		holder.mPrice.setText(Html.fromHtml(String.format("De <big>" + price + "</big>  por   <font color=\"#%s\"><big>" + offer + "</font></big>", colorOrangeString, TextView.BufferType.SPANNABLE)));

		holder.mPercent.setText("-" + item.getPercentOff() + "%");
		holder.mTitle.setText(item.getProduct().getName());
		holder.mDate.setText("Válido de " + item.getInitialDate() + " a " + item.getFinalDate());

		Glide.with(mContext).load(item.getProduct().getImageUri()).crossFade().placeholder(R.drawable.gallery_placeholder).into(holder.mImage);

		holder.mView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!User.isClient) {
					// The product and sale go through static fields rather than Intent extras, so
					// they must be set before startActivity.
					DetailSaleActivity.sProduct = item.getProduct();
					DetailSaleActivity.sSale = item;
					Intent intent = new Intent(mContext, DetailSaleActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}

	@Override
	public final int getItemCount()
	{
		return mSales.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{

		public final View      mView;
		public final ImageView mImage;
		public final TextView  mPrice;
		public final TextView  mPercent;
		public final TextView  mTitle;
		public final TextView  mDate;
		public final TextView  mCategory;

		public ViewHolder(View view, int position)
		{
			super(view);
			mImage = (ImageView) view.findViewById(R.id.image);
			mPrice = (TextView) view.findViewById(R.id.promo_price);
			mTitle = (TextView) view.findViewById(R.id.item_name);
			mPercent = (TextView) view.findViewById(R.id.item_price);
			mDate = (TextView) view.findViewById(R.id.item_date);
			mCategory = (TextView) view.findViewById(R.id.category_title);
			mView = view;
		}
	}
}
