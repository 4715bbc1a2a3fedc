/*
 * List adapter that shows one order per row, with bill number, date, customer and salesman, plus a
 * checkbox. It records checked rows in a map from position to true. getView reuses rows through a
 * view holder and reapplies the checked state on each bind. getCheckBoxState hands callers that
 * live map. removeItem deletes a row and shifts later checked positions down, so each mark stays
 * with the same order.
 */
package inventory.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import inventory.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderCheckBoxAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mAppList;
	private int resource; // 應該會用到的layout檔
	private String[] keyString; // map型態的key值
	private int[] valueViewID; // 繫結map值的view id

	/**
	 * Holds only checked positions, and an unchecked row has no key, so callers should test
	 * whether a key is present rather than read its value.
	 */
	private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>(); // 紀錄使用者勾選的項
	private Context mContext = null;
	private OrderCheckBoxViewHolder holder = null;

	public OrderCheckBoxAdapter(Context c, List<HashMap<String, Object>> appList,
			int resource, String[] from, int[] to) {
		// The cast requires an ArrayList, and any other List throws ClassCastException. The list
		// is shared with the caller, so removeItem changes the caller's list too.
		this.mAppList = (ArrayList<HashMap<String, Object>>) appList;
		this.mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// from must give six keys in this order: bill number, date, customer ID, customer name,
		// salesman ID, salesman name; getView reads them by index.
		keyString = new String[from.length];
		valueViewID = new int[to.length];
		this.resource = resource;

		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);
	}

	public HashMap<Integer, Boolean> getCheckBoxState() {
		return state;
	}

	public int getCount() {
		return mAppList.size();
	}

	public Object getItem(int position) {
		return mAppList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void removeItem(int position) {
		mAppList.remove(position);
		// 勾選跟著列走：移除該列的勾選，之後各列的勾選前移一位
		state.remove(position);
		// After the removal the list is one shorter, so the old last index equals the new size,
		// which is why the loop uses <=. For example, with {1,3} checked, removing row 1 drops key
		// 1 and moves key 3 to 2, leaving {2}.
		for (int i = position + 1; i <= mAppList.size(); i++)
			if (state.remove(i) != null)
				state.put(i - 1, true);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (OrderCheckBoxViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(resource, null);

			holder = new OrderCheckBoxViewHolder();
			holder.orderBillNO = (TextView) convertView
					.findViewById(R.id.OrderBillNO);
			holder.orderDate = (TextView) convertView
					.findViewById(R.id.OrderDate);
			holder.orderCustomerID = (TextView) convertView
					.findViewById(R.id.OrderCustomerID);
			holder.orderCustomerName = (TextView) convertView
					.findViewById(R.id.OrderCustomerName);
			holder.orderSalesManID = (TextView) convertView
					.findViewById(R.id.OrderSalesManID);
			holder.orderSalesNanName = (TextView) convertView
					.findViewById(R.id.OrderSalesManName);
			holder.orderCheckBox = (CheckBox) convertView
					.findViewById(R.id.OrderCheckBox);

			convertView.setTag(holder);
		}

		HashMap<String, Object> appInfo = mAppList.get(position);
		if (appInfo != null) {
			String BillNO = (String) appInfo.get(keyString[0]);
			String Date = (String) appInfo.get(keyString[1]);
			String CustomerID = (String) appInfo.get(keyString[2]);
			String CustomerName = (String) appInfo.get(keyString[3]);
			String SalesID = (String) appInfo.get(keyString[4]);
			String SalesName = (String) appInfo.get(keyString[5]);

			holder.orderBillNO.setText(BillNO);
			holder.orderDate.setText(Date);
			holder.orderCustomerID.setText(CustomerID);
			holder.orderCustomerName.setText(CustomerName);
			holder.orderSalesManID.setText(SalesID);
			holder.orderSalesNanName.setText(SalesName);

			// The listener is replaced before setChecked, so a recycled checkbox's old listener
			// cannot write this row's state into another position.
			holder.orderCheckBox.setOnCheckedChangeListener(new checkedChangeLS(
					position));
			holder.orderCheckBox.setChecked(state.get(position) != null);

		}
		return convertView;

	}

	/**
	 * Captures the row position at bind time; checking the box adds that position to state, and
	 * unchecking removes it.
	 */
	class checkedChangeLS implements CompoundButton.OnCheckedChangeListener {
		private int mPosition;

		public checkedChangeLS(int position) {
			mPosition = position;
		}

		public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
			if (isChecked) {
				state.put(mPosition, isChecked);
			} else {
				state.remove(mPosition);
			}

		}
	}

	/**
	 * Cached child views of one row, stored as the row view's tag so that recycled rows skip
	 * findViewById.
	 */
	private class OrderCheckBoxViewHolder {
		TextView orderBillNO;
		TextView orderDate;
		TextView orderCustomerID;
		TextView orderCustomerName;
		TextView orderSalesManID;
		TextView orderSalesNanName;
		CheckBox orderCheckBox;
	}
 
}
