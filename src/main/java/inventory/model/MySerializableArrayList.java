/*
 * Wraps a list of row maps so it can be passed where a Serializable is required. Serializing
 * succeeds only if every map value is itself serializable, and the list is held by reference, not
 * copied.
 */
package inventory.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MySerializableArrayList implements Serializable{

	private static final long serialVersionUID = -712641297928183488L;
	private ArrayList<HashMap<String, Object>> mList = null ;
	
	public MySerializableArrayList(ArrayList<HashMap<String, Object>> List){
		mList = List;
	}
	public ArrayList<HashMap<String, Object>> getmList(){
		return mList;
	}
}
