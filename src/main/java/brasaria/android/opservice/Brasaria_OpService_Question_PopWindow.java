/*
 * Drop-down popup that shows reason strings in a ListView. refreshData fills the list and marks
 * the selected row. Clicking a row dismisses the popup and then reports that row's index to the
 * listener set through setItemListener.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import brasaria.android.opservice.Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener;

/**
 * 问题原因下拉列表, 点击一项后关闭并回调其位置
 */
public class Brasaria_OpService_Question_PopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private Context mContext;
	private Brasaria_OpService_Question_Abstract_Adapter<String> mAdapter;
	private IOnItemSelectListener mItemSelectListener;

	public Brasaria_OpService_Question_PopWindow(Context context) {
		super(context);
		mContext = context;
		mAdapter = new Brasaria_OpService_Question_Abstract_Adapter<String>(context) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row recycled by the ListView is reused; every row this adapter makes is a
				// TextView, so the cast holds.
				TextView textView = convertView != null ? (TextView) convertView : new TextView(mContext);
				textView.setPadding(16, 16, 16, 16);
				textView.setTextColor(Color.BLACK);
				textView.setText(getItem(position));
				// Only the row at the selected index is marked; for example, selIndex 2 marks the
				// third row.
				textView.setSelected(position == mSelectItem);
				return textView;
			}
		};
		ListView listView = new ListView(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup receives key events, such as back, ahead of the window beneath it.
		setFocusable(true);
		// 有背景时点击外部才能关闭
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	public void setItemListener(IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup is closed before the listener runs.
		dismiss();
		// The listener is optional; without one, a click only closes the popup.
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(position);
		}
	}
}
