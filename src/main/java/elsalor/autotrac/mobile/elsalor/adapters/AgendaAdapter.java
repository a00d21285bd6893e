/*
 * Binds a list of Event objects into item_roteiro rows, showing place name, address, date and info
 * text. The list is stored by reference, not copied, so row count follows whatever the caller's
 * list holds when getItemCount runs. A row tap does something only in the admin build flavor: it
 * hands the event to DetailAgendaActivity through that class's static sEvent field, then starts
 * that screen; in other flavors taps are ignored.
 */
package elsalor.autotrac.mobile.elsalor.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elsalor.autotrac.mobile.elsalor.DetailAgendaActivity;
import elsalor.autotrac.mobile.elsalor.BuildConfig;
import elsalor.autotrac.mobile.elsalor.R;
import elsalor.autotrac.mobile.elsalor.model.Event;

import java.util.List;

public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.ViewHolder> {

    private Context mContext;
    private List<Event> mEvents;

    public AgendaAdapter(List<Event> events, Context context) {
        this.mEvents = events;
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, so RecyclerView only
        // reuses a holder for the same position; each new position inflates its own row.
        return position;
    }

    @Override
    public AgendaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_roteiro, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Event item = mEvents.get(position);
        holder.mTitle.setText(item.getPlaceName());
        holder.mDescription.setText(item.getPlaceAddress());
        holder.mDay.setText(item.getEventDate());
        holder.mInfo.setText(item.getInfo());

        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In the admin flavor a tap opens the detail screen.
                if (BuildConfig.FLAVOR.equals("admin")) {
                    // The Intent below carries no extras, so the event is handed over by assigning
                    // this static field before the activity is started.
                    DetailAgendaActivity.sEvent = item;
                    Intent i = new Intent(mContext, DetailAgendaActivity.class);
                    mContext.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView mTitle;
        public final TextView mDay;
        public final TextView mDescription;
        public final TextView mInfo;
        public final View mView;

        public ViewHolder(View view, int viewType) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.item_name);
            mDescription = (TextView) view.findViewById(R.id.item_desc);
            mDay = (TextView) view.findViewById(R.id.item_date);
            // mInfo comes from the item_date_interval view, which onBindViewHolder fills with the
            // event's info text rather than a date.
            mInfo = (TextView) view.findViewById(R.id.item_date_interval);

            mView = view;
        }

    }

}
