// Stand-in for the Zebra demo's ConnectionScreen: a screen built in code to choose Bluetooth or
// TCP and enter the printer's MAC address or IP and port; the button calls performTest().
package com.zebra.android.devdemo;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zebra.android.devdemo.util.SettingsHelper;

public abstract class ConnectionScreen extends Activity {
	protected RadioButton btRadioButton;
	protected RadioButton tcpRadioButton;
	protected EditText macAddressEditText;
	protected EditText ipAddressEditText;
	protected EditText portNumberEditText;
	protected Button PrintButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		RadioGroup group = new RadioGroup(this);
		btRadioButton = new RadioButton(this);
		btRadioButton.setText("Bluetooth");
		tcpRadioButton = new RadioButton(this);
		tcpRadioButton.setText("TCP");
		group.addView(btRadioButton);
		group.addView(tcpRadioButton);
		layout.addView(group);

		macAddressEditText = addField(layout, "MAC Address", SettingsHelper.getBluetoothAddress(this),
				InputType.TYPE_CLASS_TEXT);
		ipAddressEditText = addField(layout, "IP Address", SettingsHelper.getIp(this),
				InputType.TYPE_CLASS_TEXT);
		portNumberEditText = addField(layout, "Port", SettingsHelper.getPort(this),
				InputType.TYPE_CLASS_NUMBER);

		// Kept simple: TCP is chosen when an IP address was saved, otherwise Bluetooth (also when
		// nothing was saved).
		if (ipAddressEditText.getText().length() > 0)
			tcpRadioButton.setChecked(true);
		else
			btRadioButton.setChecked(true);

		PrintButton = new Button(this);
		PrintButton.setText("Test");
		PrintButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				performTest();
			}
		});
		layout.addView(PrintButton);

		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		setContentView(scrollView);
	}

	private EditText addField(LinearLayout layout, String label, String value, int inputType) {
		TextView labelView = new TextView(this);
		labelView.setText(label);
		layout.addView(labelView);
		EditText editText = new EditText(this);
		editText.setInputType(inputType);
		editText.setText(value);
		layout.addView(editText);
		return editText;
	}

	public abstract void performTest();

	protected boolean isBluetoothSelected() {
		return btRadioButton.isChecked();
	}

	protected String getMacAddressFieldText() {
		return macAddressEditText.getText().toString();
	}

	protected String getTcpAddress() {
		return ipAddressEditText.getText().toString();
	}

	protected String getTcpPortNumber() {
		return portNumberEditText.getText().toString();
	}
}
