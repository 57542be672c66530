package com.LorreLio.potobase.activity.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * One option row of a single-choice list: its text, the mark of the chosen option (arrow) and the
 * marker under the last option (bottom). Whoever creates the holder sets its views.
 */
public class CheckboxSettingHolder extends RecyclerView.ViewHolder {
	private TextView title;
	private View arrow;
	private View bottom;

	public CheckboxSettingHolder(View itemView) {
		super(itemView);
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public View getArrow() {
		return arrow;
	}

	public void setArrow(View arrow) {
		this.arrow = arrow;
	}

	public View getBottom() {
		return bottom;
	}

	public void setBottom(View bottom) {
		this.bottom = bottom;
	}
}
