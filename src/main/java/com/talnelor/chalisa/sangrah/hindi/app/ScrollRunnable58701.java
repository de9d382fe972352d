/*
 * Scrolls the given view to the owner's trackInfoScrollY with horizontal offset 0. The offset is
 * read when the runnable runs, not when it is built.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

final class ScrollRunnable58701 implements Runnable
{
	final ScrollView view;
	final Audio58701 owner;
	
	ScrollRunnable58701(Audio58701 audio, ScrollView scrollView)
	{
		owner = audio;
		view = scrollView;
	}
	
	public final void run() 
	{
		view.scrollTo(0, owner.trackInfoScrollY);
	}
}
