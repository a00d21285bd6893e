/*
 * Shows a checklist from a string array, one CheckBox per entry, with checked state kept in a
 * parallel boolean array indexed by position, so that array must be at least as long as the
 * strings. The array is held by reference, so taps change the caller's array in place, and
 * getSelectionList returns that same array.
 */
package elsalor.autotrac.mobile.elsalor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import elsalor.autotrac.mobile.elsalor.R;

public class EspecialidadeAdapter extends RecyclerView.Adapter<EspecialidadeAdapter.ViewHolder> {

    private Context mContext;
    private String[] mStrings;
    private boolean[] mSelectionList;

    public EspecialidadeAdapter(String[] strings, boolean[] selectionList, Context context) {
        this.mStrings = strings;
        this.mSelectionList = selectionList;
        this.mContext = context;
    }


    @Override
    public int getItemViewType(int position) {
        // One view type per position keeps each row's holder tied to that row.
        return position;
    }

    @Override
    public EspecialidadeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_especialidade, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final String item = mStrings[position];
        holder.mTitle.setText(item);
        // Set from the array on every bind, so the checkbox follows mSelectionList rather than any
        // earlier state of the recycled view.
        holder.mCheckbox.setChecked(mSelectionList[position]);

        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the position at click time, not the bound one, so the flipped entry
                // matches the row now shown; tapping row 2 with false stored sets index 2 to true
                // and toggles the box on.
                mSelectionList[holder.getAdapterPosition()] = !mSelectionList[holder.getAdapterPosition()];
                holder.mCheckbox.toggle();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mStrings.length;
    }

    public boolean[] getSelectionList() {
        return mSelectionList;
    }

    /**
     * Only swaps the reference; rows already bound keep their checkbox state until they are bound
     * again.
     */
    public void setSelectionList(boolean[] selectionList) {
        this.mSelectionList = selectionList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView mTitle;
        final CheckBox mCheckbox;
        final View mView;

        ViewHolder(View view, int viewType) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.item_name);
            mCheckbox = (CheckBox) view.findViewById(R.id.item_check);
            mView = view;
        }

    }

}
