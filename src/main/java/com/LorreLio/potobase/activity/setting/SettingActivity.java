/*
 * Builds the settings screen as one SettingSection of three rows made from stored values, and
 * shows it in a RecyclerView through an inner adapter. The adapter maps each position to either
 * the header or a row, picks a layout by view type, and sends each row tap to the listener stored
 * on that item. Row actions either open another screen or flip the charge-screen flag. After a
 * flip, and after the photo-size screen returns, the section is rebuilt and the whole list
 * redrawn, so the shown values come from storage rather than from the views.
 */
package com.LorreLio.potobase.activity.setting;

import android.content.Intent;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.cthulhu.chargescreen.BatteryReceiver;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings list home's Settings tab opens: one section with the Plus entry, the collage output
 * size (the saved size, 2048 when none; read again when SettingPhotoSizeActivity returns) and the
 * charge-screen switch. Each change rebuilds the section from the stored values.
 */
public class SettingActivity extends BaseActivity {

	/**
	 * The two row types are stored on each SettingItem. TYPE_HEADER is never set on an item and is
	 * chosen only from the section's header position, so it must stay distinct from the other two.
	 */
	private static final int TYPE_ENTRY = 0;
	private static final int TYPE_SWITCH = 1;
	private static final int TYPE_HEADER = 2;

	private RecyclerView recyclerView;
	/**
	 * Replaced as a whole by refresh(). The adapter reads this field on every call, so reassigning
	 * it and notifying is what updates the list.
	 */
	private SettingSection section;

	@Override
	protected void bindViews() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void setupViews() {
		recyclerView = findViewCompat(R.id.setting_recycler);
	}

	@Override
	protected void loadData() {
		// The section must exist before the adapter is set, since the adapter's count and view
		// types read it.
		section = buildSection();
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, OrientationHelper.VERTICAL, false));
		recyclerView.setAdapter(new SettingAdapter());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any return from the size screen, including backing
		// out, rebuilds the rows from storage.
		if (requestCode == SettingPhotoSizeActivity.REQUEST_CODE) {
			refresh();
		}
	}

	private void refresh() {
		section = buildSection();
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	private SettingSection buildSection() {
		// Read fresh on each build; a missing or empty value shows as 2048.
		String size = PrefsUtil.getString("setting", "key_setting_photosize");
		List<SettingItem> items = new ArrayList<>();
		items.add(new SettingItem(TYPE_ENTRY, getString(R.string.plus_offer), true, false, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlusDetailActivity.start(activity, "setting", "setting");
			}
		}));
		items.add(new SettingItem(TYPE_ENTRY, getString(R.string.collageoutputsize), true, false,
				TextUtils.isEmpty(size) ? "2048" : size, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingPhotoSizeActivity.start(activity);
			}
		}));
		items.add(new SettingItem(TYPE_SWITCH, getString(R.string.charge_screen), true, BatteryReceiver.isEnabled(), null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored flag, then rebuilds, so the switch shows BatteryReceiver's
				// state rather than the tap's.
				BatteryReceiver.setEnabled(!BatteryReceiver.isEnabled());
				refresh();
			}
		}));
		return new SettingSection(getString(R.string.settings), items);
	}

	private class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemViewType(int position) {
			return section.isHeaderPosition(position) ? TYPE_HEADER : section.getItem(position).getType();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_HEADER) {
				View v = ResourceUtil.inflateLayout(activity, R.layout.item_setting_header, parent, false);
				HeaderSettingHolder header = new HeaderSettingHolder(v);
				header.setTitle(v.findViewById(R.id.setting_title));
				return header;
			}
			View v = ResourceUtil.inflateLayout(activity, R.layout.item_setting_switch, parent, false);
			final SwitchSettingHolder row = new SwitchSettingHolder(v);
			row.setTitle(v.findViewById(R.id.setting_title));
			row.setContent(v.findViewById(R.id.setting_content));
			SwitchCompat switchView = v.findViewById(R.id.setting_switch);
			// Entry rows share the switch layout with the switch hidden. They never get a switch
			// set, which is what onBindViewHolder checks before setting the checked state.
			if (viewType == TYPE_SWITCH) {
				row.setSwitch(switchView);
			} else {
				switchView.setVisibility(View.GONE);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks up the item by the holder's current position at tap time, so after a
					// rebuild the tap reaches the new item's listener.
					section.getItem(row.getAdapterPosition()).getClickListener().onClick(v);
				}
			});
			return row;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Header rows take only the section title.
			if (holder instanceof HeaderSettingHolder) {
				((HeaderSettingHolder) holder).getTitle().setText(section.getTitle());
				return;
			}
			SettingItem item = section.getItem(position);
			SwitchSettingHolder row = (SwitchSettingHolder) holder;
			row.getTitle().setText(item.getTitle());
			row.getContent().setText(item.getContent());
			if (row.getSwitch() != null) {
				row.getSwitch().setChecked(item.isChecked());
			}
		}

		@Override
		public int getItemCount() {
			return section.getCount();
		}
	}
}
