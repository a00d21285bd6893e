/*
 * Binds each Vehicle to an item_vehicle row showing its name, status and Glide-loaded icon. The
 * distance is shown only for online vehicles that have one. The status text turns red when it
 * matches Vehicle.Status.indiponivel and green otherwise. A tap either opens VehicleMapActivity
 * through its static sVehicle field in the client flavor, or passes the vehicle to a hosting
 * VehicleListActivity.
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

import elsalor.autotrac.mobile.elsalor.BuildConfig;
import elsalor.autotrac.mobile.elsalor.R;
import elsalor.autotrac.mobile.elsalor.VehicleListActivity;
import elsalor.autotrac.mobile.elsalor.VehicleMapActivity;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Vehicle}.<br />
 */
public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder>
{
	private List<Vehicle> mVehicles;
	private Context       mContext;

	public VehicleAdapter(List<Vehicle> items, Context context)
	{
		mVehicles = items;
		mContext = context;
	}

	/**
	 * Only swaps the list reference without notifying the adapter, so the caller has to trigger a
	 * refresh for the rows to change.
	 */
	public void setVehicles(List<Vehicle> vehicles)
	{
		mVehicles = vehicles;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// One view type per position keeps each holder tied to a single row.
		return position;
	}

	@Override
	public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false);
		return new ViewHolder(view, viewType);
	}

	@Override
	public final void onBindViewHolder(final ViewHolder holder, final int position)
	{
		final Vehicle vehicle = mVehicles.get(position);
		holder.mTitleText.setText(vehicle.getName());
		// The distance is hidden when it is empty or the vehicle is offline, so it shows only when
		// both checks pass.
		if (!vehicle.distance.isEmpty() && vehicle.isOnline())
		{
			holder.mDistanceText.setVisibility(View.VISIBLE);
			holder.mDistanceText.setText(vehicle.distance);
		}
		else
			holder.mDistanceText.setVisibility(View.GONE);

		holder.mStatusText.setText(vehicle.getStatus());

		// With no icon path, the ImageView is left with whatever it already shows.
		if (vehicle.getFoodTruckIconPath() != null)
		{
			Glide.with(mContext).load(vehicle.getFoodTruckIconPath()).into(holder.mImage);
		}

		// Any status other than the indiponivel name, including unknown ones, gets the green
		// color.
		if (Vehicle.Status.indiponivel.equalsName(vehicle.getStatus()))
		{
			holder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.colorRed));
		}
		else
		{
			holder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
		}

		holder.mView.setOnClickListener(v ->
		{
			// The client flavor opens the truck's hub; the admin flavor hands the truck to the list.
			if(BuildConfig.FLAVOR.equals("client")) {
				VehicleMapActivity.sVehicle = vehicle;
				Intent intent = new Intent(mContext, VehicleMapActivity.class);
				mContext.startActivity(intent);

			} else {
				if (mContext instanceof VehicleListActivity)
				{
					(((VehicleListActivity) mContext)).onVehicleSelected(mVehicles.get(position));
				}
			}
		});
	}

	@Override
	public final int getItemCount()
	{
		if (mVehicles == null) return 0;
		return mVehicles.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{

		public final View      mView;
		public final ImageView mImage;
		public final TextView  mTitleText;
		public final TextView  mDistanceText;
		public final TextView  mStatusText;

		public ViewHolder(View view, int position)
		{
			super(view);
			mTitleText = (TextView) view.findViewById(R.id.vehicle_name);
			mDistanceText = (TextView) view.findViewById(R.id.text_distance);
			mStatusText = (TextView) view.findViewById(R.id.vehicle_status);
			mImage = (ImageView) view.findViewById(R.id.vehicle_img);
			mView = view;
		}
	}
}
