/*
 * Shows a title-less dialog with a horizontal strip of profile pictures loaded from URLs. Choosing
 * a picture, by tap or by Enter or D-pad center, passes its URL to the hosting MyProfiles activity
 * through UpdatePic and closes the dialog. newInstance stores the URL list as JSON in the
 * arguments, and onViewCreated parses it back into the static pics list and attaches
 * HorizontalAdapter over it with a horizontal layout manager. The tap handler and the key handler
 * both read pics by adapter position, so pics and the adapter list must stay in the same order.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.RecyclerItemClickListener;
import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.profileResults;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class profileImageFragment extends DialogFragment implements DialogInterface.OnDismissListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RecyclerView rvPics;
    HorizontalAdapter horizontalAdapter;
    /** The pictures of this dialog, read back from its arguments when its view is made. */
    static List<String> pics;
    profileResults profResults;
    String jmodel;
    SearchModel sm;

    private String mParam1;
    private String mParam2;
    Button btProf;
    private OnFragmentInteractionListener mListener;

    public profileImageFragment() {
    }

    /**
     * Serialises the URL list with Gson, so the list must contain only strings that Gson can
     * write.
     */
    public static profileImageFragment newInstance(List<String> pics) {

        profileImageFragment fragment = new profileImageFragment();
        Bundle args = new Bundle();
        // The JSON copy kept in the arguments is read back in onViewCreated, so a restored dialog has it too.
        String myJson = new Gson().toJson(pics);
        args.putString("pics",myJson);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog exists by this point, so its window attributes can take the DialogAnimation
        // style for showing and hiding.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With ADJUST_RESIZE, the dialog window is resized to fit when the soft keyboard appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.fragment_profile_img, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removing the title must happen before content is set, which onCreateView does later.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        rvPics = (RecyclerView) view.findViewById(R.id.rvPic);


        sm = new SearchModel();

        SharedPreferences prefs = this.getActivity().getSharedPreferences(Utility.SharePrefFile, Context.MODE_PRIVATE);

        String email1 = prefs.getString("email", "no encontrado");

        sm.user=email1;
        sm.language = prefs.getInt("profile_language", 0);
        sm.profile = prefs.getInt("profile_id", 0);
        jmodel = new Gson().toJson(sm);

        // Parses the JSON stored by newInstance into the static pics field that the tap and key
        // handlers later index.
        pics = new Gson().fromJson(getArguments().getString("pics"), new TypeToken<List<String>>() {}.getType());
        horizontalAdapter = new HorizontalAdapter(pics);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        rvPics.setLayoutManager(horizontalLayoutManager);

        rvPics.setAdapter(horizontalAdapter);

        // The position reported for a tap is used directly as an index into pics.
        rvPics.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                final String image = pics.get(position);

                // The hosting activity must be a MyProfiles, or this cast throws
                // ClassCastException.
                MyProfiles myProfiles = (MyProfiles)getActivity();
                myProfiles.UpdatePic(image);

                // Dismissed only after UpdatePic returns, so the chosen URL has already been
                // passed to the activity.
                dismiss();
            }
        }));

    }



    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        private List<String> horizontalList;
        private SparseBooleanArray selectedItems;

        /**
         * Flips one position's selected flag, deleting it when it is cleared, then rebinds that
         * row.
         */
        public void toggleSelection(int pos) {
            if (selectedItems.get(pos, false)) {
                selectedItems.delete(pos);
            }
            else {
                selectedItems.put(pos, true);
            }
            notifyItemChanged(pos);
        }

        public void clearSelections() {
            selectedItems.clear();
            notifyDataSetChanged();
        }

        public int getSelectedItemCount() {
            return selectedItems.size();
        }

        public HorizontalAdapter(List<String> horizontalList) {
            this.horizontalList = horizontalList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_result, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final String imageUrl = horizontalList.get(position);
            if (position == horizontalList.size()-1) {
                holder.rlHolder.setTag(this); // the last item carries the adapter as its tag
            }
            // The listener is attached to the row container, so it fires when a D-pad user has
            // focus on that row.
            holder.rlHolder.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacts to key down only, so one press calls UpdatePic and dismiss once.
                    if((keyCode == KeyEvent.KEYCODE_ENTER ||
                            keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN){
                        final String image = pics.get(position);

                        MyProfiles myProfiles = (MyProfiles)getActivity();
                        myProfiles.UpdatePic(image);

                        dismiss();
                        return true;
                    }



                    return false;
                }
            });

            // A signature built from the current time gives every bind its own cache key, so the
            // image is loaded again rather than taken from an earlier bind. SOURCE keeps the
            // downloaded original on disk, and the placeholder shows until loading finishes.
            Glide.with(getContext()).load(imageUrl)
                    .asBitmap()
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis()))) //by appending a timestamp
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.ivView);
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

                // Each picture is sized to a sixth of the screen width and a quarter of its
                // height; for example, a 1080×1920 screen gives 180×480 pixels.
                ivView.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels / 6,
                        metrics.heightPixels /4));
                rlHolder = (RelativeLayout) view.findViewById(R.id.rlHolder);
                view.setClickable(true);
            }
        }
    }

}
