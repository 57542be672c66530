package com.LorreLio.potobase.utils.click;

import android.view.View;

public abstract class ClickListener implements View.OnClickListener
{
	/**
	 * Starts far enough in the past that the first click passes the 500 ms check.
	 */
	private long lastClickTime = -700000000L;

	// Ignores clicks that follow the last handled one within 500 ms
	@Override
	public void onClick( View v )
	{
		long currentTime = currentTime();
		if( ( currentTime - lastClickTime ) > 500 )
		{
			onViewClick( v );
			lastClickTime = currentTime;
		}
	}

	private long currentTime()
	{
		long currentTime = System.currentTimeMillis();
		// Clock went backwards: reset so the next click is not blocked
		if( lastClickTime > currentTime )
		{
			lastClickTime = -700000000L;
		}
		return currentTime;
	}

	public abstract void onViewClick( View v );
}
