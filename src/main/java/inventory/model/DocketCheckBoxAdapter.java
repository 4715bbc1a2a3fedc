/*
 * Shows a list of dockets: each row is a map whose values fill seven text views, plus a checkbox.
 * Checked rows are recorded in a map from position to true, and an absent key means unchecked.
 * That map is shared by the checkbox listeners built in getView, by removeItem, and by callers of
 * getCheckBoxState. Removing a row shifts the positions after it, so removeItem renumbers the map
 * to keep each tick on its own row.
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

public class DocketCheckBoxAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> mAppList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * One holder field is reused across getView calls and is meaningful only within the current
	 * call.
	 */
	private OrderCheckBoxViewHolder holder;
	private String[] keyString;
	private int[] valueViewID;
	private int resource;
	private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	@SuppressWarnings("unchecked")
	public DocketCheckBoxAdapter(Context c, List<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to) {

		// The cast requires an ArrayList. The list is held, not copied, so removeItem and the
		// caller act on the same list.
		mAppList = (ArrayList<HashMap<String, Object>>) appList;
		mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		keyString = new String[from.length];
		valueViewID = new int[to.length];
		this.resource = resource;
		// from and to are copied so later edits to the caller's arrays do not change the binding.
		// from needs at least seven keys, which getView reads by index.
		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);
	}

	/**
	 * Returns the live map, so callers see later ticks; a key being present means that position is
	 * checked.
	 */
	public HashMap<Integer, Boolean> getCheckBoxState() {
		return state;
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
		return position;
	}

	public void removeItem(int position) {
		mAppList.remove(position);
		// 勾選跟著列走：移除該列的勾選，之後各列的勾選前移一位
		state.remove(position);
		// Example: with rows 1 and 3 checked, removing row 1 drops its key and moves key 3 to 2.
		// The loop runs up to the new size, which equals the old last index.
		for (int i = position + 1; i <= mAppList.size(); i++)
			if (state.remove(i) != null)
				state.put(i - 1, true);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (OrderCheckBoxViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(resource, null);
			holder = new OrderCheckBoxViewHolder();
			holder.docketClass = (TextView) convertView
					.findViewById(R.id.DocketRowItemClass);
			holder.docketClassID = (TextView) convertView
					.findViewById(R.id.DocketRowItemClassID);
			holder.docketUpdator = (TextView) convertView
					.findViewById(R.id.DocketRowItemUpdator);
			holder.docketTime = (TextView) convertView
					.findViewById(R.id.DocketRowItemTime);
			holder.docketPDA = (TextView) convertView
					.findViewById(R.id.DocketRowItemPDAIdentity);
			holder.docketID = (TextView) convertView
					.findViewById(R.id.DocketRowItemNumber);
			holder.docketMemo = (TextView) convertView
					.findViewById(R.id.DocketMemo);
			holder.orderCheckBox = (CheckBox) convertView
					.findViewById(R.id.OrderCheckBox);
			convertView.setTag(holder);
		}
		HashMap<String, Object> appInfo = mAppList.get(position);
		if (appInfo != null) {
			// Keys are taken by index: 0 is ID, 1 Class, 2 ClassID, 3 Time, 4 Updator, 5
			// PDAIdentity, 6 memo.
			String Class = (String) appInfo.get(keyString[1]);
			String ClassID = (String) appInfo.get(keyString[2]);
			String Updator = (String) appInfo.get(keyString[4]);
			String Time = (String) appInfo.get(keyString[3]);
			String PDA = (String) appInfo.get(keyString[5]);
			String ID = (String) appInfo.get(keyString[0]);
			String memo = (String) appInfo.get(keyString[6]);
			// 设置控件内容
			holder.docketClass.setText(Class);
			holder.docketClassID.setText(ClassID);
			holder.docketUpdator.setText(Updator);
			holder.docketTime.setText(Time);
			holder.docketPDA.setText(PDA);
			holder.docketID.setText(ID);
			holder.docketMemo.setText(memo);
			// 设置checkBox的点击新事件
			holder.orderCheckBox
					.setOnCheckedChangeListener(new checkedChangeLS(position));

			// The listener for this position is attached before setChecked. When a recycled
			// checkbox changes state, the new listener fires, not the one bound to its previous
			// row.
			holder.orderCheckBox.setChecked((state.get(position) != null) ? true
					: false);
		}

		return convertView;
	}

	private class OrderCheckBoxViewHolder {
		TextView docketClass;
		TextView docketClassID;
		TextView docketUpdator;
		TextView docketTime;
		TextView docketID;
		TextView docketPDA;
		TextView docketMemo;
		CheckBox orderCheckBox;
	}

	/**
	 * Each listener keeps the position it was made for and writes only that key. Unchecking
	 * removes the key, so the map holds only true values.
	 */
	class checkedChangeLS implements CompoundButton.OnCheckedChangeListener {
		private int mPosition;

		public checkedChangeLS(int position) {
			this.mPosition = position;
		}

		public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
			if (isChecked) {
				state.put(mPosition, isChecked);
			} else {
				state.remove(mPosition);
			}
		}
	}
}
