/*
 * Search box dialog placed by menu_dialog.placeAt; the Search button passes the trimmed term to
 * MainActivity in the "termino" extra.
 */
package activa.diort.com.suristream.Dialogs;

import activa.diort.com.suristream.MainActivity;
import activa.diort.com.suristream.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * A search field: a term opens the home with its results; an empty one does nothing.
 */
public class search_dialog extends DialogFragment {

    public static search_dialog newInstance(String location) {
        search_dialog fragment = new search_dialog();
        Bundle args = new Bundle();
        args.putString("location", location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menu_dialog.placeAt(this);
        View view = inflater.inflate(R.layout.dialog_search, container);
        EditText etTerm = (EditText) view.findViewById(R.id.etTerm);
        view.findViewById(R.id.btSearch).setOnClickListener(v -> {
            // Because of the trim, a term of only spaces counts as empty, and the button then
            // leaves the dialog open without starting anything.
            String termino = etTerm.getText().toString().trim();
            if (termino.isEmpty())
                return;
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.putExtra("termino", termino);
            startActivity(i);
            // The dialog closes only after a search has been started, never on an empty term.
            dismiss();
        });
        return view;
    }
}
