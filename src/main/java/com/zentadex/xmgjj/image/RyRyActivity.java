/*
 * Lists the materials received as a serialized Limage list in the "data" extra, each row with a
 * numbered title, an image count, a horizontal thumbnail strip and buttons to open YantuActivity
 * or pick images in SelectingActivity (request 1). Tapping a thumbnail opens DialogActivity
 * (request 100), which can report a deletion. onActivityResult edits dataList in place and
 * refreshes the adapter, so rows always draw from that one list. The confirm button returns
 * uniqueNo and the list with result 1 once isAllFilled passes; back returns 3 or 2 depending on
 * changed.
 */
package com.zentadex.xmgjj.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TImage;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.UpLoadUtils;
import com.zentadex.xmgjj.view.DialogActivity;
import com.zentadex.xmgjj.view.SelectingActivity;
import com.zentadex.xmgjj.view.YantuActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照类型Activity
 */

public class RyRyActivity extends Activity implements View.OnClickListener {

    /**
     * Shared by the adapter, the result callbacks and the confirm result; rows see edits after
     * notifyDataSetChanged.
     */
    private ArrayList<Limage> dataList;
    private LimageAdapter adapter;
    /**
     * Width in pixels, used to size the thumbnail strip and each square thumbnail.
     */
    private int screenWidth;
    /**
     * Horizontal offset handed from the last detached row holder to the next row strip that
     * scrolls.
     */
    private int scrollX = 0;
    /**
     * Entries whose marker is non-null, collected in initViews and checked again by isAllFilled.
     */
    private ArrayList<Limage> moreList = new ArrayList<Limage>();
    /**
     * Set when images are added or removed while hasImages is true; makes onBackPressed return
     * result 3 instead of 2.
     */
    private boolean changed = false;
    /**
     * True when the first entry arrived with at least one image.
     */
    private boolean hasImages = false;
    /**
     * Taken from the intent or generated; sent to SelectingActivity and DialogActivity and
     * returned on confirm.
     */
    private String uniqueNo;

    /**
     * Adds 0.5 before truncating so the pixel value rounds to nearest, e.g. 20dp at density 2.625
     * gives 52.5 + 0.5 = 53 px.
     */
    private int dp2px(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Runs in onCreate before initViews, so screenWidth is set before any holder sizes its views.
     */
    private void initScreenSize() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

    }

    private void initViews() {

        // The list must hold at least one entry, since get(0) below and in the holders reads the
        // first entry.
        dataList = (ArrayList<Limage>) getIntent().getSerializableExtra("data");

        /**
         * 判断获取到的uniqueNo 是否为空
         */
        uniqueNo = getIntent().getStringExtra("uniqueNo");


        if (TextUtils.isEmpty(uniqueNo)) {
            // A missing or empty id is replaced by a generated number turned into text.
            uniqueNo = UpLoadUtils.generateUniqueId() + "";

        }

        if (dataList.get(0).getTlist().size() > 0) {

            hasImages = true;
        }

        findViewById(R.id.individual_extraction_exit).setOnClickListener(this);
        findViewById(com.jph.takephoto.R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.zhuyi);
        // Default note; the HTML font tag paints the asterisk red once passed through
        // Html.fromHtml.
        String hh = "注意：以下带（<font color='#ff0000'> * </font>）标记的材料请任选一个上传即可";


        // Every entry with a non-null marker joins moreList; a "22" or "23" marker swaps the note
        // text, and if both occur the later entry in the list decides it.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getIsmore() != null) {
                if ("22".equals(dataList.get(i).getIsmore())) {
                    hh = "注意：以下带（<font color='#ff0000'> * </font>）标记的材料为非必传项";
                }

                if ("23".equals(dataList.get(i).getIsmore())) {
                    hh = "注意：部分丧失劳动能力的还需提供以下带（<font color='#ff0000'> * </font>）标记的材料";
                }

                moreList.add(dataList.get(i));
            }
        }

        // With no marked entries the note is hidden.
        if (moreList.size() > 0) {
            tv.setText(Html.fromHtml(hh));
        } else {
            tv.setVisibility(View.GONE);
        }

        adapter = new LimageAdapter(dataList);
        RecyclerView rv = (RecyclerView) findViewById(R.id.recylcerview);
        assert rv != null;
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
    }

    /**
     * Returns true only when every entry has at least one image or is marked, and, if any marked
     * entries exist, at least one of them has marker "22" or "23" or has an image. Example: A has
     * 2 images, B and C are marked "21" with none; the first loop passes but the second finds
     * nothing, so false; one image on C makes it true. An empty dataList leaves flag2 false and
     * returns false.
     */
    private boolean isAllFilled() {

        boolean falg = false;
        boolean flag2 = false;
        for (int i = 0; i < dataList.size(); i++) {

            // The first unmarked entry with no images ends the scan with flag2 false.
            if (dataList.get(i).getTlist().size() >= 1 || dataList.get(i).getIsmore() != null) {
                flag2 = true;
                continue;
            } else {
                flag2 = false;
                break;
            }
        }

        if (flag2 && moreList.size() > 0) {
            for (int i2 = 0; i2 < moreList.size(); i2++) {

                // Markers "22" and "23" mean the marked materials are optional or conditional, so
                // their presence alone satisfies the check.
                if ("22".equals(moreList.get(i2).getIsmore())) {


                    return true;
                }
                if ("23".equals(moreList.get(i2).getIsmore())) {


                    return true;
                }

                if ((moreList.get(i2).getTlist().size()) > 0) {


                    falg = true;
                    break;
                }
                falg = false;
            }
        } else if (flag2) {
            falg = true;
        }

        return falg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SelectingActivity result: the returned images are appended to the entry at "position",
        // which is the row index that row's select button sent.
        if (requestCode == 1 && resultCode == 2) {

            ArrayList<TImage> result = (ArrayList<TImage>) data.getSerializableExtra("data");
            int position = data.getIntExtra("position", 0);
            ArrayList<TImage> tlist = dataList.get(position).getTlist();
            tlist.addAll(result);
            dataList.get(position).setTlist(tlist);
            /**
             * 标志 如果为真 则说明之前就有图片了
             */
            if (hasImages) {
                changed = true;
            }
            adapter.notifyDataSetChanged();
        }

        // DialogActivity result: removes image "position" from the entry at row "pPostion",
        // matching the indices the thumbnail click sent.
        if (requestCode == 100 && resultCode == 1) {
            int position = data.getIntExtra("position", 0);
            int pPostion = data.getIntExtra("pPostion", 0);
            dataList.get(pPostion).getTlist().remove(position);
            if (hasImages) {
                changed = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (changed) {
            // Result 3 tells the caller images changed on an entry list that already had images; 2
            // means no such change.
            setResult(3, intent);
        } else {
            setResult(2, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Exit and cancel both go through onBackPressed so they return the same result codes
            // as the system back key.
            case R.id.individual_extraction_exit:
                onBackPressed();
                break;
            case com.jph.takephoto.R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.btn_sure:

                // Confirm closes the screen only when isAllFilled passes; otherwise a toast asks
                // for the full materials and the screen stays.
                if (isAllFilled()) {
                    Intent intent = new Intent();
                    intent.putExtra("uniqueNo", uniqueNo);
                    intent.putExtra("cailiao", dataList);
                    setResult(1, intent);
                    finish();
                } else {
                    Toast.makeText(RyRyActivity.this, "请提交完整材料!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ryry);
        initScreenSize();
        initViews();
    }

    /**
     * One row per Limage, all with the same view type; each holder gets the whole list plus its
     * position and reads its own entry.
     */
    private class LimageAdapter extends RecyclerView.Adapter {
        private final int viewType = 1000;
        private ArrayList<Limage> limages = new ArrayList<Limage>();

        LimageAdapter(ArrayList<Limage> list) {
            limages = list;
        }

        @Override
        public int getItemCount() {
            return limages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1000;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseViewHolder) holder, position);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            logAttached((BaseViewHolder) holder);
        }

        public void logAttached(BaseViewHolder holder) {
            Log.i("mengyuan", "onViewAttachedToWindow:" + holder.getClass().toString());
        }

        /**
         * 将数据绑定到这里
         *
         * @param holder
         * @param position
         */
        public void bindItem(BaseViewHolder holder, int position) {
            holder.bind(limages, position);
        }

        /**
         * viewholder 消失的时候，让列表恢复到滑动之前的位置
         *
         * @param holder
         */
        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

            detachHolder((BaseViewHolder) holder);
        }

        /**
         * The cast holds because createHolder only makes LimageViewHolder instances.
         */
        public void detachHolder(BaseViewHolder holder) {
            ((LimageViewHolder) holder).resetScroll();
        }

        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            return new LimageViewHolder(R.layout.item_recyclerview, parent);
        }
    }

    /**
     * Row holder; its scroll listener and resetScroll pass the strip's horizontal offset through
     * the activity's scrollX so a newly shown row starts at the offset of the row that left.
     */
    private class LimageViewHolder extends BaseViewHolder<ArrayList<Limage>> {

        private TextView tvTitle;
        private TextView btnYantu;
        private ImageView btnSelect;
        private TextView tvImageNum;
        private RecyclerView itemRecyclerView;
        /**
         * Whether the saved activity offset has been applied since creation or the last reset.
         */
        private boolean scrolled = false;
        /**
         * This row's own accumulated offset; it hides the activity field of the same name, which
         * is reached through RyRyActivity.this.
         */
        private int scrollX;

        LimageViewHolder(int layout, ViewGroup parent) {
            super(layout, parent);
            tvTitle = (TextView) itemView.findViewById(R.id.tv);
            btnYantu = (TextView) itemView.findViewById(R.id.yantu);
            tvImageNum = (TextView) itemView.findViewById(R.id.image_num);
            btnSelect = (ImageView) itemView.findViewById(R.id.btnPickBySelect);
            itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_recyclerview);

            // On the first scroll event after creation or reset, the strip jumps by the saved
            // offset; the jump itself scrolls, and since scrolled is already true it only adds to
            // scrollX.
            itemRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!scrolled) {
                        scrolled = true;
                        itemRecyclerView.scrollBy(RyRyActivity.this.scrollX, 0);
                    }
                    scrollX += dx;
                }
            });
        }

        /**
         * 将数据绑定到这里
         *
         * @param data
         * @param position
         */
        @Override
        public void bind(final ArrayList<Limage> data, final int position) {

            btnYantu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RyRyActivity.this, YantuActivity.class);
                    intent.putExtra("imgTypeNo", data.get(position).getFileType());
                    startActivity(intent);
                }
            });

            // Sends the row position so the result lands on the right entry; "imgTypeNo2" always
            // comes from the first entry's time.
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RyRyActivity.this, SelectingActivity.class);
                    intent.putExtra("fileType", data.get(position).getFileType());
                    intent.putExtra("uniqueNo", uniqueNo);
                    intent.putExtra("position", position);
                    intent.putExtra("imgTypeNo2", data.get(0).getTime());
                    startActivityForResult(intent, 1);
                }
            });

            Limage l = data.get(position);
            ViewGroup.LayoutParams layoutParams = itemRecyclerView.getLayoutParams();

            // Strip height is a tenth of the screen width plus 20dp, e.g. 1080 px at density 3
            // gives 108 + 60 = 168 px, enough for the 135 px thumbnails.
            if (l.getTlist().size() > 0) {
                layoutParams.height = (screenWidth / 10) + dp2px(20);
                itemRecyclerView.setLayoutParams(layoutParams);
                itemRecyclerView.setLayoutManager(new LinearLayoutManager(RyRyActivity.this, LinearLayoutManager.HORIZONTAL, false));
                itemRecyclerView.setAdapter(new ImageAdapter(l.getTlist(), position));
                tvImageNum.setText(l.getTlist().size() + "");
            } else {
                // An empty entry collapses the strip and drops its adapter, so a recycled holder
                // shows no images from an earlier row.
                layoutParams.height = 0;
                itemRecyclerView.setLayoutParams(layoutParams);
                itemRecyclerView.setAdapter(null);
                tvImageNum.setText("0");
            }

            if (TextUtils.isEmpty(data.get(position).getIsmore())) {

                // Numbering is 1-based; marked entries get a red asterisk in front.
                tvTitle.setText(position + 1 + "." + l.getTitle());
            } else {

                String text = "<font color='#ff0000'>*</font>" + (position + 1) + "." + l.getTitle();

                tvTitle.setText(Html.fromHtml(text));
            }

        }

        /**
         * viewHolder消失时，将列表还原到滑动之前的位置
         */
        void resetScroll() {
            RyRyActivity.this.scrollX = scrollX;
            scrolled = false;
            scrollX = 0;
        }

        /**
         * Thumbnail holder; its position field is the parent row index, while bind's position is
         * the image index inside that row.
         */
        private class ImageViewHolder extends BaseViewHolder<ArrayList<TImage>> {
            private ImageView imageView;
            private int position;

            ImageViewHolder(int layout, ViewGroup parent, int position) {
                super(layout, parent);
                this.position = position;
                imageView = (ImageView) itemView.findViewById(R.id.imageview_item);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Square thumbnail one eighth of the screen width on each side.
                layoutParams.width = layoutParams.height = screenWidth / 8;
                imageView.setLayoutParams(layoutParams);
            }

            /**
             * 将数据绑定到这里
             *
             * @param data
             * @param position
             */
            @Override
            public void bind(final ArrayList<TImage> data, final int position) {
                super.bind(data, position);
                // Loads the image file from its original path on disk.
                final String path = data.get(position).getOriginalPath();
                final File file = new File(path);
                Glide.with(RyRyActivity.this).load(file).into(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RyRyActivity.this, DialogActivity.class);
                        intent.putExtra("path", path);
                        // Row and image indices together let onActivityResult delete exactly this
                        // image if DialogActivity reports result 1.
                        intent.putExtra("pPostion", ImageViewHolder.this.position);
                        intent.putExtra("position", position);
                        intent.putExtra("uniqueNo", uniqueNo);
                        intent.putExtra("fileType", dataList.get(ImageViewHolder.this.position).getFileType());
                        intent.putExtra("imgTypeNo2", dataList.get(0).getTime());
                        startActivityForResult(intent, 100);
                    }
                });
            }
        }

        /**
         * Wraps the entry's own image list and row index; each outer bind creates a new one, so
         * list changes show after the outer adapter refreshes.
         */
        private class ImageAdapter extends RecyclerView.Adapter {
            private ArrayList<TImage> images = new ArrayList<TImage>();
            private int position;

            ImageAdapter(ArrayList<TImage> list, int p) {
                images = list;
                position = p;
            }

            @Override
            public int getItemCount() {
                return images.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((BaseViewHolder) holder, position);
            }

            /**
             * 将数据绑定到这里
             *
             * @param holder
             * @param position
             */
            public void bindItem(BaseViewHolder holder, int position) {
                holder.bind(images, position);
            }

            public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
                return new ImageViewHolder(R.layout.item_x2_imageview, parent, position);
            }
        }
    }
}
