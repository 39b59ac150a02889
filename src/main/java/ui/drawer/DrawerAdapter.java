/*
 * Adapter for the navigation drawer list that inflates menu_entry rows, reuses them through a
 * holder kept in the view tag, and marks the title and icon of one row as selected. Callers move
 * that mark with setSelectedPosition, which triggers a redraw.
 */
package ui.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.voicerecorder.R;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
	/**
	 * Starts at row 0 and is not range-checked, so a position outside the list marks no row.
	 */
	int selectedPosition = 0;

	public DrawerAdapter(Context context, int resource, List<DrawerItem> data) {
		// Any layout resource is harmless, since getView inflates menu_entry itself.
		super(context, resource, 0, data);
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		// Rows only pick up the new selection when getView runs again, which this notification
		// requests.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_entry, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.container = convertView.findViewById(R.id.container);
			convertView.setTag(holder);
		} else {
			// Recycled rows already carry their holder, so findViewById runs once per inflated row
			// rather than on every bind.
			holder = (ViewHolder) convertView.getTag();
		}

		DrawerItem item = getItem(position);

		if (item != null) {
			holder.title.setText(item.title);
			holder.icon.setImageResource(item.iconRes);
			// Both views get the selected state so that drawables on either view can reflect it.
			holder.title.setSelected(position == selectedPosition);
			holder.icon.setSelected(position == selectedPosition);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView  title;
		public ImageView icon;
		public View container;
	}
}
