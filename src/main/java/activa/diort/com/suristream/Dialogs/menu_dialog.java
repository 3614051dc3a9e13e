/*
 * Menu dialogs shown at a screen point. newInstance stores an "x,y" location string, and placeAt,
 * which the other dialogs in this package also call, turns it into the window's top-left position.
 * Each of the four entries starts another screen or reports to the host activity, which must
 * implement OnCompleteListener for the Categories entry.
 */
package activa.diort.com.suristream.Dialogs;

import activa.diort.com.suristream.LoginActivity;
import activa.diort.com.suristream.MainActivity;
import activa.diort.com.suristream.Models.SessionManager;
import activa.diort.com.suristream.MyAccount;
import activa.diort.com.suristream.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * The main menu, shown under the menu label: Home, Categories, My account and Log off.
 */
public class menu_dialog extends DialogFragment {

    /**
     * The host activity implements this; the menu calls it with the string "Categories".
     */
    public interface OnCompleteListener {
        void onComplete(String Result);
    }

    public static menu_dialog newInstance(String location) {
        menu_dialog fragment = new menu_dialog();
        Bundle args = new Bundle();
        args.putString("location", location);
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows a dialog's window with its top left corner at the "x,y" of its location argument. */
    static void placeAt(DialogFragment fragment) {
        // Without a location argument the string defaults to "0,0". For "120, 48", x is 120 and y
        // is 48 once each part is trimmed; a string without a comma, or with a part that isn't a
        // number, throws here.
        String[] xy = fragment.getArguments().getString("location", "0,0").split(",");
        Window window = fragment.getDialog().getWindow();
        // Called from onCreateView, before the content view is set, which is when requestFeature
        // is still allowed.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = window.getAttributes();
        // TOP|START makes x and y offsets from the top-left corner (top-right in a right-to-left
        // layout) instead of from the centre.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = Integer.parseInt(xy[0].trim());
        params.y = Integer.parseInt(xy[1].trim());
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeAt(this);
        View view = inflater.inflate(R.layout.dialog_menu, container);
        view.findViewById(R.id.tvHome).setOnClickListener(v -> {
            Intent i = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP pops the screens above an existing MainActivity instead of stacking a new
            // one on top of them.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            dismiss();
        });
        view.findViewById(R.id.tvCategories).setOnClickListener(v -> {
            ((OnCompleteListener) getActivity()).onComplete("Categories");
            dismiss();
        });
        view.findViewById(R.id.tvAccount).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MyAccount.class));
            dismiss();
        });
        view.findViewById(R.id.tvLogoff).setOnClickListener(v -> {
            // The session is cleared first. NEW_TASK with CLEAR_TOP then opens sign-in, and finish
            // removes the current activity.
            new SessionManager(getActivity().getApplicationContext()).logoutUser();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            getActivity().finish();
        });
        return view;
    }
}
