/*
 * Collects images into ten groups. Each group has its own pick button, horizontal thumbnail row
 * and count label, and groups are hidden or shown according to extras on the launching Intent.
 * onCreate binds views and wires each list to an ImageAdapter through setupRecyclerView, then
 * applyVisibility reads the extras, stores uniqueNo and hides sections. A pick button starts
 * SelectingActivity with a request code from 0 to 9, and a reply with result code 2 appends images
 * to the matching list. Tapping a thumbnail opens DialogActivity on request 100, and a reply with
 * result code 1 removes that image.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TImage;
import com.zentadex.xmgjj.personal.R;

import java.io.File;
import java.util.ArrayList;

public class SimpleActivity extends Activity implements View.OnClickListener {

    private RecyclerView recyclerView2, recyclerView4, recyclerView5, recyclerView6, recyclerView7, recyclerView3a, recyclerView4a;
    /**
     * Each label shows the size of one list and is rewritten after every add or removal:
     * countText1 follows images32, countText2 images33, countText3a images35, countText4a
     * images38, countText4aa images34, and countText4 to countText9 follow images15 to images19.
     */
    private TextView countText2, countText4, countText5, countText6, countText7, countText3a, countText4a, countText4aa, countText9,countText1;
    /**
     * Assigned only in applyVisibility, from the launching Intent, and forwarded to both
     * SelectingActivity and DialogActivity. It stays null when the extra is absent.
     */
    private String uniqueNo;
    private LinearLayout linearLayout7;
    private RelativeLayout rootLayout1,rootLayout2,rootLayout3a, rootLayout4,rootLayout4a,rootLayout5,rootLayout6,rootLayout7, rootLayout9;

    /**
     * Each adapter is built on the list with the same numeric suffix and keeps a reference to that
     * ArrayList, not a copy. The activity therefore edits the list directly and then calls
     * notifyDataSetChanged on the paired adapter.
     */
    private ImageAdapter adapter32, adapter33, adapter35, adapter38, adapter34, adapter15, adapter16, adapter17, adapter18,adapter19;
    /**
     * The lists start empty and are never reassigned, only appended to and removed from, so the
     * references held by the adapters and the click listeners stay valid.
     */
    private ArrayList<TImage> images32 = new ArrayList<TImage>();
    private ArrayList<TImage> images33 = new ArrayList<TImage>();
    private ArrayList<TImage> images35 = new ArrayList<TImage>();
    private ArrayList<TImage> images38 = new ArrayList<TImage>();
    private ArrayList<TImage> images34 = new ArrayList<TImage>();
    private ArrayList<TImage> images15 = new ArrayList<TImage>();
    private ArrayList<TImage> images16 = new ArrayList<TImage>();
    private ArrayList<TImage> images17 = new ArrayList<TImage>();
    private ArrayList<TImage> images18 = new ArrayList<TImage>();
    private ArrayList<TImage> images19 = new ArrayList<TImage>();

    /**
     * Each thumbnail tap opens DialogActivity with the whole list, the tapped image's path, the
     * row's RecyclerView id as "pPostion", the section's file type and the tapped position. A reply
     * comes back through request code 100.
     */
    private ImageAdapter.OnItemClickListener createItemClickListener(final ArrayList<TImage> images, final int name, final String fileType) {
        return new ImageAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SimpleActivity.this, DialogActivity.class);
                intent.putExtra("images", images);
                // The path is read from the list when the tap happens, so it matches the image
                // currently at that position.
                intent.putExtra("path", images.get(position).getOriginalPath());
                // name is a view id, not an index. The removal branch of onActivityResult switches
                // on this same id to find the list.
                intent.putExtra("pPostion", name);
                intent.putExtra("fileType", fileType);
                intent.putExtra("uniqueNo", uniqueNo);
                intent.putExtra("position", position);
                startActivityForResult(intent, 100);
            }
        };
    }

    /**
     * Must run after bindViews, because it dereferences the rootLayout fields that bindViews
     * assigns. Each test calls equals on the literal, so a missing extra (null) counts as a
     * non-match rather than throwing. Hidden sections keep their lists and adapters; only their
     * visibility changes.
     */
    private void applyVisibility() {
        String houseCity = getIntent().getStringExtra("houseCity");
        String housePlace = getIntent().getStringExtra("housePlace");
        String relation = getIntent().getStringExtra("relation");
        uniqueNo = getIntent().getStringExtra("uniqueNo");
        RelativeLayout xia3a = (RelativeLayout) findViewById(R.id.rl_xia3a);
        RelativeLayout xia2a = (RelativeLayout) findViewById(R.id.rl_xia2a);
        RelativeLayout xia1 = (RelativeLayout) findViewById(R.id.rl_xia1);
        RelativeLayout xia3 = (RelativeLayout) findViewById(R.id.rl_xia3);
        RelativeLayout xia4 = (RelativeLayout) findViewById(R.id.rl_xia4);
        RelativeLayout xia5 = (RelativeLayout) findViewById(R.id.rl_xia5);
        RelativeLayout xia6 = (RelativeLayout) findViewById(R.id.rl_xia6);
        RelativeLayout xia8 = (RelativeLayout) findViewById(R.id.rl_xia8);

        // Exactly one of the two groups is hidden. A houseCity equal to "规划区内" hides rl_xia3a,
        // rl_xia2a, rootLayout4a and rootLayout3a. Any other value, null included, hides rl_xia1,
        // rootLayout1 and rootLayout2.
        if ("规划区内".equals(houseCity)) {
            xia3a.setVisibility(View.GONE);
            xia2a.setVisibility(View.GONE);

            rootLayout4a.setVisibility(View.GONE);
            rootLayout3a.setVisibility(View.GONE);
        } else {
            xia1.setVisibility(View.GONE);
            rootLayout1.setVisibility(View.GONE);
            rootLayout2.setVisibility(View.GONE);
        }
        // The four sections rootLayout4 to rootLayout7 and their rl_xia headers stay visible only
        // when housePlace equals "省外". Otherwise all eight views are hidden.
        if (!"省外".equals(housePlace)) {
            xia3.setVisibility(View.GONE);
            xia4.setVisibility(View.GONE);
            xia5.setVisibility(View.GONE);
            xia6.setVisibility(View.GONE);

            rootLayout4.setVisibility(View.GONE);
            rootLayout5.setVisibility(View.GONE);
            rootLayout6.setVisibility(View.GONE);
            rootLayout7.setVisibility(View.GONE);
        }
        // rootLayout9 and rl_xia8 stay visible only when relation equals "配偶".
        if (!"配偶".equals(relation)) {
            xia8.setVisibility(View.GONE);
            rootLayout9.setVisibility(View.GONE);
        }
    }

    /**
     * The request code tells onActivityResult which list receives the reply, and fileType is only
     * forwarded. Each pairing in onClick must match a case in onActivityResult. For example,
     * btnPickBySelect4 sends request 5 with "15", and case 5 appends to images15.
     */
    private void openSelecting(int requestCode, String fileType) {
        Intent intent = new Intent(SimpleActivity.this, SelectingActivity.class);
        intent.putExtra("uniqueNo", uniqueNo);
        intent.putExtra("fileType", fileType);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The click listener is set on the adapter before setAdapter, so bindImage already sees a
     * non-null listener when the rows are first bound. The listener captures the same list the
     * adapter shows, so a tap always reads from the displayed data.
     */
    private void setupRecyclerView(RecyclerView recyclerView, ImageAdapter adapter, ArrayList<TImage> images, int name, String fileType) {
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setOnItemClickListener(createItemClickListener(images, name, fileType));
        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        findViewById(R.id.individual_extraction_exit).setOnClickListener(this);
        // This id comes from the takephoto library's R class rather than the app's, so the layout
        // must contain a view with that library id.
        findViewById(com.jph.takephoto.R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        rootLayout1 = (RelativeLayout) findViewById(R.id.rl1);
        rootLayout2 = (RelativeLayout) findViewById(R.id.rl2);
        rootLayout4 = (RelativeLayout) findViewById(R.id.rl4);
        rootLayout5 = (RelativeLayout) findViewById(R.id.rl5);
        rootLayout6 = (RelativeLayout) findViewById(R.id.rl6);
        linearLayout7 = (LinearLayout) findViewById(R.id.ll7);
        rootLayout7 = (RelativeLayout) findViewById(R.id.rl7);
        rootLayout3a = (RelativeLayout) findViewById(R.id.rl3a);
        rootLayout4a = (RelativeLayout) findViewById(R.id.rl4a);
        rootLayout9 = (RelativeLayout) findViewById(R.id.rl9);


        findViewById(R.id.btnPickBySelect).setOnClickListener(this);
        findViewById(R.id.btnPickBySelect2).setOnClickListener(this);
        findViewById(R.id.btnPickBySelect4).setOnClickListener(this);
        findViewById(R.id.btnPickBySelect5).setOnClickListener(this);
        findViewById(R.id.btnPickBySelect6).setOnClickListener(this);
        findViewById(R.id.btnPickBySelect7).setOnClickListener(this);
        findViewById(R.id.btnPickBySelect3a).setOnClickListener(this);
        findViewById(R.id.btnPickBySelect4a).setOnClickListener(this);
        findViewById(R.id.btnPickBySelect4aaa).setOnClickListener(this);
        findViewById(R.id.btnPickBySelect9).setOnClickListener(this);

        countText2 = (TextView) findViewById(R.id.image_num2);
        countText4 = (TextView) findViewById(R.id.image_num4);
        countText5 = (TextView) findViewById(R.id.image_num5);
        countText6 = (TextView) findViewById(R.id.image_num6);
        countText7 = (TextView) findViewById(R.id.image_num7);
        countText3a = (TextView) findViewById(R.id.image_num3a);
        countText4a = (TextView) findViewById(R.id.image_num4a);
        countText4aa = (TextView) findViewById(R.id.image_num4aa);
        countText9 = (TextView) findViewById(R.id.image_num9);
        countText1 = (TextView) findViewById(R.id.image_num1);

        findViewById(R.id.yan2).setOnClickListener(this);
        findViewById(R.id.yan1).setOnClickListener(this);
        findViewById(R.id.yan4).setOnClickListener(this);
        findViewById(R.id.yan5).setOnClickListener(this);
        findViewById(R.id.yan6).setOnClickListener(this);
        findViewById(R.id.yan7).setOnClickListener(this);
        findViewById(R.id.yan4a).setOnClickListener(this);
        findViewById(R.id.yan3a).setOnClickListener(this);
        findViewById(R.id.yan4aa).setOnClickListener(this);
        findViewById(R.id.yan9).setOnClickListener(this);

        recyclerView2 = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal2);
        recyclerView4 = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal4);
        recyclerView5 = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal5);
        recyclerView6 = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal6);
        recyclerView7 = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal7);
        recyclerView3a = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal3a);
        recyclerView4a = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal4a);
        // These three rows are held only as locals; after setup, the code reaches them through
        // their adapters alone.
        RecyclerView recyclerView4aa = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal4aa);
        RecyclerView recyclerView9 = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal97);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.id_recyclerview_horizontal);

        adapter32 = new ImageAdapter(SimpleActivity.this, images32);
        adapter33 = new ImageAdapter(SimpleActivity.this, images33);
        adapter35 = new ImageAdapter(SimpleActivity.this, images35);
        adapter38 = new ImageAdapter(SimpleActivity.this, images38);
        adapter34 = new ImageAdapter(SimpleActivity.this, images34);
        adapter15 = new ImageAdapter(SimpleActivity.this, images15);
        adapter16 = new ImageAdapter(SimpleActivity.this, images16);
        adapter17 = new ImageAdapter(SimpleActivity.this, images17);
        adapter18 = new ImageAdapter(SimpleActivity.this, images18);
        adapter19 = new ImageAdapter(SimpleActivity.this, images19);
        // Each row's own resource id is passed as name, so the id DialogActivity sends back
        // identifies the row.
        setupRecyclerView(recyclerView, adapter32, images32, R.id.id_recyclerview_horizontal, "32");
        setupRecyclerView(recyclerView2, adapter33, images33, R.id.id_recyclerview_horizontal2, "33");
        setupRecyclerView(recyclerView3a, adapter35, images35, R.id.id_recyclerview_horizontal3a, "35");
        setupRecyclerView(recyclerView4a, adapter38, images38, R.id.id_recyclerview_horizontal4a, "38");
        setupRecyclerView(recyclerView4aa, adapter34, images34, R.id.id_recyclerview_horizontal4aa, "34");
        setupRecyclerView(recyclerView4, adapter15, images15, R.id.id_recyclerview_horizontal4, "15");
        setupRecyclerView(recyclerView5, adapter16, images16, R.id.id_recyclerview_horizontal5, "16");
        setupRecyclerView(recyclerView6, adapter17, images17, R.id.id_recyclerview_horizontal6, "17");
        setupRecyclerView(recyclerView7, adapter18, images18, R.id.id_recyclerview_horizontal7, "18");
        setupRecyclerView(recyclerView9, adapter19, images19, R.id.id_recyclerview_horizontal97, "19");
    }

    /**
     * The two checks are independent. A reply with result code 2 is handled by request code, so
     * request 100 with result 2 matches no case and is ignored. Result 1 is acted on only for
     * request 100.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result 2 reply must carry a non-null list under "data". A null Intent or a missing
        // extra ends in a NullPointerException, from getSerializableExtra or from addAll.
        if (resultCode == 2) {
            @SuppressWarnings("unchecked")
            ArrayList<TImage> temp = (ArrayList<TImage>) data.getSerializableExtra("data");
            switch (requestCode) {
                case 0:
                    // addAll does not check for duplicates, so picking the same image twice adds
                    // two entries. For example, a list of 3 plus a reply of 2 shows "5".
                    images32.addAll(temp);
                    // Appending "" turns the size into a String. setText(int) would instead treat
                    // the number as a string resource id.
                    countText1.setText(images32.size() + "");
                    adapter32.notifyDataSetChanged();
                    break;
                case 1:
                    images33.addAll(temp);
                    countText2.setText(images33.size() + "");
                    adapter33.notifyDataSetChanged();
                    break;
                case 2:
                    images35.addAll(temp);
                    countText3a.setText(images35.size() + "");
                    adapter35.notifyDataSetChanged();
                    break;
                case 3:
                    images38.addAll(temp);
                    countText4a.setText(images38.size() + "");
                    adapter38.notifyDataSetChanged();
                    break;
                case 4:
                    images34.addAll(temp);
                    countText4aa.setText(images34.size() + "");
                    adapter34.notifyDataSetChanged();
                    break;
                case 5:
                    images15.addAll(temp);
                    countText4.setText(images15.size() + "");
                    adapter15.notifyDataSetChanged();
                    break;
                case 6:
                    images16.addAll(temp);
                    countText5.setText(images16.size() + "");
                    adapter16.notifyDataSetChanged();
                    break;
                case 7:
                    images17.addAll(temp);
                    countText6.setText(images17.size() + "");
                    adapter17.notifyDataSetChanged();
                    break;
                case 8:
                    images18.addAll(temp);
                    countText7.setText(images18.size() + "");
                    adapter18.notifyDataSetChanged();
                    break;
                case 9:
                    images19.addAll(temp);
                    countText9.setText(images19.size() + "");
                    adapter19.notifyDataSetChanged();
                    break;
            }
        }

        // Result code 1 on request 100 is a removal coming back from DialogActivity. The
        // "pPostion" extra it echoes is matched against the RecyclerView ids handed out in
        // bindViews.
        if (resultCode == 1 && requestCode == 100) {
            // A missing position defaults to 0. remove(int) deletes by index and shifts later
            // items left, so in a list of 4, removing index 1 moves the former index 2 to 1.
            // notifyDataSetChanged then rebinds every row, which refreshes the positions captured
            // by the click listeners. An index outside the list throws IndexOutOfBoundsException.
            int position = data.getIntExtra("position",0);
            // A missing pPostion gives 0. Android resource ids are never 0, so no case matches and
            // nothing is removed.
            switch (data.getIntExtra("pPostion", 0)) {
                case R.id.id_recyclerview_horizontal:
                    images32.remove(position);
                    countText1.setText(images32.size() + "");
                    adapter32.notifyDataSetChanged();
                    break;
                case R.id.id_recyclerview_horizontal2:
                    images33.remove(position);
                    countText2.setText(images33.size() + "");
                    adapter33.notifyDataSetChanged();
                    break;
                case R.id.id_recyclerview_horizontal3a:
                    images35.remove(position);
                    countText3a.setText(images35.size() + "");
                    adapter35.notifyDataSetChanged();
                    break;
                case R.id.id_recyclerview_horizontal4:
                    images15.remove(position);
                    countText4.setText(images15.size() + "");
                    adapter15.notifyDataSetChanged();
                    break;
                case R.id.id_recyclerview_horizontal4a:
                    images38.remove(position);
                    countText4a.setText(images38.size() + "");
                    adapter38.notifyDataSetChanged();
                    break;
                case R.id.id_recyclerview_horizontal4aa:
                    images34.remove(position);
                    countText4aa.setText(images34.size() + "");
                    adapter34.notifyDataSetChanged();
                    break;
                case R.id.id_recyclerview_horizontal5:
                    images16.remove(position);
                    countText5.setText(images16.size() + "");
                    adapter16.notifyDataSetChanged();
                    break;
                case R.id.id_recyclerview_horizontal6:
                    images17.remove(position);
                    countText6.setText(images17.size() + "");
                    adapter17.notifyDataSetChanged();
                    break;
                case R.id.id_recyclerview_horizontal7:
                    images18.remove(position);
                    countText7.setText(images18.size() + "");
                    adapter18.notifyDataSetChanged();
                    break;
                case R.id.id_recyclerview_horizontal97:
                    images19.remove(position);
                    countText9.setText(images19.size() + "");
                    adapter19.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and exit both go through onBackPressed, which finishes without calling
            // setResult, so the caller sees the default RESULT_CANCELED.
            case com.jph.takephoto.R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.btn_sure:
                // Confirm returns result code 1 with an empty Intent; none of the collected lists
                // is placed in it.
                setResult(1, new Intent());
                finish();
                break;
            case R.id.individual_extraction_exit:
                onBackPressed();
                break;
            // Request codes are not in row order: 0 to 4 go to "32", "33", "35", "38" and "34",
            // and 5 to 9 go to "15" through "19". They must stay in step with the cases in
            // onActivityResult.
            case R.id.btnPickBySelect:
                openSelecting(0, "32");
                break;
            case R.id.btnPickBySelect2:
                openSelecting(1, "33");
                break;
            case R.id.btnPickBySelect3a:
                openSelecting(2, "35");
                break;
            case R.id.btnPickBySelect4:
                openSelecting(5, "15");
                break;
            case R.id.btnPickBySelect4a:
                openSelecting(3, "38");
                break;
            case R.id.btnPickBySelect4aaa:
                openSelecting(4, "34");
                break;
            case R.id.btnPickBySelect5:
                openSelecting(6, "16");
                break;
            case R.id.btnPickBySelect6:
                openSelecting(7, "17");
                break;
            case R.id.btnPickBySelect7:
                openSelecting(8, "18");
                break;
            case R.id.btnPickBySelect9:
                openSelecting(9, "19");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must come before applyVisibility, because applyVisibility hides layouts that
        // bindViews looks up and stores.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_layout);
        bindViews();
        applyVisibility();
    }

    /**
     * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts each holder. The cast holds
     * because every holder is created by inflateViewHolder.
     */
    static class ImageAdapter extends RecyclerView.Adapter {

        interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        private LayoutInflater inflater;
        private ArrayList<TImage> images;

        /**
         * The context is the activity passed in, used both to get the inflater and as the Glide
         * context.
         */
        ImageAdapter(Context context, ArrayList<TImage> images) {
            inflater = LayoutInflater.from(context);
            this.images = images;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // An empty list yields zero rows, so a group with no images shows an empty row.
            return images.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            bindImage(imageViewHolder, position);
        }

        private Context context;
        private OnItemClickListener itemClickListener;

        void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Glide loads the image from the original file path into the holder's ImageView. The
         * position is fixed when the row is bound, so a removal needs a rebind to keep tap
         * positions correct; the activity's notifyDataSetChanged provides it. No click listener is
         * attached when none has been set.
         */
        public void bindImage(final ImageViewHolder holder, final int position) {
            Glide.with(context).load(new File(images.get(position).getOriginalPath())).into(holder.imageView);
            if (itemClickListener != null)
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the whole row view and the position captured at bind time.
                        itemClickListener.onItemClick(holder.itemView, position);
                    }
                });
        }

        public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Passes false for attachToRoot because RecyclerView attaches item views itself; the
            // parent is still used to build the layout params.
            View itemView = inflater.inflate(R.layout.image_show2, parent, false);
            ImageViewHolder holder = new ImageViewHolder(itemView);
            // The ImageView is looked up here, not in the ViewHolder constructor, so every holder
            // must be created by this method.
            holder.imageView = (ImageView) itemView.findViewById(R.id.imgShow1);
            return holder;
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            /**
             * Left null by the constructor and filled in by inflateViewHolder right after
             * construction.
             */
            ImageView imageView;

            ImageViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
