/*
 * Backs lists whose rows show several text fields and a select button. A row is inflated once and
 * then recycled through a holder kept as the view's tag. Every getView call rebinds the texts, the
 * button's visibility and a fresh click listener for the row's current position. Clicks reach the
 * caller's listener as a position into the shared list.
 */
package inventory.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import inventory.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binds each row map into its row layout, from[k] into the view to[k]. The row's select button is
 * shown only when the screen was opened for a result, and reports the row position to the
 * listener.
 */
public class ButtonAdapter extends BaseAdapter {

	/**
	 * The object passed in must be an ArrayList at runtime, because the constructor casts appList
	 * to one.
	 */
	private ArrayList<HashMap<String, Object>> mAppList;
	private LayoutInflater mInflater;
	private int resource;
	private String[] keyString;
	private int[] valueViewID;
	private OnListViewButtonClickListener selectLS;
	private boolean isGetResult;

	public ButtonAdapter(Context c, List<HashMap<String, Object>> appList,
			int resource, String[] from, int[] to,
			OnListViewButtonClickListener listener, Boolean isGetResult) {
		// The list is shared, not copied, so rows the activity appends show after
		// notifyDataSetChanged.
		mAppList = (ArrayList<HashMap<String, Object>>) appList;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resource = resource;
		// from and to are copied, so later changes to the caller's arrays do not affect binding.
		// from[k] pairs with to[k], and from must not be longer than to.
		keyString = new String[from.length];
		valueViewID = new int[to.length];
		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);
		selectLS = listener;
		// A null Boolean is treated as false, which hides the select button.
		this.isGetResult = isGetResult != null && isGetResult;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		buttonViewHolder holder;
		if (convertView != null) {
			holder = (buttonViewHolder) convertView.getTag();
		} else {
			// findViewById runs only when a row is first inflated; recycled rows reuse the holder.
			// The layout must contain a SelectButton.
			convertView = mInflater.inflate(resource, null);
			holder = new buttonViewHolder();
			holder.textViews = new TextView[valueViewID.length];
			for (int i = 0; i < valueViewID.length; i++) {
				holder.textViews[i] = (TextView) convertView
						.findViewById(valueViewID[i]);
			}
			holder.selectButton = (Button) convertView
					.findViewById(R.id.SelectButton);
			convertView.setTag(holder);
		}

		HashMap<String, Object> appInfo = mAppList.get(position);
		for (int i = 0; i < keyString.length; i++) {
			// Values are cast to String, so every mapped value must be a String or null. A null
			// value shows as empty text.
			holder.textViews[i].setText((String) appInfo.get(keyString[i]));
		}

		// 選取鈕只在需要回傳結果時出現
		holder.selectButton.setVisibility(isGetResult ? View.VISIBLE : View.GONE);
		// A new listener is attached on every bind because a recycled row may now show another
		// position. The old listener would report the position the row was first bound to.
		holder.selectButton.setOnClickListener(new SelectButtonListener(position));
		return convertView;
	}

	public interface OnListViewButtonClickListener {
		void clickedPosition(int position);
	}

	class SelectButtonListener implements View.OnClickListener {
		private int position;

		SelectButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			selectLS.clickedPosition(position);
		}
	}

	private class buttonViewHolder {
		TextView[] textViews;
		Button selectButton;
	}
}
