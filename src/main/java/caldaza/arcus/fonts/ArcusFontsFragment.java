/*
 * Lists fonts for download. onCreateView reads the premium flag and the cloud URL, then either
 * starts fetchIndex on a background thread, which parses the remote index into fontFiles and posts
 * populateList to the main looper, or, offline, lists the fonts already in the fonts folder.
 * showFonts sorts a list and installs a new static adapter whose row clicks either apply a
 * downloaded font at once or download it and remember its name in pendingFontName. The receiver
 * registered in onCreateView later applies that pending font once its file exists, and onDestroy
 * unregisters it. Applying a font always finishes the host activity.
 */
package caldaza.arcus.fonts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.commonlib.Util;

/**
 * The list of fonts from the remote index (or of local fonts when offline). Premium users and
 * debug builds can download a font and set it as the default.
 */
public class ArcusFontsFragment extends android.support.v4.app.Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String param1;
    private String param2;

    /**
     * Read once per onCreateView; a change counts only after a reload recreates the screen.
     */
    private boolean premium;
    /**
     * Replaced before each fetch and filled by the fetch thread; populateList and showFonts read
     * it after the post.
     */
    private List<FontFileResolver> fontFiles;
    /**
     * fontsUrl plus "md5.xml", built in onCreateView.
     */
    private String indexUrl;

    /**
     * Names are appended to it with no separator added, as in fontsDir + name, so it is expected
     * to end with one.
     */
    private String fontsDir;
    /**
     * These statics are shared by every instance. The newest instance overwrites them, and other
     * classes read them directly.
     */
    public static String fontsUrl;

    public static RecyclerView.Adapter<FontViewHolder> adapter;
    /**
     * A new dialog per download, handed to the font's download.
     */
    ProgressDialog progressDialog;
    BroadcastReceiver downloadReceiver;

    private RecyclerView recyclerView;

    public ArcusFontsFragment() {
        // Required empty public constructor
    }

    public static ArcusFontsFragment newInstance(String param1, String param2) {
        ArcusFontsFragment fragment = new ArcusFontsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the public constructor, both params stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the row_layout for this fragment
        View view = inflater.inflate(R.layout.fonts_fragment_arcus, container, false);

        // Held final for the lambdas and the adapter below.
        final android.support.v4.app.FragmentActivity context = getActivity();
        // The fonts folder is initialised before fontsDir is copied below.
        ArcusConst.initFontDirs(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        RelativeLayout layoutNoConnection = (RelativeLayout) view.findViewById(R.id.layoutNoConnection);
        Button btnReload = (Button) view.findViewById(R.id.btnReload);

        premium = ArcusConst.isDonated(context);
        fontsDir = ArcusConst.fontsDir;
        // The index file sits next to the fonts under this base URL, which depends on the cloud
        // setting.
        fontsUrl = ArcusUtils.getCloudBaseUrl(context) + "fonts/";
        indexUrl = fontsUrl + "md5.xml";

        assert btnReload != null;
        // Reload recreates the whole activity, so the network check and the fetch run again in a
        // new fragment.
        btnReload.setOnClickListener(v -> onReloadClick(v));

        if (Util.isNetworkAvailable(context)) {
            loadFontsFromNetwork();
        } else {
            // offline: show only the fonts that are already downloaded
            assert layoutNoConnection != null;
            layoutNoConnection.setVisibility(View.VISIBLE);

            // Offline, only fonts already downloaded with their previews are listed. An empty
            // folder gives an empty list.
            List<FontFileResolver> fontList = new ArrayList<>();
            fontList.addAll(listLocalFonts());
            showFonts(getActivity(), fontList);
        }

        // Register the download receiver so that a downloaded font gets applied
        registerDownloadReceiver();
        return view;
    }

    void onReloadClick(View view) {
        getActivity().recreate();
    }

    /**
     * @return <code>List</code> of downloaded fonts.
     */
    private List<FontFileResolver> listLocalFonts() {
        // A local list, separate from the fontFiles field, so the offline list never reaches
        // populateList.
        List<FontFileResolver> fontFiles = new ArrayList<>();

        // A file is listed only if its name contains "7z" and both it and its preview PNG exist.
        File[] files = new File(fontsDir).listFiles((dir, name) -> name.contains("7z") && new FontFileResolver(name).isDownloaded());
        for (File file : files) {
            fontFiles.add(new FontFileResolver(file.getName()));
        }
        return fontFiles;
    }

    /**
     * A fresh list is created before the fetch, so a reload never keeps rows from an earlier
     * index.
     */
    private void loadFontsFromNetwork() {
        // fetchIndex adds to this list from its thread; the list object is fixed before the thread
        // starts.
        fontFiles = new ArrayList<>();

        // lets run in background
        Thread t = new Thread(this::fetchIndex);
        t.start();
    }

    /**
     * Runs off the main thread. If an IOException occurs, the rows read so far are kept and
     * populateList is still posted.
     */
    void fetchIndex() {
        // try-with-resources closes the reader whether the loop ends or an IOException is thrown.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(indexUrl).openStream()))) {
            // Read the md5 file from server and update local list
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                // This strips everything up to the last space, then every "*". For example,
                // "<hash> *Foo.7z" becomes "Foo.7z". A name containing spaces keeps only its last
                // word.
                String row = inputLine.replaceAll(".* ", "").replace("*", "");
                // Rows naming a path outside the fonts folder, or inside a subfolder, are dropped.
                if (!isInsideFontsDir(row)) {
                    continue;
                }
                // Rows keep the index order here; showFonts sorts them later.
                fontFiles.add(new FontFileResolver(row));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The list is shown through the main looper because views must only be touched on the main
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(this::populateList);

    }

    /**
     * @return whether the given file name resolves to a file directly inside the fonts folder.
     */
    private boolean isInsideFontsDir(String name) {
        // Canonical paths resolve ".." and symbolic links. "Foo.7z" resolves to a child of the
        // folder and passes. "../Foo.7z" or "sub/Foo.7z" fails. An IOException counts as outside.
        try {
            // For fontsDir "/x/fonts/" and "Foo.7z" the target is "/x/fonts/Foo.7z", whose parent
            // equals the folder. An empty row resolves to the folder itself, whose parent differs,
            // so blank index lines are dropped too.
            File base = new File(fontsDir).getCanonicalFile();
            File target = new File(fontsDir + name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    void populateList() {
        // An empty or failed index leaves the list unchanged, and so does a screen already left.
        if (fontFiles == null || fontFiles.isEmpty() || getActivity() == null) {
            return;
        }
        // Passes the field itself, so the case-insensitive sort in showFonts reorders fontFiles in
        // place: "apple" ends up before "Bravo".
        showFonts(getActivity(), fontFiles);
    }

    /**
     * Fills <code>RecyclerView</code> with given List of <code>FontFileResolver</code> passed to it.<br>
     * For every item in <code>RecyclerView</code> there is OnClick listener which on OnClick does following: <br>
     * If the font was already downloaded then set it as default font and finish the activity.<br>
     * Otherwise start the font download; the font is set as default font once the download finishes.<br>
     * Above is applicable when user is <code>premium</code> or on a debug build.<br>
     * Otherwise the premium dialog is shown on OnClick.
     *
     * @param context Context is required for creating dialogs and other job.
     * @param fonts   Resolved List of font files
     */
    private void showFonts(final Context context, final List<FontFileResolver> fonts) {
        // first lets sort by given list name
        Collections.sort(fonts, (o1, o2) -> o1.getBaseName().compareToIgnoreCase(o2.getBaseName()));

        int gridSize;
        if (Util.isTablet(context)) { //in tablet mode, use 2 columns
            gridSize = 2;
        } else { //in phones only 1 column
            gridSize = 1;
        }
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, gridSize);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Fixed size tells the list that adapter changes do not alter its own size, so it skips
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        // Five off-screen rows are kept bound, so they avoid reloading their preview when scrolled
        // back.
        recyclerView.setItemViewCacheSize(5);
        Util.stopRecyclerItemBlinking(recyclerView);

        recyclerView.setVisibility(View.VISIBLE);
        // This replaces the static adapter, which the activity and the download receiver also
        // reach.
        adapter = new RecyclerView.Adapter<FontViewHolder>() {

            @Override
            public int getItemCount() {
                // The size comes from the list captured by this adapter, not from fontFiles, which
                // can be replaced later.
                return fonts.size();
            }

            @Override
            public void onBindViewHolder(FontViewHolder holder, int position) {
                final FontFileResolver font = fonts.get(position);
                holder.titleView.setText(font.getDisplayName());
                // The download mark shows only for fonts not yet on disk; the rebinding in
                // onResume refreshes it after a download.
                holder.downloadIcon.setVisibility(font.isDownloaded() ? View.GONE : View.VISIBLE);
                // The card colour is re-read from the dark setting on every bind.
                holder.cardView.setCardBackgroundColor(ArcusConst.isDarkArcus(context) ? Color.BLACK : android.support.v4.content.ContextCompat.getColor(context, R.color.card_backgroundlt));

                // A downloaded font loads its preview from disk. Otherwise the preview comes from
                // the server. In the dark theme, an extra transformation is added to either
                // request.
                if (font.isDownloaded()) {
                    // The preview path comes from the font; the placeholder shows until the image
                    // loads.
                    RequestCreator request = Picasso.with(context).load(new File(font.getPngPath()));
                    if (ArcusConst.isDarkArcus(context)) {
                        request.transform(new jp.wasabeef.picasso.transformations.gpu.InvertFilterTransformation(context));
                    }
                    request.placeholder(R.drawable.download_card_placeholder).into(holder.imageView);

                } else {
                    RequestCreator requestBuilder = Picasso.with(context).load(Uri.parse(font.getUrl()));
                    if (ArcusConst.isDarkArcus(context)) {
                        requestBuilder.transform(new jp.wasabeef.picasso.transformations.gpu.InvertFilterTransformation(context));
                    }
                    requestBuilder.placeholder(R.drawable.download_card_placeholder).into(holder.imageView);
                }
            }

            /**
             * Handles onClick event of RecyclerView items.
             * @param fonts <code>List</code> of <code>FontFileResolver</code>s
             * @param context Context
             * @param v <code>View</code> on which onClick event occurs
             */
            void onFontClick(List<FontFileResolver> fonts, final Context context, final View v) {
                // getChildAdapterPosition gives NO_POSITION for a row no longer tied to an item,
                // such as one being removed, and the click is then dropped.
                int itemPosition = recyclerView.getChildAdapterPosition(v);
                if (itemPosition == RecyclerView.NO_POSITION) return;
                FontFileResolver font = fonts.get(itemPosition);
                String name = font.getName();

                // Non-premium users on release builds only see the premium dialog.
                if (premium || ArcusConst.isDebugBuild(context)) {
                    if (font.isDownloaded()) {
                        // The rows are refreshed before setAsDefaultFont finishes the activity.
                        ArcusFontsFragment.adapter.notifyDataSetChanged();
                        setAsDefaultFont(context, font);

                    } else {  //start download & set as default font when download finish.
                        if (Util.isNetworkAvailable(context)) {

                            // The font is applied later by the download receiver, once
                            // pendingFontName is set and the font file exists.
                            progressDialog = new ProgressDialog(context);
                            // A later download overwrites pendingFontName below, so only the last
                            // one started is applied when a broadcast arrives.
                            font.download(context, progressDialog);

                            // stored now and applied after the download finished
                            pendingFontName = name;

                        } else {
                            // Without a network, nothing is downloaded and pendingFontName is left
                            // as it was.
                            new AlertDialog.Builder(context).setMessage("Please connect to internet to download this font.").setPositiveButton("OK", null).show();
                        }
                    }
                } else { //show premium popup
                    ArcusConst.showPremiumDialog(context);
                }
            }

            @Override
            public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fonts_fragment_arcus_item, parent, false);
                // The listener is set once per created row and looks up the position at click
                // time, so recycled rows act on the font they show.
                itemView.setOnClickListener(v -> onFontClick(fonts, context, v));
                return new FontViewHolder(itemView);
            }
        };

        recyclerView.setAdapter(adapter);

    }

    /**
     * This sets the chosen font, clears the selected font package by passing null, and finishes
     * the host.
     */
    private void setAsDefaultFont(Context context, FontFileResolver font) {
        ArcusConst.setDefaultArcusFont(context, font.getName());
        ArcusConst.setSelectedFontPackage(context, null);
        Util.longToast(context, font.getDisplayName() + " set as default fonts");
        getActivity().finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebound on return, so download marks match what is now on disk.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The font name which we will get after font download.
     * Font will apply when {@link BroadcastReceiver#onReceive(Context, Intent)} event fired and <code>pendingFontName</code> is not empty.
     */
    private String pendingFontName = "";

    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts whose action is the literal "action" reach this receiver.
        intentFilter.addAction("action");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An empty name means no download was started from this list, so the broadcast is
                // ignored.
                if (pendingFontName.isEmpty()) return;
                // Only the font file is checked here, not its preview.
                if (Util.isFileExists(fontsDir + pendingFontName)) {
                    // With pendingFontName "Foo.7z" the test is on fontsDir + "Foo.7z"; if that
                    // file is missing the broadcast changes nothing.
                    FontFileResolver fontFileResolver = new FontFileResolver(pendingFontName);
                    // setAsDefaultFont finishes the host activity as well.
                    setAsDefaultFont(getActivity(), fontFileResolver);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        };

        // The receiver is registered each time the layout is inflated. It is unregistered in onDestroy().
        getActivity().registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(downloadReceiver);
    }


    /**
     * Views are looked up once per row when it is created, so binding only sets values.
     */
    private class FontViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView imageView;
        @SuppressWarnings("unused")
        private final RelativeLayout backgroundLayout;
        private final ImageView downloadIcon;
        private final CardView cardView;

        public FontViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.card_title);
            imageView = (ImageView) view.findViewById(R.id.card_imageview);
            backgroundLayout = (RelativeLayout) view.findViewById(R.id.mTextViewBackground);
            downloadIcon = (ImageView) view.findViewById(R.id.fonts_iv_download);
            cardView = (CardView) view.findViewById(R.id.fontsCard);
        }
    }
}
