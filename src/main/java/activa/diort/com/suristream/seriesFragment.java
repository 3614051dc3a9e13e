/*
 * Shows a near full-screen dialog that lists a series' chapters in a horizontal RecyclerView and,
 * when a chapter is picked by touch or by the Enter or D-pad center key, passes that chapter's
 * content id to MainActivity and calls its SearchUrlMethod. The chapter list comes from the static
 * MainActivity.uResult, which is also copied into Utility.uResCache, and the inner
 * HorizontalAdapter binds each chapter's picture, title, duration and shortened synopsis. The
 * inner AsyncTask SearchSeries posts the jmodel JSON to a profile endpoint built from the sm
 * fields. On success it rebinds the list and stores a touched profile in shared preferences.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.RecyclerItemClickListener;
import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.SeriesChapters;
import activa.diort.com.suristream.Models.profile;
import activa.diort.com.suristream.Models.profileResults;
import activa.diort.com.suristream.Models.urlResult;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Also listed as the dialog's dismiss listener through DialogInterface.OnDismissListener, and it
 * takes no state from its arguments bundle.
 */
public class seriesFragment extends DialogFragment implements DialogInterface.OnDismissListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The series result whose chapters list backs the adapter, so an adapter position is also an
     * index into uResult.chapters.
     */
    urlResult uResult;
    /**
     * Filled only by SearchSeries.onPostExecute and read by the profile click handler it installs.
     */
    profileResults profResults;
    SearchModel sm;
    RecyclerView rvPics;
    ProgressBar pbar;
    Button btProf;
    String jmodel;
    HorizontalAdapter horizontalAdapter;
    private OnFragmentInteractionListener mListener;
    MainActivity ma;
    /**
     * Starts true and is cleared after the first left or right key successfully moves focus into
     * the list, so only that first press is intercepted.
     */
    boolean blFirstNav = true;
    private String mParam1;
    private String mParam2;

    public seriesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment seriesFragment.
     */
    public static seriesFragment newInstance(urlResult result) {
        // Serializes the result with Gson under the "result" key. onViewCreated takes its chapters
        // from MainActivity.uResult instead.
        seriesFragment fragment = new seriesFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("result",gson.toJson(result));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why this runs before
        // inflating and is also done in onCreateDialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_series, container);
        Rect displayRectangle = new Rect();

        getDialog().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // With a 1920x1080 visible frame the view gets a minimum of 1728x972 pixels; the window
        // itself is then stretched to MATCH_PARENT.
        float x = displayRectangle.width() * .9f;
        float y = displayRectangle.height() * .9f;
        view.setMinimumWidth((int) x);
        view.setMinimumHeight((int) y);

        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pbar = (ProgressBar) view.findViewById(R.id.pbar);
        rvPics = (RecyclerView) view.findViewById(R.id.rvPic);

        // Casting assumes the host activity is a MainActivity, otherwise this throws
        // ClassCastException.
        ma = (MainActivity) getActivity();
        uResult =  MainActivity.uResult;
        Utility.uResCache = uResult;

        // The adapter keeps the same list reference, so changes to uResult.chapters show up after
        // the adapter is notified.
        horizontalAdapter = new HorizontalAdapter(uResult.chapters);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvPics.setLayoutManager(linearLayoutManager);
        rvPics.setAdapter(horizontalAdapter);
        rvPics.scrollToPosition(0);

        // An empty chapters list makes this get(0) throw IndexOutOfBoundsException before any
        // listener is set up.
        SeriesChapters chap = uResult.chapters.get(0);

        rvPics.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Both flags are set on MainActivity and Utility before SearchUrlMethod
                        // runs, so that method sees them during the lookup.
                        ma.blOmitSeries = true;
                        // Map the touched child to its adapter position
                        position = rvPics.indexOfChild(view) + ((LinearLayoutManager) rvPics.getLayoutManager()).findFirstVisibleItemPosition();
                        // For example, with item 4 first visible and the touched view at child
                        // index 1, position becomes 5 and chapters.get(5).content is used.
                        MainActivity.idContent = uResult.chapters.get(position).content;
                        Utility.BackChapters = true;
                        ma.SearchUrlMethod();
                    }
                })
        );

        TextView xClose = (TextView) view.findViewById(R.id.xClose);
        xClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove is committed asynchronously, so the dialog disappears after the
                // fragment manager runs the transaction.
                getFragmentManager().beginTransaction().remove(seriesFragment.this).commit();
            }
        });

        rvPics.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // First left/right press moves focus onto the first item
                if((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)  && blFirstNav)
                {
                    try
                    {
                        // If the list has no children yet, getChildAt(0) returns null and the
                        // exception is caught with blFirstNav still true, so the next press tries
                        // again.
                        rvPics.getChildAt(0).requestFocus();
                        blFirstNav = false;
                        return true;
                    }catch (Exception ee)
                    {
                        ee.printStackTrace();
                    }

                }
                // Returning false leaves every other key, and later arrow presses, to the
                // RecyclerView's normal focus handling.
                return false;
            }
        });
    }

    /**
     * Does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Binds one SeriesChapters per row using the column_movi_ser layout and keeps an optional set
     * of selected positions.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
        private List<SeriesChapters> horizontalList;
        private SparseBooleanArray selectedItems;

        /**
         * Deleting rather than storing false keeps the sparse array holding only selected
         * positions, so its size is the count getSelectedItemCount returns.
         */
        public void toggleSelection(int position) {
            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
            }
            else {
                selectedItems.put(position, true);
            }
            notifyItemChanged(position);
        }

        public void clearSelections() {
            selectedItems.clear();
            // A full refresh is used because any number of previously selected rows may need
            // redrawing.
            notifyDataSetChanged();
        }

        public int getSelectedItemCount() {
            return selectedItems.size();
        }
        public class MyViewHolder extends RecyclerView.ViewHolder{
            public ImageView ivView;
            public final View mView;
            public RelativeLayout rlHolder;
            public TextView tvSeasChap,tvTitle,tvTime,tvSinopsis;
            public LinearLayout llInfo;

            public MyViewHolder(View view) {
                super(view);
                mView = view;
                ivView = (ImageView) view.findViewById(R.id.ivView);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                tvTime = (TextView) view.findViewById(R.id.tvTime);
                tvSinopsis = (TextView) view.findViewById(R.id.tvSinopsis);

                rlHolder = (RelativeLayout) view.findViewById(R.id.rlHolder);
                // Makes the whole row clickable so touches reach it and RecyclerItemClickListener
                // can report it.
                view.setClickable(true);
            }
        }

        public HorizontalAdapter(List<SeriesChapters> horizontalList) {
            this.horizontalList = horizontalList;
        }

        @Override
        public HorizontalAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;

            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.column_movi_ser, parent, false);


            return new HorizontalAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final HorizontalAdapter.MyViewHolder holder, int position) {
            final SeriesChapters singleItem = horizontalList.get(position);
            if(position == horizontalList.size() - 1) {
                // Only the holder bound to the last position has the adapter set as its tag.
                holder.rlHolder.setTag(this);
            }
            holder.rlHolder.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean b)
                {
                }
            });

            String urlImage = singleItem.pic;

            // DiskCacheStrategy.ALL caches both the downloaded image and the resized bitmap, and
            // the placeholder drawable shows until the load finishes.
            Glide.with(getContext()).load(urlImage)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.ivView);

            // A null chapter_title or sinopsis would throw NullPointerException here or in the
            // length check below.
            holder.tvTitle.setText(singleItem.chapter_title.toUpperCase());
            holder.tvTime.setText(singleItem.duration);
            String txtSynopsis = singleItem.sinopsis;
            // A 200-character synopsis becomes its first 131 characters plus "...", 134 in all. A
            // text of exactly 132 characters is left unchanged.
            if(txtSynopsis.length() > 132)
            {
                txtSynopsis = txtSynopsis.substring(0, 131) + "...";
            }

            holder.tvSinopsis.setText(txtSynopsis);


            holder.rlHolder.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                    //When enter is pressed
                    if((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    {

                        ma.blOmitSeries = true;
                        // The position is worked out the same way as in the touch handler, from
                        // the child index plus the first visible item.
                        int position = rvPics.indexOfChild(v) + ((LinearLayoutManager) rvPics.getLayoutManager()).findFirstVisibleItemPosition();
                        MainActivity.idContent = uResult.chapters.get(position).content;

                        // Hides the progress bar before handing control to the activity's search.
                        pbar.setVisibility(View.GONE);
                        Utility.BackChapters = true;
                        ma.SearchUrlMethod();
                        return true;
                    }

                    return false;
                }
            });


        }

        @Override
        public int getItemCount()
        {
            return horizontalList.size();
        }

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs the profile request off the UI thread. The progress bar is shown before it and hidden
     * after it, and it returns null on any failure.
     */
    class SearchSeries extends AsyncTask<Void, Void, String> {

        private Exception exception;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {

            try
            {
                // user (encoded) and language go into the query string; the JSON body is posted
                // separately.
                URL url = new URL(Utility.UrlHttps + "user/getProfiles?user=" +
                        Uri.encode(sm.user) +
                        "&languaje=" + sm.language);

                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                Utility.setJellyBeanAuth(connection);
                // Output must be enabled before getOutputStream, and the POST method set before
                // the connection is opened by writing.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                Log.d("doInBackground(Request)", jmodel);


                try {

                    // The body is written and closed first. getInputStream then completes the
                    // request, and an error status throws here and is turned into a null result.
                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                    out.write(jmodel);
                    out.flush();
                    out.close();

                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder stringBuilder = new StringBuilder();
                    String line = "";
                    // readLine drops line breaks, so the response is joined into one line, which
                    // still parses as JSON.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    Log.d("doInBackground(Resp)", stringBuilder.toString());
                    return stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("ERROR", e.getMessage(), e);
                    return null;
                } finally {
                    // Runs on both the success and error returns, so the connection is always
                    // released.
                    connection.disconnect();
                }
            }
            catch (Exception ex) {
                Log.e("ERROR", ex.getMessage(), ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String responseString) {
            // Runs on the UI thread. A null response, from any failure in doInBackground, shows
            // the error_com toast and stops.
            pbar.setVisibility(View.GONE);
            if (responseString == null) {
                Toast.makeText(getActivity(), getString(R.string.error_com), Toast.LENGTH_LONG).show();
                return;
            }

            Log.i("INFO", responseString);
            Gson gson = new Gson();
            try
            {
                // profileResults is filled by Gson from the JSON field names. Malformed JSON
                // throws and is caught below.
                profResults = new Gson().fromJson(responseString, profileResults.class);

                // The rebuilt adapter still shows the series chapters, while the click handler
                // below indexes profResults.profiles by the same position.
                horizontalAdapter = new HorizontalAdapter(uResult.chapters);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                rvPics.setLayoutManager(linearLayoutManager);
                rvPics.setAdapter(horizontalAdapter);
                // A listener is added, not replaced, so the chapter listener from onViewCreated
                // stays attached and both run on each touch.
                rvPics.addOnItemTouchListener(
                        new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                            @Override public void onItemClick(View view, int position) {
                                // Uses the raw position passed by the listener, with no
                                // first-visible offset, as the index into profiles.
                                profile p = profResults.profiles.get(position);
                                SharedPreferences sp = getActivity().getSharedPreferences(Utility.SharePrefFile, Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sp.edit();
                                // Stores the profile's id, name, picture and language under fixed
                                // keys in the Utility.SharePrefFile preferences.
                                ed.putInt("profile_id", p.id);
                                ed.putString("profile_name", p.Nombre);
                                ed.putString("profile_pic", p.Foto);
                                ed.putInt("profile_language", p.Idioma);


                                // commit writes to disk synchronously on the UI thread and its
                                // boolean result is not checked.
                                ed.commit();
                            }
                        })
                );
            }
            catch(Exception ex)
            {
                // Parse or index errors are only logged, with no toast, and the previous adapter
                // has already been replaced if the failure came after it.
                Log.i("ERROR",ex.getMessage());
            }

        }
    }




}
