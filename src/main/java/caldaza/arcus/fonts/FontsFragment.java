/*
 * Lists font packs from the packages returned by ArcusUtils.getArcusSupportedPackages and lets the
 * user pick one. onCreateView inflates the layout and calls loadFonts. loadFonts builds sorted
 * labels on a worker thread, then posts to the main thread, which starts a second worker to keep
 * only packs whose fonts assets include fonts.xml, and that worker posts back to the main thread
 * to build the grid. folderNames and labels are filled in step, so index i in both names the same
 * pack, which bindFont and onItemClicked rely on. Tapping a card stores that pack as the selection
 * and finishes the activity.
 */
package caldaza.arcus.fonts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import caldaza.arcus.R;
import caldaza.arcus.fonts.families.FontLoader;
import caldaza.arcus.placeholders.AppIconRequestHandler;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.commonlib.Util;

public class FontsFragment extends Fragment {

    private String paramOne;
    private String paramTwo;

    private RecyclerView recyclerView;
    private ArrayList<String> folderNames;
    private Picasso imageLoader;
    private List<String> labels;
    private ProgressBar progressBar;

    /**
     * Packs both strings into the arguments Bundle under "param1" and "param2", the keys onCreate
     * reads back.
     */
    public static FontsFragment newInstance(String param1, String param2) {
        FontsFragment fragment = new FontsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the fragment was created without arguments, both fields stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }


    /**
     * loadFonts is called before imageLoader is built, but imageLoader is first used in bindFont.
     * That only runs after setupRecycler, which is reached through a post to the main looper, so
     * it cannot run before this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fonts_fragment_theme, container, false);
        final FragmentActivity context = getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressCircle);
        // Starts loading in the background; the progress circle stays up until the final
        // main-thread step hides it.
        loadFonts(context);
        // A dedicated Picasso instance gets AppIconRequestHandler, so the URIs built in bindFont
        // can be resolved to app icons.
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.addRequestHandler(new AppIconRequestHandler(context));
        this.imageLoader = builder.build();
        return view;
    }

    /**
     * Each entry is built as "appName:package" so that sorting orders the packs by app name. For
     * example, "Alpha:com.b" sorts before "Beta:com.a". Both lists are recreated on every call
     * before scanning starts.
     */
    private void loadFonts(final Context context){

        new Thread(new Runnable() {
            // Holds the asset listing for the pack currently being scanned; it is overwritten on
            // each loop pass.
            private String[] assetFiles;

            @Override
            public void run() {

                Set<String> packages = ArcusUtils.getArcusSupportedPackages(context);

                List<String> packLabels = new ArrayList<>();
                for(String pack : packages){
                    String label = Util.getAppName(context,pack);
                    label = label +  ":" + pack;
                    packLabels.add(label);
                }
                // Sorting happens before the split, so folderNames and labels come out in label
                // order.
                Collections.sort(packLabels);

                folderNames = new ArrayList<>();
                labels = new ArrayList<>();

                final Handler uiHandler = new Handler(Looper.getMainLooper());
                Runnable uiAction = new Runnable() {
                    // Runs on the main thread and only starts the scanning thread; the asset
                    // lookups themselves happen off the UI thread.
                    void startFolderScan(final List<String> fontPacks, final Context context) {
                        Thread scanFolderThread = new Thread(new Runnable() {
                            void scanFolders(List<String> fontPacks, final Context context) {
                                for(String packLabel : fontPacks) {
                                    // The part after the colon is the package name, which also
                                    // serves as the folder key for the pack.
                                    String folderName = ArcusConst.getSuffixAfterColon(packLabel);
                                    // A null listing means the pack yields no assets to check, and
                                    // it is skipped.
                                    assetFiles = Util.listAssetsFiles(context, folderName, "fonts");
                                    if (assetFiles != null) {
                                        // Only packs with fonts.xml are added, and the folder and
                                        // label are appended together so the two lists keep equal
                                        // length and matching order.
                                        if (Arrays.asList(assetFiles).contains("fonts.xml")) {
                                            // Must be valid folder
                                            folderNames.add(folderName);
                                            labels.add(ArcusConst.getPrefixBeforeColon(packLabel));
                                        }

                                    }
                                } /* for */
                                // Sending data to UI thread
                                final Handler uiHandler = new Handler(Looper.getMainLooper());
                                // Runs on the main thread because it touches views; it shows the
                                // grid only after the adapter is set.
                                Runnable uiAction = new Runnable() {
                                    void finishLoading(Context context){
                                        setupRecycler(context, folderNames);
                                        progressBar.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                    @Override
                                    public void run() {
                                        finishLoading(context);
                                    }
                                };
                                uiHandler.post(uiAction);
                            } /* scanFolders() */

                            @Override
                            public void run() {
                                scanFolders(fontPacks, context);
                            }
                        });
                        scanFolderThread.start();
                    }

                    @Override
                    public void run() {
                        startFolderScan(packLabels, context);
                    }
                }; /* uiAction */
                uiHandler.post(uiAction);
            }
        }).start();
    }

    /**
     * The adapter reads folders for package names and the field labels for titles at the same
     * position.
     */
    private void setupRecycler(final Context context, final ArrayList<String> folders){
        // Tablets get two columns, other devices one; with five packs, that is three rows on a
        // tablet and five on a phone.
        int size = Util.isTablet(context) ? 2 : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(context, size);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(5); // Caches 5 items
        Util.stopRecyclerItemBlinking(recyclerView);
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindFont((FontViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            // getChildAdapterPosition maps the tapped card back to its index, and that index
            // selects the package name from the same list the adapter binds from.
            void onItemClicked(final Context context, ArrayList<String> folderNames, View view){
                int position = recyclerView.getChildAdapterPosition(view);
                String selectedFontPack = folderNames.get(position);
                applyFont(context, selectedFontPack);
            } /* onItemClicked() */

            // Each new card gets its own click listener, which resolves its position at click
            // time, so recycled cards still report the right pack.
            public FontViewHolder createHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.config_edit_fonts_item, parent, false);
                view.setOnClickListener((view1)-> onItemClicked(context, folders, view1));
                return new FontViewHolder(view);
            }

           public void bindFont(FontViewHolder holder, int position){
               String fontPackName = folders.get(position);
               holder.titleLayout.setVisibility(View.VISIBLE);
               holder.titleView.setText(labels.get(position));
               // The pack's package name is turned into a URI that the icon handler registered in
               // onCreateView can load.
               imageLoader.load(AppIconRequestHandler.buildUri(fontPackName)).into(holder.iconView);
               // A new FontLoader is made for each bind; indexes 0 to 3 fill the four sample rows.
               FontLoader fontLoader = new FontLoader();
               fontLoader.loadFamily(context, fontPackName);
               holder.sampleView1.setTypeface(fontLoader.getTypeface(0));
               holder.sampleView2.setTypeface(fontLoader.getTypeface(1));
               holder.sampleView3.setTypeface(fontLoader.getTypeface(2));
               holder.sampleView4.setTypeface(fontLoader.getTypeface(3));

           }

            @Override
            public int getItemCount() {
                return folders.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Saves the package as the selected font pack and clears the default font by passing null,
     * then confirms with a toast and closes the activity.
     */
    private void applyFont(Context context, String fontPackName){
        ArcusConst.setSelectedFontPackage(context, fontPackName);
        ArcusConst.setDefaultArcusFont(context, null);
        String message = Util.getAppName(context, fontPackName) + " fonts set as default fonts";
        Util.longToast(context, message);
        getActivity().finish();
    }


    /**
     * Looks up each card's views once when the card is created, so binding only sets text,
     * typefaces and the icon.
     */
    private class FontViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout titleLayout;
        private final TextView titleView;
        private final ImageView iconView;
        private final TextView sampleView1;
        private final TextView sampleView2;
        private final TextView sampleView3;
        private final TextView sampleView4;


        public FontViewHolder(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.fontsCardTitleLayout);
            titleView = (TextView) itemView.findViewById(R.id.fontsCardTitle);
            iconView = (ImageView) itemView.findViewById(R.id.fontsIcon);
            sampleView1 = (TextView) itemView.findViewById(R.id.tv1);
            sampleView2 = (TextView) itemView.findViewById(R.id.tv2);
            sampleView3 = (TextView) itemView.findViewById(R.id.tv3);
            sampleView4 = (TextView) itemView.findViewById(R.id.tv4);
        }
    }

}
