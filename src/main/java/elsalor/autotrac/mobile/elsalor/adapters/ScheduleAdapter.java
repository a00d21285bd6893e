/*
 * Lists each Schedule day, showing its opening and closing times when activated and the
 * no_schedule text otherwise. Tapping a day opens a MaterialDialog with two fields that each
 * launch a 24-hour TimePickerDialog. Each pick is written straight into the Schedule, and Save is
 * enabled only once both times exist. Save marks the day activated, refreshes the list and tells a
 * hosting ScheduleActivity. Cancelling the dialog restores the times captured when it opened.
 */
package elsalor.autotrac.mobile.elsalor.adapters;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import elsalor.autotrac.mobile.elsalor.R;
import elsalor.autotrac.mobile.elsalor.ScheduleActivity;
import elsalor.autotrac.mobile.elsalor.model.Schedule;
import elsalor.autotrac.mobile.elsalor.util.Utils;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Schedule}.<br />
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder>
{
	private List<Schedule> mSchedules;
	Context mContext;

	public ScheduleAdapter(List<Schedule> scheduleList, Context context)
	{
		mSchedules = scheduleList;
		mContext = context;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// Every position gets its own view type, so a holder is only reused for its own day.
		return position;
	}

	@Override
	public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(ViewHolder holder, final int position)
	{
		final Schedule schedule = mSchedules.get(position);
		holder.mTitleText.setText(schedule.getDayShortName());
		if (schedule.isActivated())
		{
			holder.mTimeText.setText("das " + schedule.getOpeningTime() + " às " + schedule.getClosingTime());
		}
		else
		{
			holder.mTimeText.setText(R.string.no_schedule);
		}

		holder.mView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Leaving the dialog without saving (back, touch outside) puts the old times back.
				final String opening = schedule.getOpeningTime(), closing = schedule.getClosingTime();
				final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
						.title(schedule.getDayName())
						.titleColorRes(R.color.colorPrimaryDark)
						.customView(R.layout.dialog_new_schedule, true)
						.cancelListener(d -> {
							schedule.setOpeningTime(opening);
							schedule.setClosingTime(closing);
						})
						.show();

				View view = dialog.getCustomView();
				final Button bt_save = (Button) view.findViewById(R.id.bt_save);
				final TextView startTime = (TextView) view.findViewById(R.id.text_start_time);
				startTime.setOnClickListener(v1 -> {
					Integer hour = 0, minute = 0;
					// An empty opening time starts the picker at 00:00. Otherwise the stored text
					// is read as two hour digits, one separator and then minutes, so "08:30" gives
					// hour 8 and minute 30.
					if (!schedule.getOpeningTime().isEmpty())
					{
						String time = schedule.getOpeningTime();
						hour = Integer.valueOf(time.substring(0, 2));
						minute = Integer.valueOf(time.substring(3));
					}
					TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, (view1, hourOfDay, minute1) -> {
						startTime.setText("Iniciar às: " + Utils.createTimeString(hourOfDay, minute1));
						// The schedule object is changed as soon as a time is picked; a cancelled
						// dialog puts the old times back.
						schedule.setOpeningTime(Utils.createTimeString(hourOfDay, minute1));
						if (!schedule.getClosingTime().isEmpty())
						{
							bt_save.setEnabled(true);
						}
					}, hour, minute, true);
					timePickerDialog.updateTime(hour, minute);
					timePickerDialog.show();
				});

				final TextView stopTime = (TextView) view.findViewById(R.id.text_stop_time);
				stopTime.setOnClickListener(v12 -> {
					Integer hour = 0, minute = 0;
					// Same parsing as the start field. An empty closing time opens the picker at
					// 00:00.
					if (!schedule.getClosingTime().isEmpty())
					{
						String time = schedule.getClosingTime();
						hour = Integer.valueOf(time.substring(0, 2));
						minute = Integer.valueOf(time.substring(3));
					}
					TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, (view12, hourOfDay, minute12) -> {
						stopTime.setText("Encerrar às: " + Utils.createTimeString(hourOfDay, minute12));
						schedule.setClosingTime(Utils.createTimeString(hourOfDay, minute12));
						if (!schedule.getOpeningTime().isEmpty())
                        {
                            bt_save.setEnabled(true);
                        }
					}, hour, minute, true);
					timePickerDialog.updateTime(hour, minute);
					timePickerDialog.show();
				});
				// Save starts disabled and is enabled only when both times are present, either
				// already stored or picked in this dialog.
				bt_save.setEnabled(false);

                if (!schedule.getOpeningTime().isEmpty() && !schedule.getClosingTime().isEmpty())
                {
                    startTime.setText("Iniciar às: " + schedule.getOpeningTime());
                    stopTime.setText("Encerrar às: " + schedule.getClosingTime());
                    bt_save.setEnabled(true);
                }

				// Saving only flips the activated flag, because the times were already written by
				// the pickers.
				bt_save.setOnClickListener(v13 -> {
					schedule.setActivated(true);
					// The whole list is rebound so the tapped row now shows its time range instead
					// of the no_schedule text.
					notifyDataSetChanged();
					if (mContext instanceof ScheduleActivity)
					{
						((ScheduleActivity) mContext).onScheduleChanged();
					}
					// dismiss does not fire the cancel listener, so the picked times are kept.
					dialog.dismiss();
				});
			}
		});
	}

	@Override
	public final int getItemCount()
	{
		// A null list is treated as empty rather than failing.
		if (mSchedules == null) return 0;
		return mSchedules.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		public final View     mView;
		public final TextView mTitleText;
		public final TextView mTimeText;

		public ViewHolder(View view)
		{
			super(view);
			mTitleText = (TextView) view.findViewById(R.id.text_day);
			mTimeText = (TextView) view.findViewById(R.id.text_status);
			mView = view;
		}
	}
}
