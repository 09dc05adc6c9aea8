package com.telvazo.customer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.telvazo.customer.R;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.adapters.PlaceAdapter;
import com.telvazo.customer.beans.Place;
import com.telvazo.customer.helper.ProgressHUD;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.MapAndPlaceUtils;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint is silenced because the class also has a constructor with arguments. When the system
 * recreates the fragment it uses the no-argument constructor, so typeOfAddressToProceed falls back
 * to 0 and title to null.
 */
@SuppressLint("ValidFragment")
public class LocationSearchDialogFragment extends DialogFragment {
    private static final String TAG = LocationSearchDialogListener.class
            .getSimpleName();
    TextView tvCancel;

    EditText etAddressSearch;
    /**
     * This is the list behind placeAdapter, so each change to it must be followed by refrehAdapter
     * before the rows update. It is cleared and refilled on each edit and on each autocomplete
     * result, and onItemClick indexes into it by row position.
     */
    ArrayList<Place> autoCompleteSearchResults;
    PlaceAdapter placeAdapter;
    /**
     * When false, the text watcher returns at once for every edit, so typing neither clears the
     * list nor starts a request.
     */
    public boolean isLocationSearching = true;
    /**
     * True from a task's onPreExecute until its onPostExecute. Edits made in between clear the
     * list but start no new request, and the pending result is filtered against the text that
     * started it.
     */
    boolean refreshingAutoComplete;
    /**
     * May stay null; every call through it is guarded, so the dialog still works without a
     * listener, only without reporting back.
     */
    LocationSearchDialogListener locationSearchDialogListener;
    /**
     * A single overlay shared by both coordinate lookups, created lazily by showProgressDialog and
     * closed by hideProgressDialog.
     */
    ProgressHUD pDialog;
    // Set while the search text is changed programmatically, so the text watcher skips that change.
    boolean isLocationShowing;
    /**
     * When its formatted address is not blank, initDialog uses it to prefill the search box.
     */
    Place currentPlace;
    ArrayList<Place> workPlaceList, homePlaceList, otherPlaceList;
    /**
     * A value of 1 gives PlaceAdapter the type "pickup" and 2 gives "drop". Any other value,
     * including the 0 left by the no-argument constructor, passes an empty type.
     */
    public int typeOfAddressToProceed;
    String title;

    /**
     * Both constructors create the result list up front, because setup and the watcher add to it
     * without checking for null.
     */
    public LocationSearchDialogFragment(int typeOfAddressToProceed, String title) {
        autoCompleteSearchResults = new ArrayList<Place>();
        this.typeOfAddressToProceed = typeOfAddressToProceed;
        this.title = title;

    }

    public LocationSearchDialogFragment() {
        autoCompleteSearchResults = new ArrayList<Place>();

    }

    public void setListener(LocationSearchDialogListener locationSearchDialogListener) {
        this.locationSearchDialogListener = locationSearchDialogListener;
    }

    /**
     * The list is stored by reference, not copied, so later changes made by the caller show up in
     * later filtering. It must be set before onCreateView for the initial rows to include it.
     */
    public void setHomePlaceList(ArrayList<Place> homePlaceList) {
        this.homePlaceList = homePlaceList;
    }

    public void setWorkPlaceList(ArrayList<Place> workPlaceList) {
        this.workPlaceList = workPlaceList;
    }

    public void setOtherPlaceList(ArrayList<Place> otherPlaceList) {
        this.otherPlaceList = otherPlaceList;
    }

    public void setCurrentPlace(Place currentPlace) {
        this.currentPlace = currentPlace;
    }

    /**
     * onDismiss receives the text in the search box at the moment of dismissal, despite its
     * parameter name. onGetPlace receives the chosen place, after any lookup has filled in its
     * coordinates, country and postal code.
     */
    public interface LocationSearchDialogListener {
        public void onDismiss(String title);

        public void onCretaeDialog();

        public void onGetPlace(Place currentPlace);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching it to container; the dialog window built in onCreateDialog
        // then hosts this view.
        View rootView = inflater.inflate(R.layout.location_view, container, false);
        getDialog().setTitle("");
        initDialog(rootView);
        return rootView;
    }

    /**
     * Finds the views, seeds the list, wires the listeners and builds the adapter. If any step
     * throws, the exception is logged and the remaining setup is skipped, so later listeners stay
     * unattached.
     */
    public void initDialog(View rootView) {
        try {
            tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
            etAddressSearch = (EditText) rootView.findViewById(R.id.et_address_search);
            TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            tv_title.setText(title);
            ListView listView = (ListView) rootView.findViewById(R.id.listViewSearch);
            ImageView search = (ImageView) rootView.findViewById(R.id.search);
            ProgressBar progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            // Before anything is typed, the list shows all saved places in home, work, other
            // order. For example, one home place and two other places give three rows.
            if (homePlaceList != null && !homePlaceList.isEmpty()) {
                for (int i = 0; i < homePlaceList.size(); i++) {
                    autoCompleteSearchResults.add(homePlaceList.get(i));
                }
            }
            if (workPlaceList != null && !workPlaceList.isEmpty()) {
                for (int i = 0; i < workPlaceList.size(); i++) {
                    autoCompleteSearchResults.add(workPlaceList.get(i));
                }
            }
            if (otherPlaceList != null && !otherPlaceList.isEmpty()) {
                for (int i = 0; i < otherPlaceList.size(); i++) {
                    autoCompleteSearchResults.add(otherPlaceList.get(i));
                }
            }
            // Reports the current search text to the listener, then closes the dialog.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (locationSearchDialogListener != null) {

                            String address = "";
                            if (etAddressSearch != null) {
                                address = etAddressSearch.getText().toString();
                            }
                            locationSearchDialogListener.onDismiss(address);

                    }
                    dismiss();
                }
            });


            RelativeLayout relative_clear = (RelativeLayout) rootView.findViewById(R.id.relative_clear);
            // Setting empty text fires the watcher's empty branch, which restores every saved
            // place and hides this button again.
            relative_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etAddressSearch.setText("");
                }
            });
            // The text is set before the watcher is registered below, so the prefilled address
            // starts no search. The clear button is shown because the box is no longer empty.
            if (currentPlace != null && !Validation.isStringNullOrBlank(currentPlace.getFormattendAddress())) {
                etAddressSearch.setText(currentPlace.getFormattendAddress());
                relative_clear.setVisibility(View.VISIBLE);
            }
            RelativeLayout relative_done = (RelativeLayout) rootView.findViewById(R.id.relative_done);
            relative_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            etAddressSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A disabled search ignores the edit entirely, leaving the current rows as
                    // they are.
                    if (!isLocationSearching) {
                        return;
                    }

                    // Captured as a final local so the background task filters and queries with
                    // the text of this edit, even if the box changes later.
                    final String searchText = editable.toString();
                    // The watcher resets the flag itself, so only the single programmatic change
                    // that raised it is skipped.
                    if (isLocationShowing) {
                        isLocationShowing = false;
                        return;
                    }

                    // The list is cleared at once so rows for the previous text do not linger
                    // while the request runs.
                    autoCompleteSearchResults.clear();
                    refrehAdapter();

                    Logger.i("search text", "==" + editable.toString().trim());

                    if (searchText.length() > 0) {
                        try {

                            // Only one request runs at a time. An edit made while a request is
                            // running gets an empty list until that request finishes.
                            if (!refreshingAutoComplete) {

                                new AsyncTask<Void, Void, ArrayList<Place>>() {

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();

                                        // The search icon is swapped for the spinner until
                                        // onPostExecute restores it.
                                        progress_bar.setVisibility(View.VISIBLE);
                                        search.setVisibility(View.GONE);
                                        refreshingAutoComplete = true;
                                    }

                                    @Override
                                    protected ArrayList<Place> doInBackground(Void... params) {
                                        // Runs off the main thread and passes the device position
                                        // saved in SharedPreferenceManager together with the text.
                                        return MapAndPlaceUtils.getAutoCompleteSearchResultsFromGooglePlaces(searchText, new LatLng(SharedPreferenceManager.getInstance().getUserDeviceLattitude(), SharedPreferenceManager.getInstance().getUserDeviceLongitude()));
                                    }

                                    @Override
                                    protected void onPostExecute(ArrayList<Place> result) {
                                        super.onPostExecute(result);

                                        // The list is rebuilt from scratch. Saved places whose
                                        // formatted address or name contains searchText, ignoring
                                        // case, come first, then the remote results. For example,
                                        // searchText "park" matches a saved home named "Park
                                        // View", so it is listed before any remote suggestion.
                                        autoCompleteSearchResults.clear();


                                        if (homePlaceList != null && !homePlaceList.isEmpty()) {
                                            for (int i = 0; i < homePlaceList.size(); i++) {
                                                Place place = homePlaceList.get(i);
                                                if ((place != null && place.getFormattendAddress().toLowerCase().contains(searchText.toLowerCase())) ||
                                                        (place != null && place.getName().toLowerCase().contains(searchText.toLowerCase()))) {
                                                    autoCompleteSearchResults.add(place);
                                                }

                                            }
                                        }
                                        if (workPlaceList != null && !workPlaceList.isEmpty()) {
                                            for (int i = 0; i < workPlaceList.size(); i++) {
                                                Place place = workPlaceList.get(i);
                                                if ((place != null && place.getFormattendAddress().toLowerCase().contains(searchText.toLowerCase()))
                                                        || (place != null && place.getName().toLowerCase().contains(searchText.toLowerCase()))) {
                                                    autoCompleteSearchResults.add(place);
                                                }

                                            }
                                        }
                                        if (otherPlaceList != null && !otherPlaceList.isEmpty()) {
                                            for (int i = 0; i < otherPlaceList.size(); i++) {
                                                Place place = otherPlaceList.get(i);
                                                if ((place != null && place.getFormattendAddress().toLowerCase().contains(searchText.toLowerCase()))
                                                        || (place != null && place.getName().toLowerCase().contains(searchText.toLowerCase()))) {
                                                    autoCompleteSearchResults.add(place);
                                                }

                                            }
                                        }

                                        // A null result from the background call leaves only the
                                        // saved matches in the list.
                                        if (result != null) {
                                            autoCompleteSearchResults.addAll(result);
                                        }

                                        // Cleared before the UI update, so the next edit can start
                                        // a request even if the update below throws.
                                        refreshingAutoComplete = false;
                                        try {
                                            // If the box was emptied while the request ran, the
                                            // remote results are dropped. Only saved places that
                                            // match the text that started the request are kept.
                                            if (etAddressSearch.getText().toString().equalsIgnoreCase("")) {
                                                autoCompleteSearchResults.clear();
                                                if (homePlaceList != null && !homePlaceList.isEmpty()) {
                                                    for (int i = 0; i < homePlaceList.size(); i++) {
                                                        Place place = homePlaceList.get(i);
                                                        if ((place != null && place.getFormattendAddress().toLowerCase().contains(searchText.toLowerCase())) ||
                                                                (place != null && place.getName().toLowerCase().contains(searchText.toLowerCase()))) {
                                                            autoCompleteSearchResults.add(place);
                                                        }

                                                    }
                                                }
                                                if (workPlaceList != null && !workPlaceList.isEmpty()) {
                                                    for (int i = 0; i < workPlaceList.size(); i++) {
                                                        Place place = workPlaceList.get(i);
                                                        if ((place != null && place.getFormattendAddress().toLowerCase().contains(searchText.toLowerCase()))
                                                                || (place != null && place.getName().toLowerCase().contains(searchText.toLowerCase()))) {
                                                            autoCompleteSearchResults.add(place);
                                                        }

                                                    }
                                                }
                                                if (otherPlaceList != null && !otherPlaceList.isEmpty()) {
                                                    for (int i = 0; i < otherPlaceList.size(); i++) {
                                                        Place place = otherPlaceList.get(i);
                                                        if ((place != null && place.getFormattendAddress().toLowerCase().contains(searchText.toLowerCase()))
                                                                || (place != null && place.getName().toLowerCase().contains(searchText.toLowerCase()))) {
                                                            autoCompleteSearchResults.add(place);
                                                        }

                                                    }
                                                }
                                            }
                                            // Redraws the rows and swaps the spinner back to the
                                            // search icon.
                                            refrehAdapter();
                                            progress_bar.setVisibility(View.GONE);
                                            search.setVisibility(View.VISIBLE);

                                        } catch (Exception e) {
                                            ExceptionHandler.printStackTrace(e);
                                        }
                                    }

                                }.execute();
                            }

                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        // Any non-empty text shows the clear button, whether or not a request was
                        // started.
                        relative_clear.setVisibility(View.VISIBLE);
                    } else {
                        // With the box empty, every saved place is shown again without filtering,
                        // matching the initial list.
                        if (homePlaceList != null && !homePlaceList.isEmpty()) {
                            for (int i = 0; i < homePlaceList.size(); i++) {
                                autoCompleteSearchResults.add(homePlaceList.get(i));
                            }
                        }
                        if (workPlaceList != null && !workPlaceList.isEmpty()) {
                            for (int i = 0; i < workPlaceList.size(); i++) {
                                autoCompleteSearchResults.add(workPlaceList.get(i));
                            }
                        }
                        if (otherPlaceList != null && !otherPlaceList.isEmpty()) {
                            for (int i = 0; i < otherPlaceList.size(); i++) {
                                autoCompleteSearchResults.add(otherPlaceList.get(i));
                            }
                        }
                        refrehAdapter();
                        relative_clear.setVisibility(View.GONE);
                    }

                }


            });
            String placeType = "";
            if (typeOfAddressToProceed != 0) {
                if (typeOfAddressToProceed == 1) {
                    placeType = "pickup";
                } else if (typeOfAddressToProceed == 2) {
                    placeType = "drop";
                }
            }
            // The adapter gets the same list object that the watcher mutates, so refrehAdapter
            // only has to notify it.
            placeAdapter = new PlaceAdapter(getActivity(), autoCompleteSearchResults, placeType);
            listView.setAdapter(placeAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        // The keyboard is hidden first so it does not cover the progress overlay
                        // or stay open after dismissal.
                        KeyboardUtils.hideKeyboard(etAddressSearch);
                        // The list can shrink between drawing and tapping, because each edit
                        // clears it, so out-of-range positions are ignored.
                        if (position < autoCompleteSearchResults.size()) {

                            Place place = autoCompleteSearchResults.get(position);
                            // Coordinates of exactly 0 and 0 count as unresolved. Such a place is
                            // looked up by place ID when it has one, otherwise by its formatted
                            // address.
                            if (place.getLat() == 0 && place.getLonge() == 0) {
                                if (!Validation.isStringNullOrBlank(place.getPlaceId())) {
                                    getLatLongFromPlacesID(place);
                                } else {
                                    getLatLongFromAddress(place);
                                }

                            } else {
                                // A place that has coordinates is still looked up when its country
                                // name, country code or postal code is blank. For example, a place
                                // with coordinates and an ID but an empty postcode goes through
                                // getLatLongFromPlacesID.
                                if (Validation.isStringNullOrBlank(place.getmCountryName())
                                        || Validation.isStringNullOrBlank(place.getmCountryCode())
                                        || Validation.isStringNullOrBlank(place.getPost_code())) {
                                    if (!Validation.isStringNullOrBlank(place.getPlaceId())) {
                                        getLatLongFromPlacesID(place);
                                    } else {
                                        getLatLongFromAddress(place);
                                    }

                                } else {
                                    try {
                                        // Unlike the lookup paths, this setText does not raise
                                        // isLocationShowing, so the watcher handles the change
                                        // like typing.
                                        etAddressSearch.setText(place.getFormattendAddress());
                                        if (locationSearchDialogListener != null) {
                                            locationSearchDialogListener.onGetPlace(place);
                                        }
                                        dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }

                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Posts the notification to the UI thread, because the autocomplete callback and the watcher
     * both call this. Once the fragment is detached, getActivity() returns null and the resulting
     * exception falls back to notifying on the current thread.
     */
    private void refrehAdapter() {
        try {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (placeAdapter != null) {
                        placeAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (placeAdapter != null) {
                    placeAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Asks the platform Geocoder for up to five matches and uses the first one. It returns null
     * when no match is found or when the lookup throws IOException. The call blocks, so it belongs
     * off the main thread.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng latLng = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null || address.isEmpty()) {
                return null;
            }
            Address location = address.get(0);
            location.getLatitude();
            location.getLongitude();


            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            Logger.i(TAG, "latt == " + latLng.latitude + "  long == " + latLng.longitude);
        } catch (IOException ex) {

            ExceptionHandler.printStackTrace(ex);
        }

        return latLng;
    }

    /**
     * Fetches Places Details for the place's ID in the background and copies the coordinates,
     * country and postal code into the same Place object. It then returns that place through
     * onGetPlace and dismisses the dialog, with the progress overlay shown while the request runs.
     */
    public void getLatLongFromPlacesID(final Place place) {
        try {

            new AsyncTask<Void, Void, String>() {


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(getActivity(), "");
                }

                @Override
                protected String doInBackground(Void... params) {
                    String result = null;
                    try {
                        StringBuilder urlString = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json?");
                        // Callers reach this only with a non-blank place ID, which onItemClick
                        // checks. The ID is URL-encoded as UTF-8.
                        urlString.append("placeid=" + URLEncoder.encode(place.getPlaceId(), "utf8"));
                        urlString.append("&key=" + ResourceUtils.getString(R.string.google_key));
                        // The logged URL is cut at "&key=", so the key from resources never
                        // reaches the log.
                        Logger.d("getUrl", urlString.substring(0, urlString.indexOf("&key=")));
                        // On IOException, result stays null and is handed to onPostExecute as
                        // null.
                        result = CommonUtils.downloadUrl(urlString.toString());
                    } catch (IOException e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    // The overlay is hidden before parsing, so it closes even if parsing then
                    // fails.
                    hideProgressDialog();
                    try {
                        // If parsing fails or yields null, the exception is caught below. The
                        // place keeps its old data, the listener is not called and the dialog
                        // stays open.
                        final Place temp = MapAndPlaceUtils.getDataFromGoogleMapsPlaceId(result);
                        // Raised around setText so the watcher skips this change and starts no new
                        // autocomplete request.
                        isLocationShowing = true;

                        etAddressSearch.setText(place.getFormattendAddress());
                        isLocationShowing = false;
                        place.setLat(temp.getLat());
                        place.setLonge(temp.getLonge());
                        // Texts of at most 20 characters, such as the 14-character "Central
                        // Market", also make the home fragment reverse-geocode the new
                        // coordinates. This path casts the host to HomeActivity, so the dialog
                        // must be shown from that activity.
                        if (etAddressSearch.getText().toString().length() <= 20) {
                            HomeFragmentTranslation home = ((HomeActivity) getActivity()).homeFragment;
                            home.getAddressFromLatLong(String.valueOf(temp.getLat()), String.valueOf(temp.getLonge()), home.typeOfAddressToProceed);
                        }
                        // Country and postal data are copied after the coordinates, so onGetPlace
                        // below sees a fully populated place.
                        place.setCountryCode(temp.getmCountryCode());
                        place.setCountryName(temp.getmCountryName());
                        place.setPost_code(temp.getPost_code());

                        Logger.i(TAG, "PLACE ID SEARCH ===" + place.getmCountryCode() + " " + place.getmCountryName() + " " + place.getPost_code());
                        if (locationSearchDialogListener != null) {
                            locationSearchDialogListener.onGetPlace(place);
                        }
                        dismiss();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like getLatLongFromPlacesID but resolves the formatted address through the Geocoding
     * API. It copies the same fields into the place and requests no reverse lookup from the home
     * fragment.
     */
    public void getLatLongFromAddress(final Place place) {
        try {

            new AsyncTask<Void, Void, String>() {


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(getActivity(), "");

                }

                @Override
                protected String doInBackground(Void... params) {
                    String result = null;
                    try {
                        //Google Geo Code API
                        StringBuilder urlString = new StringBuilder("https://maps.google.com/maps/api/geocode/json?");
                        // The formatted address is URL-encoded as UTF-8 so spaces and commas
                        // survive in the query.
                        urlString.append("address=" + URLEncoder.encode(place.getFormattendAddress(), "utf8"));
                        urlString.append("&sensor=false");

                        urlString.append("&key=" + ResourceUtils.getString(R.string.google_key));

                        // As in the Places request, the URL is logged only up to the key
                        // parameter.
                        Logger.d("getUrl", urlString.substring(0, urlString.indexOf("&key=")));
                        result = CommonUtils.downloadUrl(urlString.toString());
                    } catch (IOException e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    hideProgressDialog();
                    try {
                        // A null or unparsable response throws inside this try, leaving the place
                        // unchanged and the dialog open.
                        final Place temp = MapAndPlaceUtils.getDataFromGeocode(result);
                        isLocationShowing = true;

                        etAddressSearch.setText(place.getFormattendAddress());
                        isLocationShowing = false;
                        place.setLat(temp.getLat());
                        place.setLonge(temp.getLonge());
                        place.setCountryCode(temp.getmCountryCode());
                        place.setCountryName(temp.getmCountryName());
                        place.setPost_code(temp.getPost_code());
                        Logger.i(TAG, "PLACE GEO SEARCH===" + place.getmCountryCode() + " " + place.getmCountryName() + " " + place.getPost_code());

                        if (locationSearchDialogListener != null) {
                            locationSearchDialogListener.onGetPlace(place);
                        }
                        dismiss();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog with no title whose window fills the screen over a light gray background.
     * The empty RelativeLayout is only a placeholder; the fragment's view from onCreateView
     * becomes the dialog's content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        RelativeLayout foo = new RelativeLayout(getActivity());
        foo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setContentView(foo);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.gray_very_light)));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (locationSearchDialogListener != null) {

                String address = "";
                if (etAddressSearch != null) {
                    address = etAddressSearch.getText().toString();
                }
                locationSearchDialogListener.onDismiss(address);

        }
        super.onDismiss(dialog);
    }


    /**
     * Creates a new overlay only when none exists or the previous one is no longer showing, so
     * overlapping lookups share one. The msg value is passed straight to ProgressHUD.show.
     */
    public void showProgressDialog(final Context context, String msg) {
        if (pDialog == null || !pDialog.isShowing()) {
            try {
                pDialog = ProgressHUD.show(context, false, msg);
                // If show returned an overlay that is not yet visible, it is shown explicitly.
                if (pDialog != null && !pDialog.isShowing()) {
                    pDialog.show();
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }
    }

    /**
     * It is dismissed while it reports showing, which also releases its window.
     */
    public void hideProgressDialog() {
        // Exceptions raised while dismissing are logged rather than thrown, so the lookup
        // callbacks continue with parsing.
        try {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

}
