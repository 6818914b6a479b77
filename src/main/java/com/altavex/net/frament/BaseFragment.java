/*
 * Base fragment whose hooks (back press, refresh, dismiss, head image) do nothing unless a
 * subclass overrides them.
 */
package com.altavex.net.frament;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	public void onPressBack() {

	}

	public void onNoticeRefresh() {

	}

	public void initItems() {

	}

	public void ondissmiss() {

	}

	public void dealHeadImageUrl(String url) {

	}
}
