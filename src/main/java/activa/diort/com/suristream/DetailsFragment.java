/*
 * Shows one content item's details in a dialog. newInstance stores the content id in the
 * arguments, and onCreateView reads it back, builds a SearchModel from the saved email, language
 * and profile, and starts GetDetails. GetDetails posts that JSON to content/getdetails off the
 * main thread. Back on the main thread it either shows an error toast or fills the text views and
 * loads the picture with Glide. The Play button hands the same id to MainActivity through its
 * static idContent field before calling SearchUrlMethod, so the host activity must be a
 * MainActivity.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.UserHomeResultDetail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

/**
 * An item's details (content/getdetails): title, original title, year, duration, rating, director,
 * synopsis and picture, with a button that plays it.
 */
public class DetailsFragment extends DialogFragment {
    /**
     * Content id read from the arguments in onCreateView; both the play button and the details
     * request use it.
     */
    int content;
    View root;
    ProgressBar pbar;

    /**
     * The id lives in the argument bundle rather than only in a field, so it survives the fragment
     * being recreated; onCreateView reads it back under the same "content" key.
     */
    public static DetailsFragment newInstance(int content) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putInt("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature is only allowed before the dialog's content is set, which is why it is
        // the first step of onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        root = inflater.inflate(R.layout.fragment_details, container);
        content = getArguments().getInt("content");
        pbar = (ProgressBar) root.findViewById(R.id.pbar);
        root.findViewById(R.id.btPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id reaches MainActivity through its static idContent field, set before
                // SearchUrlMethod is called; the cast fails if the host is any other activity.
                MainActivity.idContent = content;
                ((MainActivity) getActivity()).SearchUrlMethod();
                dismiss();
            }
        });

        // With nothing saved, the user falls back to "no encontrado" and the language and profile
        // to 0, and the request is still sent.
        SharedPreferences prefs = getActivity().getSharedPreferences(Utility.SharePrefFile, Context.MODE_PRIVATE);
        SearchModel sm = new SearchModel();
        sm.user = prefs.getString("email", "no encontrado");
        sm.language = prefs.getInt("profile_language", 0);
        sm.profile = prefs.getInt("profile_id", 0);
        sm.content = content;
        // Gson serialises the model on the main thread; only the network call runs in
        // doInBackground.
        new GetDetails().execute(new Gson().toJson(sm));
        return root;
    }

    class GetDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... jmodel) {
            return Utility.PostJson("content/getdetails", jmodel[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            // The fragment may have been detached while the request ran; getActivity() is then
            // null and touching views or resources would fail, so the result is dropped.
            if (getActivity() == null)
                return;
            pbar.setVisibility(View.GONE);
            // PostJson returns null when the call fails, which is shown as the communication
            // error; the dialog stays open here, unlike a server ERROR, which dismisses it.
            if (response == null) {
                Toast.makeText(getActivity(), getString(R.string.error_com), Toast.LENGTH_LONG).show();
                return;
            }
            Details details = new Gson().fromJson(response, Details.class);
            // Only a status of exactly "ERROR" counts as a failure; any other reply, including one
            // with no status, is taken as details.
            if ("ERROR".equals(details.status)) {
                Toast.makeText(getActivity(), details.message, Toast.LENGTH_LONG).show();
                dismiss();
                return;
            }
            setText(R.id.tvTitle, details.Titulo);
            setText(R.id.tvOrgTitle, details.titulo_org);
            setText(R.id.tvYear, details.year);
            setText(R.id.tvDuration, details.duration);
            setText(R.id.tvRating, details.rating);
            setText(R.id.tvDirector, details.director);
            setText(R.id.tvSinopsis, details.sinopsis);
            // DiskCacheStrategy.ALL caches both the original and the resized image on disk, and
            // the placeholder shows until the picture arrives.
            Glide.with(getActivity()).load(details.PicPath)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder)
                    .into((ImageView) root.findViewById(R.id.ivPic));
        }
    }

    /**
     * Looks the view up in the inflated root on each call; id must name a TextView in
     * fragment_details or the cast fails.
     */
    private void setText(int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The item's details, or the status and message of an error. */
    static class Details extends UserHomeResultDetail {
        /**
         * These extra fields sit beside the inherited detail fields, so Gson can parse either a
         * details reply or an error reply with this one class.
         */
        String status;
        String message;
    }
}
