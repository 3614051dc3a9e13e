/*
 * Shows a title-less dialog that fetches the genre list for the signed-in profile and shows each
 * genre as a focusable text entry; choosing one starts MainActivity with that genre's id and name.
 * onViewCreated reads the user email, profile language and profile id from shared preferences into
 * a SearchModel, turns it into JSON and starts SearchProf. SearchProf posts that JSON over HTTPS
 * on a background thread. Back on the UI thread it parses the reply into generos and adds one
 * TextView per genre to the GenParent grid. Both adapter classes read that same shared generos
 * list instead of holding their own copy, so generos must be loaded before either of them is used.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.genero;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class generosFragment extends DialogFragment implements DialogInterface.OnDismissListener {
    Boolean blFirst = true;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RecyclerView rvPics;
    VerticalAdapter verticalAdapter;
    textAdapter tAdapter;
    ProgressBar pbar;
    /**
     * Genres parsed from the last server reply; null until SearchProf has finished, and read by
     * the grid entries and by both adapters.
     */
    List<genero> generos;
    /**
     * JSON form of sm, built once in onViewCreated and sent as the request body.
     */
    String jmodel;
    /**
     * Request model holding the user email, profile language and profile id taken from shared
     * preferences.
     */
    SearchModel sm;

    GridView gv;

    private String mParam1;
    private String mParam2;
    RelativeLayout rlProf;
    static int sPos = -1;
    private OnFragmentInteractionListener mListener;

    public generosFragment() {
    }

    /**
     * Stores the given string under the key "title"; nothing in this class reads that argument
     * back.
     */
    public static generosFragment newInstance(String pics) {

        generosFragment fragment = new generosFragment();
        Bundle args = new Bundle();

        args.putString("title",pics);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_generos, container);

        // A transparent window background lets the inflated layout supply the visible backdrop
        // instead of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature only works before any content is set, and onCreateDialog runs before
        // onCreateView inflates the layout, so the title bar is removed in time.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clearing these two flags lets the dialog window take focus and key events, so D-pad and
        // Enter keys reach the genre entries.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        pbar = (ProgressBar) view.findViewById(R.id.pbar);
        rvPics = (RecyclerView) view.findViewById(R.id.rvPic);
        rlProf = (RelativeLayout)view.findViewById(R.id.rlProf);
        gv = (GridView)view.findViewById(R.id.gvGen);


        sm = new SearchModel();

        // Defaults apply when nothing is stored: the email falls back to "no encontrado", and the
        // language and profile both fall back to 0.
        SharedPreferences prefs = this.getActivity().getSharedPreferences(Utility.SharePrefFile, Context.MODE_PRIVATE);

        String email1 = prefs.getString("email", "no encontrado");

        sm.user=email1;
        sm.language = prefs.getInt("profile_language", 0);
        sm.profile = prefs.getInt("profile_id", 0);
        // jmodel and sm must be filled before the task starts, because doInBackground reads both
        // of them from another thread.
        jmodel = new Gson().toJson(sm);

        // pbar is looked up above, and onPreExecute shows it on the UI thread before the request
        // runs, so this call must come after that lookup.
        new SearchProf().execute();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fetches the genre list in the background, then builds the grid of genre entries on the UI
     * thread.
     */
    class SearchProf extends AsyncTask<Void, Void, String> {
        private Exception exception;

        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the whole response body as one string, or null on any failure; onPostExecute
         * shows an error toast when it gets null.
         */
        protected String doInBackground(Void... urls) {

            try {
                // User (encoded) and language go in the query string, and the same values are also
                // sent in the JSON body; the parameter is spelled "languaje".
                HttpsURLConnection urlConnection = (HttpsURLConnection) (new URL(Utility.UrlHttps+"content/getGeneros?user=" + Uri.encode(sm.user) + "&languaje=" + sm.language)).openConnection();
                // Request properties can no longer change once the connection is open, so this
                // call and the header settings below must come before getOutputStream.
                Utility.setJellyBeanAuth(urlConnection);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                Log.d("doInBackground(Request)",jmodel);

                try {
                    OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                    osw.write(jmodel);
                    osw.flush();
                    osw.close();

                    InputStream in = urlConnection.getInputStream();
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder responseStrBuilder = new StringBuilder();

                    String inputStr;
                    // readLine drops line breaks, so a multi-line reply is joined into one line;
                    // JSON parsing does not need them.
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);

                    Log.d("doInBackground(Resp)",responseStrBuilder.toString());

                    return responseStrBuilder.toString();
                } catch (Exception e) {
                    Log.e("ERROR", e.getMessage(), e);
                    return null;
                } finally {
                    // Runs on success and on failure alike, after the return value is computed.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }

        }

        protected void onPostExecute(String responseStrBuilder) {
            // Hidden first, so the spinner goes away on every outcome, including the early returns
            // below.
            pbar.setVisibility(View.GONE);
            if (getActivity() == null) // the dialog was dismissed meanwhile
                return;

            // A null reply means the request failed in doInBackground, so an error toast is shown
            // and no grid entries are built.
            if (responseStrBuilder == null) {
                Toast.makeText(getActivity(), getString(R.string.error_com), Toast.LENGTH_LONG).show();
                return;

            }

            Log.i("INFO", responseStrBuilder);
            Gson gson = new Gson();

            try{
                Type listType = new TypeToken<ArrayList<genero>>() {}.getType();
                // A body of JSON null yields a null list, and generos.size() then throws into the catch
                // below, which only logs it.
                generos = gson.fromJson(responseStrBuilder,listType);
                List<View> box = new ArrayList<>();
                // New entries are appended to the GenParent grid from the fragment's own inflated
                // view, and nothing already in the grid is removed first.
                GridLayout grid =(GridLayout) getView().findViewById(R.id.GenParent);

                // one focusable text entry per genre
                for (int item=0;item<generos.size();item++){
                    // Held in a final local so each listener keeps this entry's genre instead of
                    // reading the loop index later.
                    final genero gg = generos.get(item);
                    TextView tv = new TextView(getContext());
                    tv.setTextColor(ContextCompat.getColor(getActivity(),R.color.textoBlanco));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    tv.setText(generos.get(item).Genero);
                    GridLayout.LayoutParams lparams = new GridLayout.LayoutParams();
                    lparams.setMargins(10,10,10,10);
                    tv.setLayoutParams(lparams);
                    tv.setFocusable(true);
                    tv.setFocusableInTouchMode(true);
                    // The selector drawable gives the entry a visible focused or pressed look
                    // while moving through the grid with a D-pad.
                    tv.setBackground(getResources().getDrawable(R.drawable.layout_selector));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // With CLEAR_TOP, any activities above an existing MainActivity in the
                            // task are closed when this intent is delivered.
                            Intent myIntent = new Intent(getActivity(), MainActivity.class);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // The spinner stays visible while MainActivity starts; nothing here
                            // hides it again.
                            pbar.setVisibility(View.VISIBLE);

                            // MainActivity receives the genre's id under "categoria" and its
                            // display name under "scategoria".
                            myIntent.putExtra("categoria", gg.id); //Optional parameters
                            myIntent.putExtra("scategoria", gg.Genero); //Optional parameters

                            startActivity(myIntent);
                        }
                    });

                    // A finger tap starts MainActivity once, on lifting, and takes the tap from
                    // the click listener.
                    tv.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Down and move events return false so the view still handles them,
                            // for example to show the pressed state.
                            if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                                return false;

                            Intent myIntent = new Intent(getActivity(), MainActivity.class);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            pbar.setVisibility(View.VISIBLE);

                            myIntent.putExtra("categoria", gg.id); //Optional parameters
                            myIntent.putExtra("scategoria", gg.Genero); //Optional parameters

                            startActivity(myIntent);

                            return true;
                        }
                    });
                    grid.addView(tv);

                }
                gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }
            catch (Exception ee) {
                Log.i("ERROR", ee.getMessage());
            }


        }


    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * GridView adapter over generos; generos must be loaded before it is attached, since getCount reads
     * generos.size().
     */
    public class textAdapter extends BaseAdapter {
        private Context mContext;

        public textAdapter(Context c) {
            mContext = c;
        }

        /**
         * Throws if generos is still null, since the size is read straight from the shared list.
         */
        public int getCount() {
            return generos.size();
        }

        /**
         * Always returns null and id 0; getView reads generos by position directly instead of
         * using these.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int pos, View convertView, ViewGroup parent) {
            TextView textView;

            if (convertView == null) {
                // if it's not recycled, create a new one
                textView = new TextView(mContext);
            } else {
                textView = (TextView) convertView;
            }
            textView.setTextColor(ContextCompat.getColor(getActivity(),R.color.textoBlanco));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            // Text, colour and listeners are set again on every call, because a recycled view
            // still holds the previous position's values.
            textView.setText(generos.get(pos).Genero);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.setBackground(getResources().getDrawable(R.drawable.layout_selector));
            // pos is final, so each listener reads the genre at the position the view had when it
            // was bound.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    genero gg = generos.get(pos);

                    Intent myIntent = new Intent(getActivity(), MainActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    pbar.setVisibility(View.VISIBLE);

                    myIntent.putExtra("categoria", gg.id); //Optional parameters
                    myIntent.putExtra("scategoria", gg.Genero); //Optional parameters

                    startActivity(myIntent);
                }
            });

            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    genero gg = generos.get(pos);

                    Intent myIntent = new Intent(getActivity(), MainActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    pbar.setVisibility(View.VISIBLE);

                    myIntent.putExtra("categoria", gg.id); //Optional parameters
                    myIntent.putExtra("scategoria", gg.Genero); //Optional parameters

                    startActivity(myIntent);

                    return false;
                }
            });

            textView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter and D-pad center both open the genre, so the entry works with a remote
                    // or keyboard as well as with touch.
                    if((keyCode == KeyEvent.KEYCODE_ENTER ||
                            keyCode == KeyEvent.KEYCODE_DPAD_CENTER)){

                        genero gg = generos.get(pos);

                        Intent myIntent = new Intent(getActivity(), MainActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        pbar.setVisibility(View.VISIBLE);

                        myIntent.putExtra("categoria", gg.id); //Optional parameters
                        myIntent.putExtra("scategoria", gg.Genero); //Optional parameters

                        startActivity(myIntent);

                        return true;
                    }



                    // Other keys are not consumed, so D-pad arrow keys keep moving focus between
                    // entries.
                    return false;
                }
            });

            return textView;
        }
    }

    /**
     * Adapter for the genre list; its key handler reads generos rather than horizontalList, so both
     * must hold the same order.
     */
    public class VerticalAdapter extends RecyclerView.Adapter<VerticalAdapter.MyViewHolder> {

        /**
         * Items bound to the rows; only their Genero text is shown.
         */
        private List<genero> horizontalList;
        private SparseBooleanArray selectedItems;

        /**
         * Flips the selected flag of one position; unselected positions are deleted instead of
         * being stored as false, so size() counts only selected items.
         */
        public void toggleSelection(int pos) {
            if (selectedItems.get(pos, false)) {
                selectedItems.delete(pos);
            }
            else {
                selectedItems.put(pos, true);
            }
            // Rebinds just that row, so its look can follow the new selection state.
            notifyItemChanged(pos);
        }

        public void clearSelections() {
            selectedItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Equals the number of selected positions, because toggleSelection and clearSelections
         * keep only true entries.
         */
        public int getSelectedItemCount() {
            return selectedItems.size();
        }

        public VerticalAdapter(List<genero> horizontalList) {
            this.horizontalList = horizontalList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.generos_result, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final genero map = horizontalList.get(position);
            if (position == horizontalList.size()-1) {
                holder.rlHolder.setTag(this); // the last item carries the adapter as its tag
            }

            // The title is set on every bind, because a recycled holder still shows the text of
            // its previous row.
            holder.tvTitle.setText(map.Genero);
            holder.tvTitle.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if((keyCode == KeyEvent.KEYCODE_ENTER ||
                            keyCode == KeyEvent.KEYCODE_DPAD_CENTER)){
                        genero gg = generos.get(position);

                        Intent myIntent = new Intent(getActivity(), MainActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        pbar.setVisibility(View.VISIBLE);

                        myIntent.putExtra("categoria", gg.id); //Optional parameters
                        myIntent.putExtra("scategoria", gg.Genero); //Optional parameters

                        startActivity(myIntent);

                        return true;
                    }



                    // Keys other than Enter and D-pad center pass through, so focus can still move
                    // between rows.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvTitle;
            public RelativeLayout rlHolder;
            public final View mView;
            public ImageView ivView;

            public MyViewHolder(View view) {
                super(view);
                mView = view;

                ivView = (ImageView) view.findViewById(R.id.ivView);



                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                tvTitle = (TextView)view.findViewById(R.id.tvTitle);
                rlHolder = (RelativeLayout) view.findViewById(R.id.rlHolder);
                // Makes the whole row view clickable, not just its child views.
                view.setClickable(true);
            }
        }
    }

}
