/*
 * Trims digits typed after the first dot down to a fixed count, acting only in afterTextChanged.
 */
package inventory.model;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 小数输入位数限制类 
 *
 */
public class DotAfterLimitTextWatcher implements TextWatcher {

	private int afterDotMaxNumber;

	public DotAfterLimitTextWatcher(int number) {
		this.afterDotMaxNumber = number;

	}

	public void afterTextChanged(Editable e) {
		String temp = e.toString();
		int posDot = temp.indexOf(".");

		// A dot at index 0 is left alone. With a limit of 2, "3.14159" has five digits after the
		// dot and loses the last three, leaving "3.14".
		if (posDot > 0) {
			temp = temp.substring(posDot + 1);
			if (temp.length() > this.afterDotMaxNumber) {
				int deleteQuantity = temp.length() - this.afterDotMaxNumber;
				e.delete(posDot + 1 + this.afterDotMaxNumber, posDot + 1
						+ this.afterDotMaxNumber + deleteQuantity);
			}
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
