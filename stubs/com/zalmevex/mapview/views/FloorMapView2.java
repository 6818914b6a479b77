// Stands in for the campus map engine's floor map view (com.zalmevex.mapview.views.FloorMapView2; see
// MapView): it has the code fetch a map's floors, passes what arrives to the code's listener, keeps
// each floor's data (the route search reads the roads) and then shows the floor asked for.
package com.zalmevex.mapview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;

import java.util.ArrayList;
import java.util.HashMap;

public class FloorMapView2 extends MapView implements MapDataUtil20.OnRecvDataLitener {
    private final View floorView;
    private final FloorItemsManager floorItemManager = new FloorItemsManager();
    private final HashMap<String, MapData> floors = new HashMap<>();
    private MapDataUtil20.OnRecvDataLitener recvListener;
    private OnChangeDataKeysListener changeListener;
    private FloorMapViewCallGetData2 callGetData;
    private String showKeys;

    public FloorMapView2(Context context) {
        this(context, null);
    }

    public FloorMapView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        floorView = new View(context);
        addView(floorView);
    }

    public View getFloorView() {
        return floorView;
    }

    public FloorItemsManager getFloorItemManager() {
        return floorItemManager;
    }

    /** The data of the floor with these keys, or null. */
    public MapData getFloorData(String dataKeys) {
        synchronized (floors) {
            return floors.get(dataKeys);
        }
    }

    public void setOnRecvDataListener(MapDataUtil20.OnRecvDataLitener l) {
        recvListener = l;
    }

    public void setOnChangeDataKeysListener(OnChangeDataKeysListener l) {
        changeListener = l;
    }

    public void setCallGetDataListener(FloorMapViewCallGetData2 l) {
        callGetData = l;
    }

    public void showMap(String rootDataKeys, String currentDataKeys) {
        showKeys = currentDataKeys;
        ArrayList<String> keys = new ArrayList<>();
        keys.add(rootDataKeys);
        callGetData.callGetData(this, keys);
    }

    public interface OnChangeDataKeysListener {
        void onChangeDataKeys(String dataKeys);
    }

    public static class FloorItemsManager {
        private final ArrayList<MapLine> lines = new ArrayList<>();

        public void clear() {
            lines.clear();
        }

        public ArrayList<MapLine> getLines() {
            return lines;
        }
    }

    @Override
    public void asyncStringMessage(String msg) {
        recvListener.asyncStringMessage(msg);
    }

    @Override
    public void asyncProgress(float progress) {
        recvListener.asyncProgress(progress);
    }

    @Override
    public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> info, ArrayList<MapData> data) {
        synchronized (floors) {
            for (int i = 0; i < info.size(); i++) {
                floors.put(info.get(i).dataKeys, data.get(i));
            }
        }
        return recvListener.asyncRecvData(info, data);
    }

    @Override
    public void onRecvList(ArrayList<MapDataUtil20.DataInfo> rootInfo, ArrayList<ArrayList<MapDataUtil20.DataInfo>> infos) {
        recvListener.onRecvList(rootInfo, infos);
    }

    @Override
    public void onRecvData(ArrayList<MapDataUtil20.DataInfo> info, Object obj) {
        recvListener.onRecvData(info, obj);
        if (showKeys != null && changeListener != null) {
            changeListener.onChangeDataKeys(showKeys);
        }
    }

    @Override
    public void onRecvEnd(ArrayList<String> dataKeys, int info) {
        recvListener.onRecvEnd(dataKeys, info);
    }
}
