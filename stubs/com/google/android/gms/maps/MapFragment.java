// Stand-in for Google's Maps SDK (not served here): a framework Fragment whose view is the map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(getActivity());
        return map.view;
    }

    public final GoogleMap getMap() {
        return map;
    }
}
