/*
 * Lists the names in MainActivity's static profileList, in a window placed by menu_dialog.placeAt.
 * Choosing a row makes that profile the session's profile and saves its name, picture and language
 * to the shared preferences. It then restarts MainActivity so the home loads for that profile.
 */
package activa.diort.com.suristream.Dialogs;

import activa.diort.com.suristream.MainActivity;
import activa.diort.com.suristream.Models.SessionManager;
import activa.diort.com.suristream.Models.profile;
import activa.diort.com.suristream.R;
import activa.diort.com.suristream.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the account's profiles (MainActivity.profileList); choosing one makes it the current profile
 * and reloads the home for it.
 */
public class profile_dialog extends DialogFragment {

    public static profile_dialog newInstance(String location) {
        profile_dialog fragment = new profile_dialog();
        Bundle args = new Bundle();
        args.putString("location", location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menu_dialog.placeAt(this);
        View view = inflater.inflate(R.layout.dialog_list, container);
        List<String> names = new ArrayList<String>();
        // Rows follow profileList order, and the click handler relies on it: the tapped position
        // indexes profileList itself, so the two must still match when a row is chosen.
        for (profile p : MainActivity.profileList)
            names.add(p.Nombre);
        ListView lvItems = (ListView) view.findViewById(R.id.lvItems);
        lvItems.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        lvItems.setOnItemClickListener((parent, row, position, id) -> {
            profile p = MainActivity.profileList.get(position);
            new SessionManager(getActivity().getApplicationContext()).setProfile(p.id);
            // commit writes synchronously, so the name, picture and language are saved before
            // MainActivity is started.
            getActivity().getSharedPreferences(Utility.SharePrefFile, Context.MODE_PRIVATE).edit()
                    .putString("profile_name", p.Nombre)
                    .putString("profile_pic", p.Foto)
                    .putInt("profile_language", p.Idioma)
                    .commit();
            Intent i = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP removes the screens above an existing MainActivity, and finishing the
            // current activity as well leaves the reloaded home on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();
        });
        return view;
    }
}
