/*
 * Shows a single-choice list of three photo sizes, keyed "3072", "2048" and "1024", and keeps the
 * chosen key in the "setting" preferences under "key_setting_photosize". The inner adapter wraps a
 * ChoiceSetting whose row 0 is a header and rows 1 to 3 are the options. A tap saves the key,
 * posts a SettingChangedEvent and redraws. The selection is read from preferences when the adapter
 * is built and again on every resume, and it falls back to "2048" when nothing is stored.
 */
package com.LorreLio.potobase.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SettingPhotoSizeActivity extends BaseActivity {

	private RecyclerView recyclerView;

	private PhotoSizeAdapter adapter;

	public static final int REQUEST_CODE = 233;

	/**
	 * Opens the screen with REQUEST_CODE; a caller's onActivityResult has to check for that code.
	 */
	public static void start(Activity activity) {
		activity.startActivityForResult(new Intent(activity, SettingPhotoSizeActivity.class), REQUEST_CODE);
	}

	@Override
	protected void bindViews() {
		setContentView(R.layout.activity_setting_photosize);
	}

	@Override
	protected void setupViews() {
		recyclerView = findViewCompat(R.id.setting_recycler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is only assigned in loadData, so loadData must have run before the first
		// onResume; otherwise this call throws NullPointerException.
		adapter.refreshSelection();
	}

	@Override
	protected void loadData() {
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, OrientationHelper.VERTICAL, false));
		// Assigning inside the call keeps the field pointing at the adapter the RecyclerView uses,
		// so refreshSelection redraws the visible list.
		recyclerView.setAdapter(adapter = new PhotoSizeAdapter());
	}

	private class PhotoSizeAdapter extends RecyclerView.Adapter {

		private ChoiceSetting setting;

		/**
		 * If the stored key matches none of the options, the loop finds nothing and the earlier
		 * selection is left as it was.
		 */
		public void refreshSelection() {
			String key = PrefsUtil.getString("setting", setting.getKey());
			if (TextUtils.isEmpty(key)) key = "2048";
			for (ChoiceOption option : setting.getOptions()) {
				if (option.getKey().equals(key)) {
					setting.setSelected(option);
					break;
				}
			}
			// Any exception from the redraw is printed and swallowed, so a refresh never fails
			// onResume.
			try {
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public PhotoSizeAdapter() {

			// 初始化选项
			List<ChoiceOption> options = new ArrayList<>();
			// List order fixes the row positions: "3072" is row 1, "2048" is row 2 and "1024" is
			// row 3.
			options.add(new ChoiceOption("3072", ResourceUtil.getString2(R.string.actualsizewithdesc)));
			options.add(new ChoiceOption("2048", ResourceUtil.getString2(R.string.mediussize)));
			options.add(new ChoiceOption("1024", ResourceUtil.getString2(R.string.smallsize)));
			// 设置项 照片大小
			setting = new ChoiceSetting(ResourceUtil.getString2(R.string.collageoutputsize),
					ResourceUtil.getString2(R.string.photosizecontent), "key_setting_photosize", options) {
				@Override
				public void onSelect(ChoiceOption option) {
					// The key is saved before the event is posted, so code that handles the event
					// and reads the preference sees the new value.
					PrefsUtil.putString("setting", getKey(), option.getKey());
					EventBus.getPrimaryBus().post(new SettingChangedEvent(getKey(), option.getKey()));
					setSelected(option);
					PhotoSizeAdapter.this.notifyDataSetChanged();
				}
			};
			// 默认值 2048
			String newkey = PrefsUtil.getString("setting", setting.getKey());
			if (TextUtils.isEmpty(newkey)) newkey = "2048";
			for (ChoiceOption option : options) {
				if (option.getKey().equals(newkey)) {
					setting.setSelected(option);
					break;
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			// Type 1 comes from getItemViewType for position 0 only; every other row gets the
			// checkbox layout.
			if (viewType == 1) {
				View v = ResourceUtil.inflateLayout(activity, R.layout.item_setting_header, parent, false);
				final HeaderSettingHolder headerHolder = new HeaderSettingHolder(v);
				headerHolder.setTitle(v.findViewById(R.id.setting_title));
				headerHolder.setContent(v.findViewById(R.id.setting_content));
				holder = headerHolder;
			} else {
				View v = ResourceUtil.inflateLayout(activity, R.layout.item_setting_checkbox, parent, false);
				final CheckboxSettingHolder checkboxHolder = new CheckboxSettingHolder(v);
				checkboxHolder.setTitle(v.findViewById(R.id.setting_text));
				checkboxHolder.setArrow(v.findViewById(R.id.setting_arrow));
				checkboxHolder.setBottom(v.findViewById(R.id.setting_isbottom));
				// The listener is set once per holder and reads getAdapterPosition at click time,
				// so a recycled holder selects its current row. Tapping row 2, for example, gives
				// getOption(2), which is options index 1, "2048".
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setting.selectPosition(checkboxHolder.getAdapterPosition());
					}
				});
				holder = checkboxHolder;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof HeaderSettingHolder) {
				final HeaderSettingHolder headerHolder = (HeaderSettingHolder) holder;
				headerHolder.getTitle().setText(setting.getTitle());
				headerHolder.getContent().setText(setting.getDescription());
			} else {
				final ChoiceOption option = setting.getOption(position);
				final CheckboxSettingHolder checkboxHolder = (CheckboxSettingHolder) holder;
				checkboxHolder.getTitle().setText(option.getText());
				if (setting.isSelected(option)) {
					checkboxHolder.getArrow().setVisibility(View.VISIBLE);
				} else {
					checkboxHolder.getArrow().setVisibility(View.GONE);
				}
				// isLastPosition compares the position with the option count of 3, so only row 3
				// shows the bottom view. Other rows use INVISIBLE, which keeps the row heights
				// equal.
				if (setting.isLastPosition(position)) {
					checkboxHolder.getBottom().setVisibility(View.VISIBLE);
				} else {
					checkboxHolder.getBottom().setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			int type = 0;
			if (setting.isHeaderPosition(position)) {
				type = 1;
			}
			return type;
		}

		@Override
		public int getItemCount() {
			// For example, one header plus three options gives 4 rows.
			return setting == null ? 0 : setting.getItemCount();
		}
	}
}
