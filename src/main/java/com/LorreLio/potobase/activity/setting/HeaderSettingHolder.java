package com.LorreLio.potobase.activity.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * A settings list's header row. Whoever creates the holder sets its views after construction.
 */
public class HeaderSettingHolder extends RecyclerView.ViewHolder {
	private TextView title;
	private TextView content;

	public HeaderSettingHolder(View itemView) {
		super(itemView);
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public TextView getContent() {
		return content;
	}

	public void setContent(TextView content) {
		this.content = content;
	}
}
