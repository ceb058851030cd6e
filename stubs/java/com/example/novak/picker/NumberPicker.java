/*
 * Stand-in for the NumberPicker widget of com.example.novak.picker, which no registry serves:
 * an increment button, a text field and a decrement button (layout number_picker) holding a
 * value from 0 to 59, written for this app from how its screens use it.
 */
package com.example.novak.picker;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnovo.mp3editor.R;

public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private static final int MIN = 0;
	private static final int MAX = 59;

	private int current = MIN;
	private boolean changeable = true;
	private OnChangedListener listener;
	private Button increment;
	private Button decrement;
	private EditText input;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		increment = (Button) findViewById(R.id.increment);
		decrement = (Button) findViewById(R.id.decrement);
		input = (EditText) findViewById(R.id.timepicker_input);
		input.setText(String.valueOf(current));

		increment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				change(current + 1);
			}
		});
		decrement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				change(current - 1);
			}
		});
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				try {
					change(Integer.parseInt(s.toString()));
				} catch (NumberFormatException e) {
					// an empty or unreadable field keeps the value
				}
			}
		});
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int value) {
		if (value >= MIN && value <= MAX) {
			current = value;
			input.setText(String.valueOf(value));
		}
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		changeable = clickable;
		increment.setEnabled(clickable);
		decrement.setEnabled(clickable);
		input.setEnabled(clickable);
	}

	private void change(int value) {
		if (!changeable || value < MIN || value > MAX || value == current) {
			return;
		}
		int old = current;
		setCurrent(value);
		if (listener != null) {
			listener.onChanged(this, old, value);
		}
	}
}
