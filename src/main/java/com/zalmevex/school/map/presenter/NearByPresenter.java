/*
 * Presenter for NearByInterface; init and requestData have empty bodies, so calling either has no
 * effect.
 */
package com.zalmevex.school.map.presenter;

import android.content.Intent;

import com.github.mvp.presenter.Presenter;
import com.zalmevex.school.map.viewInterface.NearByInterface;

public class NearByPresenter extends Presenter<NearByInterface> {

    public NearByPresenter(NearByInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    public void requestData() {
    }
}
