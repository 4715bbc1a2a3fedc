/*
 * Supplies the rows of a list of people, one row per map in the backing list, showing ID, name,
 * phone and mobile text plus two call buttons. A button is shown only when its number is
 * non-empty. Row views are recycled through a holder stored in each view's tag. Each time a row is
 * bound it gets new click listeners that carry the row's position and pass it to the phone or
 * mobile callback given to the constructor.
 */
package inventory.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import inventory.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonButtonAdapter extends BaseAdapter {

    /**
     * The list passed in is kept by reference, not copied, so removeItem also removes entries from
     * the caller's list.
     */
    private ArrayList<HashMap<String, Object>> mAppList;

    private LayoutInflater mInflater;

    private Context mContext;

    private int resource;

    /**
     * Map keys are read by index in getView: 0 is ID, 1 name, 2 phone, 3 mobile, so at least four
     * keys are needed.
     */
    private String[] keyString;

    private int[] valueViewID;

    /**
     * Holds the holder of the row that getView bound most recently, and the click listeners read
     * button ids from it.
     */
    private buttonViewHolder holder;

    private OnCallPhoneButtonClickListener callPhoneLS;
    private OnCallMobileButtonClickListener callMobileLS;

    public PersonButtonAdapter(Context c, List<HashMap<String, Object>> appList,
                               int resource, String[] from, int[] to, OnCallPhoneButtonClickListener callPhone, OnCallMobileButtonClickListener callMobile) {
        this.callPhoneLS = callPhone;
        this.callMobileLS = callMobile;
        mAppList = (ArrayList<HashMap<String, Object>>) appList;
        mContext = c;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyString = new String[from.length];
        valueViewID = new int[to.length];
        this.resource = resource;

        // The key and view-id arrays are copied, so later changes to the caller's arrays do not
        // affect the adapter.
        System.arraycopy(from, 0, keyString, 0, from.length);
        System.arraycopy(to, 0, valueViewID, 0, to.length);
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the ids of later rows change after removeItem.
        return position;
    }

    /**
     * Removing an entry shifts the later entries down by one. For example, after removing 1 of 4
     * entries, the old entry 2 is at 1. The notify call makes the list bind its rows again, so
     * each listener gets its new position.
     */
    public void removeItem(int position) {
        mAppList.remove(position);
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // Get holder back...much faster than inflate
            holder = (buttonViewHolder) convertView.getTag();
        } else {
            // On first use the row is inflated and its child views are looked up once. A recycled
            // view skips this and reuses its tagged holder.
            convertView = mInflater.inflate(resource, null);
            holder = new buttonViewHolder();

            holder.personID = (TextView) convertView
                    .findViewById(R.id.PersonIDTextView);
            holder.personName = (TextView) convertView
                    .findViewById(R.id.PersonNameTextView);
            holder.personMobile = (TextView) convertView
                    .findViewById(R.id.PersonMobileTextView);
            holder.personPhone = (TextView) convertView
                    .findViewById(R.id.PersonPhoneTextView);

            holder.callPhoneButton = (ImageButton) convertView
                    .findViewById(R.id.CallPhoneButton);
            holder.callMobileButton = (ImageButton) convertView
                    .findViewById(R.id.CallMobileButton);
            holder.callPhoneButton.setImageDrawable(mContext.getResources()
                    .getDrawable(android.R.drawable.sym_action_call));
            holder.callMobileButton.setImageDrawable(mContext.getResources()
                    .getDrawable(android.R.drawable.sym_action_call));
            // Storing the holder in the tag lets a recycled convertView return it without new
            // findViewById calls.
            convertView.setTag(holder);
        }

        // 绑定人员数据
        HashMap<String, Object> appInfo = mAppList.get(position);
        if (appInfo != null) {

            String personID = (String) appInfo.get(keyString[0]);
            String personName = (String) appInfo.get(keyString[1]);
            String personPhone = (String) appInfo.get(keyString[2]);
            String personMobile = (String) appInfo.get(keyString[3]);


            holder.personID.setText(personID);
            holder.personName.setText(personName);
            holder.personMobile.setText(personMobile);
            holder.personPhone.setText(personPhone);


            // Both branches set the visibility because a recycled row may have been hidden by an
            // earlier bind.
            if (personMobile.length() <= 0) {
                holder.callMobileButton.setVisibility(View.GONE);
            } else {
                holder.callMobileButton.setVisibility(View.VISIBLE);
            }
            if (personPhone.length() <= 0) {
                holder.callPhoneButton.setVisibility(View.GONE);
            } else {
                holder.callPhoneButton.setVisibility(View.VISIBLE);
            }


            // Listeners are replaced on every bind, so a recycled row reports its current position
            // and not the one it first showed.
            holder.callPhoneButton
                    .setOnClickListener(new CallPhoneButtonListener(position));
            holder.callMobileButton
                    .setOnClickListener(new CallMobileButtonListener(position));
        }
        return convertView;
    }

    /**
     * Receives the adapter position of the clicked row, which getItem turns back into that row's
     * map.
     */
    public interface OnCallPhoneButtonClickListener {
        void phoneClickedPosition(int position);
    }

    public interface OnCallMobileButtonClickListener {
        void mobileClickedPosition(int position);
    }

    class CallPhoneButtonListener implements android.view.View.OnClickListener {
        private int position;

        CallPhoneButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // Compares the clicked view's id with the phone button id. Every row inflates the same
            // layout, so the ids match whichever row was clicked.
            if (vid == holder.callPhoneButton.getId()) {
                callPhoneLS.phoneClickedPosition(position);
            }
        }
    }

    class CallMobileButtonListener implements View.OnClickListener {

        private int position;

        CallMobileButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == holder.callMobileButton.getId()) {
                callMobileLS.mobileClickedPosition(position);
            }
        }
    }

    /**
     * Caches the child views of one row layout so getView does not have to look them up again.
     */
    private class buttonViewHolder {
        TextView personID;
        TextView personName;
        TextView personPhone;
        TextView personMobile;
        ImageButton callPhoneButton;
        ImageButton callMobileButton;
    }

}
