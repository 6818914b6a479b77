// Stands in for FlycoDialog's OnOperItemClickL (com.flyco.dialog): told which item of a sheet was tapped.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
