/*
 * Builds the Bookmarks screen by reading every bookmark through DatabaseHandler and listing the
 * names in a plain ListView. The list is filled only when the view is created, so a bookmark added
 * or removed later shows only after the view is built again, for example on returning from the
 * back stack.
 */
package com.lannera.workoutsforwomen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** The Bookmarks screen: the names of the bookmarked workouts. */
public class FindPeopleFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        for (Contact contact : new DatabaseHandler(getActivity()).getAllContacts()) {
            names.add(contact.name);
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        return list;
    }
}
