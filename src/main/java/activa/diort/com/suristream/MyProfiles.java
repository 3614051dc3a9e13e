/*
 * Loads the signed-in user's profiles, languages and avatars from the server, shows the profiles
 * in a horizontal row, lets the user edit one profile's name, language, kids flag and picture, and
 * posts the whole set back. SearchProf runs once from onCreate, fills profResults and the adapter,
 * and selects the first profile. UI handlers then change profile_selected and copy the change into
 * profResults.profiles through UpdateProfileCache, which also sets blChanges. UpdateProf
 * serializes profResults as the request body. On an OK status it may update the stored active
 * profile in shared preferences and returns to MainActivity.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.RecyclerItemClickListener;
import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.SpinnerObject;
import activa.diort.com.suristream.Models.profile;
import activa.diort.com.suristream.Models.profileResults;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Screen for viewing and editing the user's profiles. Edits are made in memory on the loaded
 * profileResults (profResults), and UpdateProf later sends the whole profResults back to the server. Most handlers
 * use profResults and profile_selected, so they assume SearchProf has already finished and succeeded.
 */
public class MyProfiles extends AppCompatActivity {
    /**
     * The profile being edited: the first profile after loading, then whichever row is tapped. It
     * is taken from profResults.profiles, so field writes on it land in the list that UpdateProf
     * sends.
     */
    profile profile_selected;
    HorizontalAdapter horizontalAdapter;
    ProgressBar pbar;
    RelativeLayout rlProf,rlEdit;
    RecyclerView rvPics;
    /**
     * Parsed server response with profiles, languages and avatars; null until SearchProf succeeds.
     * Its profiles list is the same list object that the adapter displays.
     */
    profileResults profResults;
    /**
     * JSON of sm, built once in onCreate and used as the SearchProf request body.
     */
    String jmodel;
    SearchModel sm;
    EditText etNombre;
    Spinner spLang;
    CheckBox ckKid;
    Button btPic,btAgregar,btSave,btCancel,btEliminar;
    ImageView ivPic,ivBack;
    /**
     * Set when the deleted profile is the one stored as active in preferences (sm.profile);
     * UpdateProf then makes the first remaining profile the active one.
     */
    Boolean blRemover=false;
    /**
     * blFirstNav lets the first left or right D-pad press move focus into the profile row, once;
     * blChanges records unsaved edits so that Back asks whether to save.
     */
    boolean blFirst=true,blFirstNav=true,blChanges=false,blAddingNew=false;
    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs for every change, including setText calls made by code. The placeholder naming
            // in the adapter removes this watcher around its setText so that assignment skips
            // UpdateProfileCache.
            profile_selected.Nombre=etNombre.getText().toString();
            UpdateProfileCache(profile_selected);
        }
    };

    DialogInterface.OnClickListener dialogClickListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts; the negative button matches no case and does nothing.
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    if(profResults.profiles.size()>1){
                        // Finds the selected profile by id rather than by position. The size check
                        // above counts every entry, the unsaved placeholder included.
                        for(int i=0;i<profResults.profiles.size();i++){
                            if( profResults.profiles.get(i).id==profile_selected.id) {
                                // If the deleted profile is the active one saved in preferences,
                                // blRemover tells UpdateProf to switch the active profile after a
                                // successful save.
                                if(profile_selected.id==sm.profile)
                                    blRemover=true;
                                profResults.profiles.remove(i);
                                // The deletion only exists locally until this save finishes. If
                                // the request fails, the removed entry stays out of profResults but the
                                // server keeps it.
                                new UpdateProf().execute();
                                // Stops after the first match; continuing the loop would skip the
                                // element that shifted into index i.
                                break;
                            }
                        }

                    }else
                        Toast.makeText(MyProfiles.this,getString(R.string.alert_one_perfil),Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Answer to the unsaved-changes prompt raised by Back. No discards the edits and goes to
     * MainActivity with CLEAR_TOP. Yes saves, and UpdateProf does the navigation on success.
     */
    DialogInterface.OnClickListener SaveChangesDialog=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_NEGATIVE:
                    Intent i=new Intent(MyProfiles.this,MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    // Saving does not leave by itself. UpdateProf navigates only on an OK status;
                    // otherwise the user stays here with the edits still in memory.
                    new UpdateProf().execute();                    
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after the
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_profiles);
        ivBack=(ImageView)findViewById(R.id.ivBack);
        SharedPreferences prefs=getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
        // Optional background image URL from preferences. An empty value skips loading and leaves
        // the layout's own background.
        String picURL=prefs.getString("back_login","");
        rlEdit=(RelativeLayout)findViewById(R.id.rlEdit);
        if(!picURL.equals("")){
            try {
                Glide.with(this)//context
                        .load(picURL)//Uri
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder)
                        .into(ivBack);//destination image
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        btSave=(Button)findViewById(R.id.btSave);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sends the whole profResults, including any placeholder profile that was selected and given
               // a default name and avatar.
               new UpdateProf().execute();
            }
        });

        btCancel=(Button)findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves for MainActivity without saving or prompting, unlike Back, which checks
                // blChanges first.
                Intent i=new Intent(MyProfiles.this,MainActivity.class) ;
                startActivity(i);
            }
        });

        btEliminar=(Button)findViewById(R.id.btEliminar);
        btEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete dialog only appears when there are at least two real profiles (id>0),
                // whether or not the add placeholder is still in the list, so at least one real
                // profile is kept after a deletion.
                int real=0;
                for(profile p:profResults.profiles)
                    if(p.id>0) real++;
                if(real>1){
                    AlertDialog.Builder alert=new AlertDialog.Builder(MyProfiles.this);
                    // The message names the selected profile. Both buttons share
                    // dialogClickListener, which acts only on the positive one.
                    alert.setMessage(getString(R.string.alert_eliminar_perfil)+" "+profile_selected.Nombre+"?").setPositiveButton(getString(R.string.si),dialogClickListener)
                            .setNegativeButton(getString(R.string.no),dialogClickListener).show();
                }else{
                    Toast.makeText(MyProfiles.this,R.string.must_exist_1,Toast.LENGTH_LONG).show();
                }
            }
        });

        ckKid=(CheckBox)findViewById(R.id.ckKid);
        ckKid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both branches write the flag and refresh the cache, so the list entry and
                // blChanges follow the box. setChecked calls from upDetails and the row tap also
                // fire this when the state actually changes.
                if(isChecked) {
                    profile_selected.kids = true;
                    UpdateProfileCache(profile_selected);
                }else{
                    profile_selected.kids = false;
                    UpdateProfileCache(profile_selected);
                }
            }
        });
        etNombre=(EditText)findViewById(R.id.etName);
        etNombre.addTextChangedListener(textWatcher);

        spLang=(Spinner)findViewById(R.id.spLang);
        spLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the selected profile object is updated here, not the cache entry. Since
                // profile_selected is normally the same instance held in profResults.profiles, the change
                // still goes out with the save.
                profile_selected.Idioma=((SpinnerObject) spLang.getSelectedItem()).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ivPic=(ImageView)findViewById(R.id.ivPic);
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm =
                        getSupportFragmentManager();
                // The picker gets the avatar list from the server response. If SearchProf has not
                // finished, profResults is null and this throws.
                profileImageFragment postAdd=profileImageFragment.newInstance(profResults.avatars);
                postAdd.show(fm, "prof_fragment");

            }
        });

        pbar=(ProgressBar)findViewById(R.id.pbar);
        rvPics=(RecyclerView)findViewById(R.id.rvPic);
        rvPics.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                profile p=profResults.profiles.get(position);

            }
        }));
        rlProf=(RelativeLayout)findViewById(R.id.rlProf);
        // sm carries the user email, language and active profile id from preferences; missing
        // values fall back to a literal string and 0. Its JSON is taken once here, so later
        // changes to sm never reach the request body.
        sm=new SearchModel();
        String email=prefs.getString("email","no encontrado");
        sm.user=email;
        sm.language=prefs.getInt("profile_language",0);
        sm.profile=prefs.getInt("profile_id",0);
        Gson gson=new Gson();
        jmodel=gson.toJson(sm);

        // Starts loading; nearly everything else on this screen depends on its result.
        new SearchProf().execute();
    }

    /**
     * Copies the editable fields from p onto the list entry with the same id, then redraws the row
     * and flags unsaved changes. When p is already that entry, the copies change nothing, but the
     * notify and the flag still apply. With no matching id, nothing happens and blChanges keeps
     * its value. Only the first match is updated, so if several entries share an id (for example
     * 0), the later ones are untouched.
     */
    public void UpdateProfileCache(profile p){
        for (int i=0;i<profResults.profiles.size();i++){
            if(profResults.profiles.get(i).id==p.id){
                profResults.profiles.get(i).Foto=p.Foto;
                profResults.profiles.get(i).Nombre=p.Nombre;
                profResults.profiles.get(i).Idioma=p.Idioma;
                profResults.profiles.get(i).kids=p.kids;
                profResults.profiles.get(i).parental_age=p.parental_age;
                horizontalAdapter.notifyDataSetChanged();
                blChanges=true;
                break;
            }
        }
    }

    /**
     * Sets the selected profile's picture to newUrl, shows it in the editor image and copies it
     * into the cache. A Glide failure is swallowed, so the data update still happens.
     */
    public void UpdatePic(String newUrl){
        profile_selected.Foto=newUrl;
        try {
            Glide.with(this)//context
                    .load(profile_selected.Foto)//Uri
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder)
                    .into(ivPic);//destination image
        } catch (Exception ex) {
        }
        UpdateProfileCache(profile_selected);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with unsaved changes is consumed and turned into the save prompt; without changes
        // it goes on to normal Back handling.
        if(keyCode==KeyEvent.KEYCODE_BACK && blChanges) {
            new AlertDialog.Builder(this).setMessage(R.string.save_changes).setPositiveButton(R.string.si,SaveChangesDialog).setNegativeButton(R.string.no,SaveChangesDialog).show();
            return true;
        }
        // The first horizontal D-pad press focuses the first visible profile card. If no child
        // exists yet, getChildAt returns null and requestFocus throws. The exception is logged,
        // blFirstNav stays true and the key goes to the default handler.
        if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT || keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
            if (blFirstNav) {
                try {
                    View v = rvPics.getChildAt(0);
                    v.requestFocus();
                    blFirstNav = false;
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills the editor from profile_selected and rebuilds the language spinner from
     * profResults.languages, selecting the entry whose id matches Idioma. With no match, index
     * stays 0 and the first language is selected, and the spinner's selection listener then copies
     * that id into Idioma.
     */
    public void upDetails(){
        etNombre.setText(profile_selected.Nombre);
        ckKid.setChecked(profile_selected.kids);
        List<SpinnerObject> objects=new ArrayList<SpinnerObject>();
        int index=0;
        for(int i=0;i<profResults.languages.size();i++){
            objects.add(i,new SpinnerObject(profResults.languages.get(i).id,profResults.languages.get(i).language));
            if(profResults.languages.get(i).id==profile_selected.Idioma)
                index=i;
        }
        ArrayAdapter<SpinnerObject> spinnerArrayAdapter = new ArrayAdapter<SpinnerObject>(this, R.layout.spinner_item, objects);
        spLang.setAdapter(spinnerArrayAdapter);
        spLang.setSelection(index);
    }


    /**
     * Fetches the profiles by POSTing jmodel and returns the raw response body, or null on any
     * failure.
     */
    class SearchProf extends AsyncTask<Void,Void,String> {
        private  Exception exception;

        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(Void... urls) {

            URL url=null;
            try {
                // The user is URL encoded. "languaje" is the parameter name as the server receives
                // it.
                url = new URL(Utility.UrlHttps  +"user/getProfiles?user="+Uri.encode(sm.user)+"&languaje="+sm.language);

                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

                Utility.setJellyBeanAuth(con);
                // setDoOutput must be set before getOutputStream so the POST can carry a body.
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                Log.d("doInBackground(Request)",jmodel);
                try {
                    // Writing the body and then calling getInputStream sends the request. An HTTP
                    // error status (400 or above) makes getInputStream throw; the inner catch
                    // handles it and returns null.
                    OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());


                    osw.write(jmodel);
                    osw.flush();
                    osw.close();
                    InputStream responseBody = con.getInputStream();
                    BufferedReader bf=new BufferedReader(new InputStreamReader(responseBody));
                    String line=null;
                    StringBuilder sb=new StringBuilder();
                    // readLine drops the line breaks, so the body is joined into one string before
                    // parsing.
                    while((line=bf.readLine())!=null){
                        sb.append(line);
                    }
                    Log.d("doInBackground(Resp)",sb.toString());
                    return sb.toString();

                } catch (Exception ex) {
                    Log.e("ERROR", ex.getMessage(),ex);
                    return null;
                }
                finally {
                    // Runs on both the success and the failure path, after the body has been fully
                    // read.
                    con.disconnect();
                }
            } catch (Exception ex) {

                // Covers failures before the connection is used, such as a malformed URL or an
                // openConnection error.
                Log.e("ERROR", ex.getMessage(),ex);
                return null;
            }


        }

        /**
         * A null response only shows an error. In that case profResults stays null, and later taps on
         * buttons or the image will throw.
         */
        protected void onPostExecute(String response) {
            pbar.setVisibility(View.GONE);
            if(response == null) {
                Toast.makeText(MyProfiles.this,getString(R.string.error_com),Toast.LENGTH_LONG).show();

            }else {
                Log.i("INFO", response);
                Gson gson = new Gson();
                try {
                    profResults = gson.fromJson(response, profileResults.class);
                    // The adapter wraps profResults.profiles itself, not a copy.
                    horizontalAdapter = new HorizontalAdapter(profResults.profiles);
                    LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(MyProfiles.this,
                            LinearLayoutManager.HORIZONTAL, false);
                    rvPics.setLayoutManager(horizontalLayoutManager);
                    rvPics.setAdapter(horizontalAdapter);
                    // The first profile becomes the selection. An empty profile list throws here,
                    // and the catch below logs it and tells the user.
                    profile_selected=profResults.profiles.get(0);
                    // Called only after profile_selected is set, because it reads that profile and
                    // profResults.languages.
                    upDetails();
                    List<SpinnerObject> objects=new ArrayList<SpinnerObject>();
                    int index=0;


                    for(int i=0;i<profResults.avatars.size();i++){
                        String key=profResults.avatars.get(i);
                        objects.add(i,new SpinnerObject(i,key));
                        if(profResults.avatars.get(i).equals(profile_selected.Foto))
                            index=i;
                    }


                } catch (Exception ex) {
                    Log.i("ERROR", ex.getMessage());
                    Toast.makeText(MyProfiles.this,getString(R.string.error_com),Toast.LENGTH_LONG).show();

                }

            }



        }
    }


    /**
     * Horizontal row of profiles. It shares its list with profResults.profiles, so removals in the activity
     * are reflected here after a notify.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
        private List<profile> horizontalList;
        private SparseBooleanArray selectedItems;
        public profile getItem(int position){
            return horizontalList.get(position);
        }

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





        public HorizontalAdapter(List<profile> horizontalList) {
            this.horizontalList = horizontalList;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_result, parent, false);
            return new HorizontalAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final HorizontalAdapter.MyViewHolder holder, final int position) {
            final profile p= horizontalList.get(position);
            if(position==horizontalList.size()-1){
                holder.rlHolder.setTag(this);
            }
            // The position is looked up at click time with getChildAdapterPosition, not taken from
            // the bound position, so it stays right after rows are removed.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profile_selected=horizontalAdapter.getItem(rvPics.getChildAdapterPosition(view));
                    String fotourl="";
                    String cadena="";
                    // Existing profiles show their stored name. A placeholder (New) gets a default
                    // name built from the list size: with three entries it becomes the profile
                    // string followed by 3.
                    if(!profile_selected.New){
                        etNombre.setText(profile_selected.Nombre);
                    }else{
                        int index=horizontalList.size();
                        cadena=index+"";
                        String sname=getString(R.string.profile)+cadena;
                        etNombre.removeTextChangedListener(textWatcher);
                        etNombre.setText(sname);
                        profile_selected.Nombre=sname;
                        etNombre.addTextChangedListener(textWatcher);
                    }

                    // The box follows the selected profile's kids flag.
                    ckKid.setChecked(profile_selected.kids);
                    // Finds the position of the profile's language in profResults.languages for
                    // the spinner; with no match, the first entry is used.
                    int index=0;
                    for (int i=0;i<profResults.languages.size();i++){
                        if(profResults.languages.get(i).id==profile_selected.Idioma){
                            index=i;
                            break;
                        }
                    }

                    // An existing profile was chosen: drop the unsaved placeholder profile (id 0), if any
                    if(profile_selected.id>0){
                        // Only the first entry with id 0 is removed. This happens after
                        // profile_selected has been chosen, so the selection itself does not
                        // change.
                        int removeIndex=-1;
                        for (int i=0;i<profResults.profiles.size();i++){
                            if((profResults.profiles.get(i).id==0)){
                                removeIndex=i;
                                break;
                            }
                        }
                        if(removeIndex>-1)
                            profResults.profiles.remove(removeIndex);

                    }


                    spLang.setSelection(index);
                     try {
                         // A placeholder gets the first avatar as its picture. UpdateProfileCache
                         // then flags changes, so Back asks to save even with no further edits.
                         // With an empty avatar list, get(0) throws and the empty catch leaves the
                         // picture unset.
                         if(!profile_selected.New) {

                             fotourl = profile_selected.Foto;
                         }else{
                             profile_selected.Foto = profResults.avatars.get(0);
                             UpdateProfileCache(profile_selected);
                             fotourl=profResults.avatars.get(0);
                         }
                         // The time-based signature gives each load a new cache key, so Glide does
                         // not reuse a cached result for the editor image.
                         Glide.with(MyProfiles.this)//context
                                 .load(fotourl)
                                 .asBitmap().signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                 .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                 .into(ivPic);//destination image


                     }catch (Exception ex){

                     }
                    // Choosing a row switches the screen from the profile row to the edit panel.
                    rvPics.setVisibility(View.GONE);
                    rlEdit.setVisibility(View.VISIBLE);
                }
            });
            String cad=p.Foto;
            // Ordinary pictures load with normal caching. A URL containing add-icon, in any letter
            // case, gets a per-call signature so that image is not served from Glide's cache.
            // p.Foto must be non-null, or toLowerCase throws.
            if(!cad.toLowerCase().contains("add-icon"))
            Glide.with(MyProfiles.this)//context
                    .load(cad)//Uri
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.ivView);//destination image
            else
                Glide.with(MyProfiles.this)//context
                        .load(cad).signature(new StringSignature(String.valueOf(System.currentTimeMillis())))//Uri
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.placeholder)
                        .into(holder.ivView);//destination image
            holder.tvTitle.setText(p.Nombre);

        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }

    /**
     * Holds one card's picture, title and outer layout, and makes the whole card clickable for the
     * adapter's listener.
     */
    public   class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivView;
            public final View mView;
            public RelativeLayout rlHolder;
            public TextView tvTitle;

            public MyViewHolder(View view) {
                super(view);
                mView=view;
                ivView=(ImageView) view.findViewById(R.id.ivView);
                DisplayMetrics displayMetrics=new DisplayMetrics();
                MyProfiles.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                tvTitle=(TextView)view.findViewById(R.id.tvTitle);
                rlHolder=(RelativeLayout)view.findViewById(R.id.rlHolder);
                mView.setClickable(true);
            }
        }
    }

    /**
     * Sends the whole profResults back to the server and then returns to MainActivity. Only a JSON status
     * of "OK" counts as success.
     */
    class UpdateProf extends AsyncTask<Void,Void,String> {
        private  Exception exception;

        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(Void... urls) {

            URL url=null;
            try {
                url = new URL(Utility.UrlHttps  +"user/UpdateProfiles?user="+Uri.encode(sm.user)+"&languaje="+sm.language);

                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

                Utility.setJellyBeanAuth(con);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                Gson gson=new Gson();
                // The body is the whole profResults as it stands when doInBackground runs,
                // serialized on the background thread.
                String jresults=gson.toJson(profResults);
                Log.d("doInBackground(Request)",jresults);
                try {
                    OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());


                    osw.write(jresults);
                    osw.flush();
                    osw.close();
                    InputStream responseBody = con.getInputStream();
                    BufferedReader bf=new BufferedReader(new InputStreamReader(responseBody));
                    String line=null;
                    StringBuilder sb=new StringBuilder();
                    while((line=bf.readLine())!=null){
                        sb.append(line);
                    }
                    Log.d("doInBackground(Resp)",sb.toString());
                    return sb.toString();

                } catch (Exception ex) {
                    Log.e("ERROR", ex.getMessage(),ex);
                    return null;
                }
                finally {
                    con.disconnect();
                }
            } catch (Exception ex) {

                Log.e("ERROR", ex.getMessage(),ex);
                return null;
            }


        }

        protected void onPostExecute(String response) {
            pbar.setVisibility(View.GONE);
            if(response == null) {
                Toast.makeText(MyProfiles.this,getString(R.string.error_com),Toast.LENGTH_LONG).show();

            }else {
                Log.i("INFO", response);
                Gson gson = new Gson();
                try {
                    // The response must be a JSON object with a status field. A non-JSON body or a
                    // missing field throws and is reported like a network error.
                    JSONObject joResults=new JSONObject(response);
                    String status=joResults.getString("status");
                    if(status.equals("OK")){
                        // After the active profile was deleted, the first remaining profile is
                        // stored as the active one. commit writes synchronously, before the
                        // navigation below.
                        if(blRemover){
                            blRemover=false;
                            profile p=profResults.profiles.get(0);
                            SharedPreferences.Editor editor=getSharedPreferences(Utility.SharePrefFile,MODE_PRIVATE).edit();
                            editor.putInt("profile_id",p.id);
                            editor.putString("profile_name",p.Nombre);
                            editor.putString("profile_pic",p.Foto);
                            editor.putInt("profile_language",p.Idioma);
                            editor.commit();
                        }
                        // Cleared before leaving, so Back does not prompt if this screen is shown
                        // again.
                        blChanges=false;
                        Toast.makeText(MyProfiles.this,getString(R.string.datos_guardados),Toast.LENGTH_LONG).show();

                        Intent i=new Intent(MyProfiles.this,MainActivity.class);
                        // If MainActivity is already in the task, CLEAR_TOP removes the activities
                        // above it, this screen included.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }else
                        Toast.makeText(MyProfiles.this,getString(R.string.error_com),Toast.LENGTH_LONG).show();


                } catch (Exception ex) {
                    Log.i("ERROR", ex.getMessage());
                    Toast.makeText(MyProfiles.this,getString(R.string.error_com),Toast.LENGTH_LONG).show();

                }

            }



        }
    }
}
