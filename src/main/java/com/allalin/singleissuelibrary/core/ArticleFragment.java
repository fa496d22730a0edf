/*
 * Shows one article as a vertical stack of its pages inside an ArticleScrollview. newInstance
 * stores the article id, starting page index and a process flag in the arguments bundle.
 * onCreateView reads them back, sizes the layout to ReaderApplication.height per page and builds
 * the scroll view. onStart then renders and moves to the start page and calls runAutoPlay(false),
 * but only if the flag was set. It clears the flag first, so this runs at most once per instance.
 */
package com.allalin.singleissuelibrary.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.allalin.singleissuelibrary.R;
import com.allalin.singleissuelibrary.ReaderApplication;
import com.allalin.singleissuelibrary.TwixlReaderAndroidActivity;
import com.allalin.singleissuelibrary.Util;
import com.allalin.singleissuelibrary.model.Page;

import java.util.ArrayList;

public class ArticleFragment extends Fragment
{
	public ArticleScrollview articleScrollview;
	int articleId;
	int initialPageIdx;
	/**
	 * Set from the arguments in onCreateView and cleared in onStart after its first use.
	 */
	boolean processOnInstantiateItem;

	public static ArticleFragment newInstance(int article, boolean process, int initialPageIdx) {
		ArticleFragment fragment = new ArticleFragment();

		// Supply numeric values as an argument.
		Bundle argument = new Bundle();
		argument.putInt("articleId", article);
		argument.putInt("initialPageIdx", initialPageIdx);
		argument.putBoolean("processOnInstantiateItem", process);
		fragment.setArguments(argument);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{

		//build layout
		RelativeLayout articleFragmentLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_page, container, false);

		// These fields are filled here, so they are set before onStart reads them.
		articleId = getArguments().getInt("articleId");
		initialPageIdx = getArguments().getInt("initialPageIdx");
		processOnInstantiateItem = getArguments().getBoolean("processOnInstantiateItem");

		final ArrayList<Page> pages = Util.getCorrectPages(TwixlReaderAndroidActivity.articles.get(articleId));

		// The height is the page count times ReaderApplication.height, so 3 pages at 1280 gives
		// 3840. The width is a single ReaderApplication.width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)ReaderApplication.width, (int)(pages.size() * ReaderApplication.height));
		articleFragmentLayout.setLayoutParams(params);

		articleScrollview = new ArticleScrollview((TwixlReaderAndroidActivity) this.getActivity(), articleId, pages, ReaderApplication.height, TwixlReaderAndroidActivity.publicationsettings.isScrollEnabled());
		articleFragmentLayout.addView(articleScrollview, params);

		return articleFragmentLayout;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if (processOnInstantiateItem) {
			processOnInstantiateItem = false;
			processOnStart(initialPageIdx);
		}
	}

	/**
	 * articleScrollview must already exist, so this is valid only after onCreateView. The page is
	 * rendered before the scroll view moves to it, and auto play is started last.
	 */
	public void processOnStart(int initialPageIdx)
	{
		articleScrollview.renderPage(initialPageIdx, null);
		articleScrollview.movetoPage(initialPageIdx);
		articleScrollview.runAutoPlay(false);
	}
}
