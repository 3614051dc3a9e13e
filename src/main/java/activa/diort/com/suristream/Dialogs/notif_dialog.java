/*
 * Shows the notifications held in MainActivity's static notifList as plain list rows, in a window
 * placed by menu_dialog.placeAt from its location argument. Each row joins whichever of the title,
 * body and date are present, with line breaks between them.
 */
package activa.diort.com.suristream.Dialogs;

import activa.diort.com.suristream.MainActivity;
import activa.diort.com.suristream.Models.notif;
import activa.diort.com.suristream.R;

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
 * Lists the user's notifications (MainActivity.notifList): title, text and date.
 */
public class notif_dialog extends DialogFragment {

    public static notif_dialog newInstance(String location) {
        notif_dialog fragment = new notif_dialog();
        Bundle args = new Bundle();
        args.putString("location", location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menu_dialog.placeAt(this);
        View view = inflater.inflate(R.layout.dialog_list, container);
        List<String> rows = new ArrayList<String>();
        // The rows are built once, when the view is created, so later changes to notifList don't
        // show until the dialog is opened again.
        for (notif n : MainActivity.notifList) {
            StringBuilder row = new StringBuilder();
            // Null and empty parts are skipped, and a newline goes only between parts. A
            // notification with just a title and a date gives "title\ndate"; one with none of the
            // three gives an empty row.
            for (String part : new String[]{n.title, n.body, n.created}) {
                if (part != null && !part.isEmpty())
                    row.append(row.length() > 0 ? "\n" : "").append(part);
            }
            rows.add(row.toString());
        }
        ((ListView) view.findViewById(R.id.lvItems)).setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return view;
    }
}
