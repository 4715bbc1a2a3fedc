/*
 * Adds nothing to ButtonAdapter. Every argument goes straight to its constructor, so rows bind,
 * recycle and report the select position exactly as there.
 */
package inventory.model;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Product rows bind and select the same way as business rows.
 */
public class SearchProductAdapter extends ButtonAdapter {

	public SearchProductAdapter(Context c, List<HashMap<String, Object>> appList,
			int resource, String[] from, int[] to,
			OnListViewButtonClickListener listener, Boolean isGetResult) {
		super(c, appList, resource, from, to, listener, isGetResult);
	}
}
