/*
 * Shows a three-column grid of photos fetched page by page over HTTP, offers a keyword search over
 * the same source, and on a tap turns a chosen local picture into the blurred background of
 * EmojiPreviewActivity. onCreateView finds the views, builds the adapter and asks for page 1 when
 * connected. getPhotos and searchPhoto send asynchronous GETs whose handlers parse the JSON into
 * UnSplashImage items, append them to the static browse or search list, and put a copy in
 * Constants.data before refreshing the adapter. isSearchData records which list is on screen and
 * decides which page counter the scroll listener advances. page, searchpage and word hold the
 * paging state, and the handlers roll the counters back when a request fails.
 */
package com.example.imageblurbg.UnplashPkg;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.imageblurbg.BlurBuilder;
import com.example.imageblurbg.EmojiPreviewActivity;
import com.example.imageblurbg.R;
import com.example.imageblurbg.touch.MultiTouchListener;
import com.example.imageblurbg.utils.ImageUtils;
import com.example.network.ConnectivityReceiver;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SearchView query listener: submitting a query starts a fresh search, while typed
 * changes are ignored.
 */
public class Poster_UnsplashPhotoFragment extends BaseFragment implements SearchView.OnQueryTextListener {
    /**
     * Last submitted search text, kept untrimmed; searchPhoto URL-encodes it for every page of the
     * same query.
     */
    String word;
    /**
     * page and searchpage hold the last page asked for in the browse and search lists. Each is
     * incremented before a scroll-triggered request and decremented by its handler's onFailure, so
     * a failed request leaves the counter where it was.
     */
    int size, page = 1, searchpage = 1;
    private static final String TAG_NUMBER = "number";
    private static final String TAG = "TradingPhoto";
    private RecyclerView backgroundtrading;
    private TextView noInternrt;
    private EditText etInputText;
    private ImageView imgClearText, imgSearch;
    /**
     * Static, so each newly created view of this fragment replaces it; the scroll listener and
     * both response handlers read or change its visibility.
     */
    public static ProgressBar progress_bar;
    public static SearchView searchView;
    private LinearLayout linearLayout5, adsLayout;
    private GridLayoutManager layoutManager;
    // get all image
    public static ArrayList<UnSplashImage> unSplashImages;
    // get search data image
    public static ArrayList<UnSplashImage> searchSplashImages;
    private Poster_TradingAdapter tradingAdapter;
    /**
     * Creates the fragment with the given number stored in its arguments under the key "number".
     */
    public static Poster_UnsplashPhotoFragment newInstance(int number) {
        Poster_UnsplashPhotoFragment f = new Poster_UnsplashPhotoFragment();
        Bundle args = new Bundle();
        args.putInt(TAG_NUMBER, number);
        f.setArguments(args);
        return f;
    }
    /**
     * Screen size in pixels, captured in onCreateView; the item callback scales the chosen photo
     * to these bounds.
     */
    float screenWidth, screenHeight;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trading_photo, container, false);
        // Both lists are recreated with each new view, dropping pages loaded into an earlier view,
        // while page and searchpage keep their values.
        unSplashImages = new ArrayList<>();
        searchSplashImages = new ArrayList<>();
        findViews(view);
        ViewGroup group = view.findViewById(R.id.activity_select_image);
        setMyFontNormal(group);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Must run after findViews, since it uses the RecyclerView found there.
        setAdapter();
        // Only the first page is requested here; later pages come from the scroll listener once
        // the progress bar is hidden again.
        if (ConnectivityReceiver.isConnected()) {
            progress_bar.setVisibility(View.VISIBLE);
            getPhotos(1);
        }

        searchView.setOnQueryTextListener(this);
        // Closing the search box swaps the grid back to a copy of the browse list; returning false
        // lets SearchView run its own close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Constants.data = new ArrayList<>(unSplashImages);
                tradingAdapter.refreshData();
                isSearchData = false;
                return false;
            }
        });
        // Opening the search box shows the search results already held, which is an empty list
        // before the first search.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.data = new ArrayList<>(searchSplashImages);
                tradingAdapter.refreshData();
                isSearchData = true;
            }
        });
        return view;
    }

    private void setAdapter() {
        tradingAdapter = new Poster_TradingAdapter(getActivity(), size);
        backgroundtrading.setHasFixedSize(true);
        orientationBasedUI(getResources().getConfiguration().orientation);
        // This runs after orientationBasedUI and replaces the grid it set with one of the same 3
        // columns, each a third of the screen wide. The scroll listener reads this field for its
        // counts.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        backgroundtrading.setLayoutManager(layoutManager);
        backgroundtrading.setAdapter(tradingAdapter);
        backgroundtrading.addOnScrollListener(recyclerViewOnScrollListener);
        // The adapter hands over a local file path; the file is decoded, scaled to the screen,
        // blurred with the preview's current blur value and set as the preview background. Any
        // exception along the way is caught and printed, so the steps before it stay applied.
        tradingAdapter.setItemClickCallback(new OnClickCallback<ArrayList<String>, Integer, String, Activity>() {
            @Override
            public void onClickCallBack(ArrayList<String> strings, Integer integer, String path, Activity o) {
                try {
                    Constants.bitmap = ImageUtils.resizeBitmap(BitmapFactory.decodeFile(new File(path).getPath()), (int) screenWidth, (int) screenHeight);
                    EmojiPreviewActivity.check_default.setChecked(false);
                    EmojiPreviewActivity.imgbg.setImageBitmap(BlurBuilder.blur(getActivity(), Constants.bitmap, EmojiPreviewActivity.current_blurval));
                    EmojiPreviewActivity.imgfrontphoto.setOnTouchListener(new MultiTouchListener());
                    // These sizes are read straight after the new bitmap is set; a view's width
                    // and height only change on its next layout pass, so they reflect the last
                    // completed layout.
                    EmojiPreviewActivity.img_height = EmojiPreviewActivity.imgbg.getHeight();
                    EmojiPreviewActivity.img_width = EmojiPreviewActivity.imgbg.getWidth();

                    Log.e("width_height", EmojiPreviewActivity.img_height + "   " + EmojiPreviewActivity.img_width);
                    LinearLayout. LayoutParams layoutParams = new LinearLayout.LayoutParams(EmojiPreviewActivity.img_width, EmojiPreviewActivity.img_height);
                    EmojiPreviewActivity.mainFrameimg.setLayoutParams(layoutParams);
                    EmojiPreviewActivity.change_back = "YES";

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void findViews(View view) {
        backgroundtrading = view.findViewById(R.id.backgroundtrading);
        linearLayout5 = view.findViewById(R.id.linearLayout5);
        adsLayout = view.findViewById(R.id.adsLayout);
        noInternrt = view.findViewById(R.id.noInternrt);
        etInputText = view.findViewById(R.id.etInputText);
        imgClearText = view.findViewById(R.id.imgClearText);
        imgSearch = view.findViewById(R.id.imgSearch);
        searchView = view.findViewById(R.id.searchView);
        progress_bar = view.findViewById(R.id.progress_bar);
        searchView.setFocusable(true);
        // The hint is wrapped in a font tag so Html.fromHtml yields styled white hint text.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.hintSearchMess) + "</font>"));

        progress_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        // Connectivity is checked once when the views are found: without a connection the grid is
        // hidden and the no-internet message is shown instead.
        if (ConnectivityReceiver.isConnected()) {
            noInternrt.setVisibility(View.GONE);
            backgroundtrading.setVisibility(View.VISIBLE);
        } else {
            noInternrt.setVisibility(View.VISIBLE);
            backgroundtrading.setVisibility(View.GONE);
        }
        // Clearing switches back to the browse list only while search results are on screen, and
        // it empties the input field in both cases.
        imgClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSearchData) {
                    Constants.data = new ArrayList<>(unSplashImages);
                    tradingAdapter.refreshData();
                    isSearchData = false;
                    hideKeyboard(getActivity());
                }
                etInputText.setText("");
            }
        });
        // Tapping the input field shows the held search results before any new query runs.
        etInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.data = new ArrayList<>(searchSplashImages);
                tradingAdapter.refreshData();
                isSearchData = true;
            }
        });
        // Only the keyboard's search action is handled and consumed; other actions return false.
        // Text that is only whitespace is ignored after the keyboard closes, but other text is
        // stored untrimmed, so " sky" reaches the URL as "%20sky".
        etInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(getActivity());
                    if (ConnectivityReceiver.isConnected()) {
                        if (v.getText().toString().trim().length() > 0) {
                            word = v.getText().toString();
                            // A new query gets a fresh list and starts again at page 1, so earlier
                            // results are not mixed in once the first reply arrives.
                            searchSplashImages = new ArrayList<>();
                            searchpage = 1;
                            progress_bar.setVisibility(View.VISIBLE);
                            searchPhoto(searchpage);
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection!!!.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }

    /**
     * Each cell gets a third of the current display width: a 1080 px width gives 360 px cells, and
     * a 2340 px landscape width gives 780 px cells. The adapter is only resized if it exists; when
     * called from setAdapter it always does, because it is created just before.
     */
    private void orientationBasedUI(int orientation) {
        final WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        if (tradingAdapter != null) {
            int width = metrics.widthPixels / 3;
            tradingAdapter.setLayoutParams(width);
        }
        backgroundtrading.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    }

    boolean isSearchData;
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Child count is the number of item views currently attached and item count is the
            // adapter's size, both read from the layoutManager field.
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // The progress bar doubles as the in-flight flag: it goes visible before each request
            // and is hidden when its reply has been read or the request fails, so only one page is
            // requested at a time.
            if (progress_bar.getVisibility() != View.VISIBLE) {
                // With 30 items, first visible position 18 and 12 attached views, 18 + 12 reaches
                // 30 and the next page is requested. Fewer than 3 items never trigger a load, and
                // a first position of -1, meaning nothing is laid out, is excluded.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= 3) {


                    // hit the bottom of the list: load the next page
                    progress_bar.setVisibility(View.VISIBLE);
                    // isSearchData picks which counter advances and which endpoint is asked, so
                    // the new page goes into the list that is on screen.
                    if (isSearchData) {
                        searchpage++;
                        searchPhoto(searchpage);
                    } else {
                        page++;
                        getPhotos(page);
                    }

                    Log.e(TAG, "onScrolled: ");
                }

            }

        }
    };

    /**
     * Asks for one page of the browse endpoint by appending the page number to the configured URL;
     * a new getAllImage handles the reply.
     */
    public void getPhotos(int index) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.unSplashImageUrl + index, null, new getAllImage());
    }

    /**
     * Uri.encode escapes the query and the page is appended as a page parameter, e.g. word "red
     * car" at page 2 adds "red%20car&page=2" to the search URL.
     */
    public void searchPhoto(int searchindex) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.unSplashImageSearchUrl + Uri.encode(word) + "&page=" + searchindex, null, new getSearchImage());
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        Log.e(TAG, "onQueryTextSubmit: " + newText);
        if (ConnectivityReceiver.isConnected()) {
            if (newText.length() > 0) {
                word = newText;
                searchSplashImages = new ArrayList<>();
                searchpage = 1;
                progress_bar.setVisibility(View.VISIBLE);
                searchPhoto(searchpage);
            }
        } else {
            Toast.makeText(getActivity(), "No Internet Connection!!!.", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;

    }


    /**
     * Handles a browse reply, which has to be a JSON array of photo objects, each with a urls
     * object.
     */
    public class getAllImage extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            Log.e(TAG, "onFinish: ");
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "onSuccess: ");
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String response = new String(responseBody);
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.optString("id");
                    // getJSONObject throws if an item has no urls object, which ends the loop:
                    // items added before it stay in unSplashImages, but the grid is not refreshed
                    // until a later page succeeds. Missing size entries become empty strings
                    // through optString.
                    JSONObject urls = jsonObject.getJSONObject("urls");
                    UnSplashImage unSplashImage = new UnSplashImage();
                    unSplashImage.setId(id);
                    unSplashImage.setRaw(urls.optString("raw"));
                    unSplashImage.setFull(urls.optString("full"));
                    unSplashImage.setRegular(urls.optString("regular"));
                    unSplashImage.setSmall(urls.optString("small"));
                    unSplashImage.setThumb(urls.optString("thumb"));

                    unSplashImages.add(unSplashImage);
                }
                progress_bar.setVisibility(View.GONE);
                // Constants.data gets a copy, so later appends to unSplashImages do not reach it
                // until the next successful reply publishes the list again.
                Constants.data = new ArrayList<>(unSplashImages);
                tradingAdapter.refreshData();

                Log.e(TAG, "onSuccess: ");

            } catch (JSONException e) {
                e.printStackTrace();
                progress_bar.setVisibility(View.GONE);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure: " + error.getMessage());
            progress_bar.setVisibility(View.GONE);
            // The failed page is asked for again on the next scroll.
            page--;
        }
    }

    /**
     * Handles a search reply: a JSON object whose results array holds photo objects shaped like
     * the browse items.
     */
    public class getSearchImage extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            Log.e(TAG, "onFinish: ");
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "onSuccess: ");
            String response = new String(responseBody);
            try {
                JSONObject data = new JSONObject(response);
                // optInt returns 0 for a missing key, so the reply counts as empty when
                // total_pages or total is absent or 0. The user then sees a toast, but the current
                // search list is still published and isSearchData is still set.
                if (data.optInt("total_pages") != 0 && data.optInt("total") != 0) {
                    JSONArray jsonArray = data.optJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.optString("id");
                        JSONObject urls = jsonObject.getJSONObject("urls");
                        UnSplashImage unSplashImage = new UnSplashImage();
                        unSplashImage.setId(id);
                        unSplashImage.setRaw(urls.optString("raw"));
                        unSplashImage.setFull(urls.optString("full"));
                        unSplashImage.setRegular(urls.optString("regular"));
                        unSplashImage.setSmall(urls.optString("small"));
                        unSplashImage.setThumb(urls.optString("thumb"));

                        searchSplashImages.add(unSplashImage);
                    }

                } else {
                    Toast.makeText(getActivity(), "No Result Found!!!.", Toast.LENGTH_SHORT).show();
                }
                progress_bar.setVisibility(View.GONE);
                Constants.data = new ArrayList<>(searchSplashImages);
                tradingAdapter.refreshData();
                isSearchData = true;
                Log.e(TAG, "onSuccess: ");

            } catch (JSONException e) {
                e.printStackTrace();
                progress_bar.setVisibility(View.GONE);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure: " + error.getMessage());
            progress_bar.setVisibility(View.GONE);
            // Rolls back the counter like the browse handler, so the same search page is requested
            // again on the next scroll.
            searchpage--;
        }
    }
}
