/*
 * Feeds a RecyclerView with menu entries, each row showing an optional icon and a name.
 * onCreateViewHolder builds rows through createMenuHolder, which makes the adapter itself the
 * click listener of every row. onClick forwards the clicked row view to the OnMenuClickListener
 * given to setClickListener, so that listener must work out from the view which menu was chosen.
 */
package com.zentadex.xmgjj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.Menu;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

/**
 * The adapter uses the raw RecyclerView.Adapter type, so onBindViewHolder receives a plain
 * ViewHolder and casts it. This holds because onCreateViewHolder only returns holders made by
 * createMenuHolder.
 */
public class MenuAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private List<Menu> menus;  
    private OnMenuClickListener clickListener = null;

    public MenuAdapter(List<Menu> menus) {
        this.menus = menus;
    }

    /**
     * 创建新View，被LayoutManager所调用
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int Type) {
        return createMenuHolder(viewGroup, Type);
    }

    /**
     * 将数据与界面进行绑定的操作
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMenu((MenuViewHolder)viewHolder, position);

    }

    public void bindMenu(MenuViewHolder viewHolder, int position) {
        Menu menu = menus.get(position);
        // An icon id of 0 skips setImageResource and leaves the ImageView unchanged.
        if (menu.getIconPath() != 0) {
            viewHolder.iconView.setImageResource(menu.getIconPath());
        }
        viewHolder.nameView.setText(menu.getName());

    }

    /**
     * 获取数据的数量
     */
    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * 创建ViewHolder，并为每个Item设置点击监听
     */
    public MenuViewHolder createMenuHolder(ViewGroup viewGroup, int Type) {
        View mainGroup = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.second_menu_item, viewGroup, false);
        // All rows share the adapter as their click listener, so onClick gets the row's root view.
        mainGroup.setOnClickListener(this);
        MenuViewHolder holder = new MenuViewHolder(mainGroup);

        return holder;
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    class MenuViewHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView nameView;

        MenuViewHolder(View view) {
            super(view);
            iconView = (ImageView)view.findViewById(R.id.menu_icon);
            nameView = (TextView)view.findViewById(R.id.menu_name);
        }
    }

    /**
     * 接口及回调
     */
    public interface OnMenuClickListener {
        /**
         * The listener receives the clicked row's root view, not a position.
         */
        void onMenuClick(View view);
    }

    public void setClickListener(OnMenuClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped until a listener is set.
        if (clickListener != null) {
            clickListener.onMenuClick(v);
        }
    }


}
