package com.bravodex.dinapaqreparto.utils.rtspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravodex.dinapaqimpreparto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown: shows the selected item's toString() and, on a tap, lists every item under it. A pick
 * reaches the listener with the item's index in the attached list.
 */
public class RTSpinner extends AppCompatTextView {

	private List<Object> items = new ArrayList<>();
	private AdapterView.OnItemSelectedListener listener;

	public RTSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * Shows item 0 without calling the listener.
	 */
	public <T> void attachDataSource(List<T> items) {
		this.items = new ArrayList<Object>(items);
		if (!this.items.isEmpty())
			setSelectedIndex(0);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the item at this index without calling the listener.
	 */
	public void setSelectedIndex(int position) {
		setText(items.get(position).toString());
	}

	@Override
	public boolean performClick() {
		super.performClick();
		final ListPopupWindow lista = new ListPopupWindow(getContext());
		lista.setAnchorView(this);
		lista.setModal(true);
		lista.setAdapter(new ArrayAdapter<Object>(getContext(), R.layout.rtspinner_list_item, R.id.tv_tinted_spinner, items));
		lista.setOnItemClickListener((parent, view, position, id) -> {
			setSelectedIndex(position);
			lista.dismiss();
			if (listener != null)
				listener.onItemSelected(parent, view, position, id);
		});
		lista.show();
		return true;
	}
}
