/*
 * Base list adapter that holds the items and the selected index. refreshData replaces both and
 * triggers a redraw, and subclasses render each row in getView.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表的数据适配器, 子类只需实现 getView
 */
public abstract class Brasaria_OpService_Question_Abstract_Adapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int position);
	}

	protected Context mContext;
	protected List<T> mObjects = new ArrayList<T>();
	protected int mSelectItem = 0;

	public Brasaria_OpService_Question_Abstract_Adapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects, int selIndex) {
		// Stored as given, not copied; it must not be null, since getCount calls size() on it.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}
}
