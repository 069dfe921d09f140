/*
 * Shows one workout's details: it sends the "ids" argument to a web service, then fills the title,
 * formatted description, image list and bookmark toggle from the JSON reply. onActivityCreated
 * gathers views and typefaces, escapes the id and calls loadingPopup, which starts a GetData task
 * behind a cancelable progress dialog. GetData parses the reply on a background thread into the
 * shared name, imageurl, description and id fields, and onPostExecute reads them on the UI thread.
 * A failed load offers Retry, Bookmarks or Exit. The escaped ids value is also the key for every
 * bookmark lookup through DatabaseHandler.
 */
package com.lannera.workoutsforwomen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment, its GetData task and the click listeners all share the fields below; the task
 * writes the string fields before onPostExecute reads them.
 */
public class DetailsSearchFragment extends Fragment {
    ListView list;
    String name, id;
    String imageurl,description;
    Lazyimg adapter;
    int i=0, j=0;
    /**
     * Image URLs split out of imageurl; they are the rows of the ListView adapter.
     */
    String[] mimageurl;
    String ids;
    private ProgressDialog dialog;
    /**
     * Static, so every instance shares the two loaded fonts; each onActivityCreated loads them
     * again and overwrites them.
     */
    private static Typeface typeFace = null;
    private static Typeface iowanTypeFace = null;
    DatabaseHandler db;
    TextView titleText, descriptionText;
    ImageView bookmarkIcon;
    TextView bookmarkText;
    LinearLayout linbookmark;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The view is inflated without being attached; its child views are looked up later, once
        // the activity has been created.
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Load an ad into the AdMob banner view.
        AdView adView = (AdView) getActivity().findViewById(R.id.adViewdetail);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        db = new DatabaseHandler(getActivity());

        bookmarkIcon=(ImageView)getActivity().findViewById(R.id.button2);
        bookmarkText=(TextView)getActivity().findViewById(R.id.textview4);

        linbookmark=(LinearLayout)getActivity().findViewById(R.id.linbookmark);

        // The escaped value goes into the request URL and is also the key passed to getrecipeCount
        // and Integer.parseInt in the bookmark code, so changing these replacements changes that
        // key too.
        ids=getArguments().getString("ids");
        ids=ids.replace(" ","%20");
        ids=ids.replace("-","%27");

        initTypeFace(getActivity());
        initIowanTypeFace(getActivity());

        // Must come after ids is set, because the URL is built from it.
        loadingPopup();

    }
    private void loadingPopup() {
        final GetData obj = new GetData();
        // The dialog is kept in a field so onPostExecute and the retry path can dismiss or replace
        // it.
        dialog = ProgressDialog.show(getActivity(), "", "Loading recipe details...", true);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling stops the task, so onPostExecute never runs for it, and pops this fragment
        // off the back stack, leaving the screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                obj.cancel(true);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
            }
        });
        String urls="http://workouts.example/workout/detailsdisplay.php?id="+ids;
        obj.execute(urls);
    }

    /**
     * doInBackground returns an empty string on success and null on any failure; onPostExecute
     * chooses its branch only by that null.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = null;

            String uri = params[0];
            BufferedReader reader = null;
            BufferedInputStream in = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(uri);

                urlConnection = (HttpURLConnection) url.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());

                // Read the input stream into a String
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                // Lines are joined without separators, which the JSON parser does not need.
                StringBuffer buf = new StringBuffer("");
                String line = null;
                while ((line = reader.readLine()) != null) {
                    buf.append(line);
                }
                reader.close();
                String jsonString = buf.toString();
                JSONObject jsonObject = new JSONObject(jsonString);
                // Any missing key, bad JSON or wrong type ends in the generic catch below and
                // yields null.
                JSONArray workoutdata = (JSONArray) jsonObject.get("data");
                // Cleared first so a retry starts fresh. Each entry's values are appended, so
                // entries {name:"A"} and {name:"B"} give name "AB".
                name = "";imageurl="";description="";id="";
                for (int j = 0; j < workoutdata.length(); j++) {
                    JSONObject sobj = (JSONObject) workoutdata.get(j);
                    name += (String) sobj.get("name");
                    imageurl += (String) sobj.get("imgurl");
                    description+=(String) sobj.get("description");
                    id+=(String) sobj.get("id");
                }
                result = "";
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                // Parse and cast errors return null like network errors, but no stack trace is
                // printed.
                return null;
            } finally {
                // Closing the reader a second time after the close above has no further effect;
                // this path matters when an exception skipped that close.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {


                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failing dismiss is only logged, so the result is still handled.
                dialog.dismiss();
            } catch (Exception exp) {
                Log.e(exp.getClass().getName(), exp.getMessage(), exp);
            }
            // A fragment detached while loading (the device was rotated) has no activity to show
            // the result in; the fragment recreated with the activity loads it again.
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                try {
                    dialog.dismiss();
                } catch (Exception exp) {
                    Log.e(exp.getClass().getName(), exp.getMessage(), exp);
                }

                // Not cancelable, so the user must pick one of the three buttons.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Connection error !")
                        .setCancelable(false)
                        .setNeutralButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface ddialog, int which) {
                                // An AsyncTask can be executed only once, so Retry builds a new
                                // GetData and repeats the setup from loadingPopup, replacing the
                                // dismissed dialog in the field.
                                final GetData obj = new GetData();
                                dialog = ProgressDialog.show(getActivity(), "", "Loading recipe details...", true);
                                dialog.setContentView(R.layout.custom_progress_dialog);
                                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        obj.cancel(true);
                                        FragmentManager fm = getActivity().getSupportFragmentManager();
                                        fm.popBackStack();
                                    }
                                });
                                String urls="http://workouts.example/workout/detailsdisplay.php?id="+ids;
                                obj.execute(urls);
                            }
                        })
                        .setNegativeButton("Bookmarks", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Fragment fragment = new FindPeopleFragment();
                                android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                // The loop runs popBackStack once per entry counted at the start,
                                // emptying the back stack before the replacement is shown.
                                for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                                    fragmentManager.popBackStack();
                                }
                                fragmentManager.beginTransaction()
                                        .replace(R.id.frame_container, fragment).commit();
                            }
                        })
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Finishing the activity leaves the screen and everything shown in
                                // it.
                                getActivity().finish();
                            }
                        })
                        .show();


            } else {
                ((MainActivity)getActivity()).getSupportActionBar().setTitle(name);
                // Image URLs arrive joined by "xstream": "u1xstreamu2" gives ["u1", "u2"], one
                // list row each.
                mimageurl = imageurl.split("xstream");
                titleText=(TextView)getActivity().findViewById(R.id.textview3);
                descriptionText=(TextView)getActivity().findViewById(R.id.textview2);
                titleText.setText(name);
                titleText.setTypeface(iowanTypeFace, Typeface.BOLD);
                titleText.setTextSize(26);
                // Each pass puts a blank line before a lettered step marker, and the lowercase
                // passes below also turn it uppercase: "Stand.(a)Lift" becomes
                // "Stand.\n\n(A)Lift". The backslashes make the replacement text a literal "(A)".
                description=description.replaceAll("\\(A\\)","\n\n\\(A\\)");
                description=description.replaceAll("\\(B\\)","\n\n\\(B\\)");
                description=description.replaceAll("\\(C\\)","\n\n\\(C\\)");
                description=description.replaceAll("\\(D\\)","\n\n\\(D\\)");
                description=description.replaceAll("\\(E\\)","\n\n\\(E\\)");
                description=description.replaceAll("\\(F\\)","\n\n\\(F\\)");
                description=description.replaceAll("\\(G\\)","\n\n\\(G\\)");
                description=description.replaceAll("\\(a\\)","\n\n\\(A\\)");
                description=description.replaceAll("\\(b\\)","\n\n\\(B\\)");
                description=description.replaceAll("\\(c\\)","\n\n\\(C\\)");
                description=description.replaceAll("\\(d\\)","\n\n\\(D\\)");
                description=description.replaceAll("\\(e\\)","\n\n\\(E\\)");
                description=description.replaceAll("\\(f\\)","\n\n\\(F\\)");
                description=description.replaceAll("\\(g\\)","\n\n\\(G\\)");

                // The lookbehind puts a break only before a number that starts a step: "Warm
                // up.1.Squat 2.Lunge" becomes "Warm up.\n\n1.Squat \n\n2.Lunge", while the "2."
                // inside "12." is left alone.
                description=description.replaceAll("(?<!\\d)1\\.","\n\n1\\.");
                description=description.replaceAll("(?<!\\d)2\\.","\n\n2\\.");
                description=description.replaceAll("(?<!\\d)3\\.","\n\n3\\.");
                description=description.replaceAll("(?<!\\d)4\\.","\n\n4\\.");
                description=description.replaceAll("(?<!\\d)5\\.","\n\n5\\.");
                description=description.replaceAll("(?<!\\d)6\\.","\n\n6\\.");
                description=description.replaceAll("(?<!\\d)7\\.","\n\n7\\.");
                description=description.replaceAll("(?<!\\d)8\\.","\n\n8\\.");
                description=description.replaceAll("(?<!\\d)9\\.","\n\n9\\.");
                // The 1 to 9 passes skip a digit that follows another digit, so this pass alone
                // breaks before "10." to "19.".
                description=description.replaceAll("(?<!\\d)1(\\d)\\.","\n\n1$1\\.");
                // "(n)" in the text becomes a plain paragraph break and is removed.
                description=description.replaceAll("\\(n\\)","\n\n");
                descriptionText.setText(description);
                // If a font failed to load, its field is still null, and setTypeface then falls
                // back to the default face in bold.
                descriptionText.setTypeface(typeFace, Typeface.BOLD);
                descriptionText.setTextColor(Color.parseColor("#000000"));
                descriptionText.setTextSize(17);
                // The list is the only view taken from the fragment's own view; onDestroy relies
                // on it being set whenever adapter is.
                list = (ListView) getView().findViewById(R.id.list);

                adapter = new Lazyimg(getActivity(),mimageurl);
                list.setAdapter(adapter);

                // The first state comes from the database: a count above zero means this workout
                // is already bookmarked.
                int count=db.getrecipeCount(ids);
                if(count>0)
                {
                    bookmarkIcon.setBackgroundResource(R.drawable.ic_bookmarkg);
                    bookmarkText.setTextColor(Color.parseColor("#00B365"));
                    bookmarkText.setText("Remove Bookmark");
                }
                else
                {
                    bookmarkIcon.setBackgroundResource(R.drawable.ic_bookmark);
                    bookmarkText.setTextColor(Color.parseColor("#000000"));
                    bookmarkText.setText("Add Bookmark");
                }
                linbookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is read again on each tap, so the toggle follows the database
                        // rather than the label on screen.
                        int count=db.getrecipeCount(ids);
                        if(count>0)
                        {
                            new SnackBar(getActivity(), "Workout removed from bookmarks!\n").show();
                            bookmarkIcon.setBackgroundResource(R.drawable.ic_bookmark);
                            bookmarkText.setTextColor(Color.parseColor("#000000"));
                            bookmarkText.setText("Add Bookmark");
                            // Only the id comes from this workout; the other Contact fields are
                            // fixed strings.
                            db.deleteContact(new Contact(Integer.parseInt(ids),"name","imageurl","directions"));
                        }
                        else
                        {
                            new SnackBar(getActivity(), "Workout bookmarked, now you can access it offline!").show();
                            bookmarkIcon.setBackgroundResource(R.drawable.ic_bookmarkg);
                            bookmarkText.setTextColor(Color.parseColor("#00B365"));
                            bookmarkText.setText("Remove Bookmark");
                            // Saves the loaded name, joined image URLs and the formatted
                            // description under the parsed id.
                            db.addContact(new Contact(Integer.parseInt(ids),name,imageurl,description));
                        }
                    }
                });
            }
        }
    }
    @Override
    public void onDestroy() {
        // list is assigned only alongside adapter, so this check also keeps list from being null
        // here.
        if (adapter != null) {
            list.setAdapter(null);
        }
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Workouts For Women");
        super.onDestroy();
    }
    /**
     * Loads the body font from assets; on failure the error is printed and the previous value
     * stays.
     */
    public static void initTypeFace(Context context) {
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(),
                    "Nexa_Light.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Loads the title font the same way; a failure leaves iowanTypeFace unchanged.
     */
    public static void initIowanTypeFace(Context context) {
        try {
            iowanTypeFace = Typeface.createFromAsset(context.getAssets(),
                    "iowan.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
