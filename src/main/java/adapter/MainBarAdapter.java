/*
 * Binds each MainBarList entry into a menu item view inflated from item_main_bar. An entry is
 * marked selected on its row, icon and title when its parsed numeric type equals selectedType.
 * setSelectedType rebinds every row, so the highlight moves in one step. Taps go to an optional
 * OnBarClickListener: a tap on type 1 while type 1 is already selected is reported as
 * onScrollToTop, and any other tap is reported as onBarClick. The expanded flag is only stored and
 * returned, and templateId is accepted but not kept.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.MainBarList;

import java.util.List;

/**
 * 主页底部菜单栏
 */
public class MainBarAdapter extends RecyclerView.Adapter<MainBarAdapter.BarHolder> {
    /**
     * Compared against each entry's parsed type. A value that matches no entry leaves every row
     * unselected.
     */
    private int selectedType;
    private Context context;
    private List<MainBarList> barList;
    private boolean expanded;
    private OnBarClickListener onBarClickListener;

    // templateId 不影响菜单样式
    public MainBarAdapter(int selectedType, Context context, List<MainBarList> barList, int templateId) {
        this.selectedType = selectedType;
        this.context = context;
        this.barList = barList;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        // A full rebind is needed because both the previously selected row and the newly selected
        // row change state.
        notifyDataSetChanged();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setOnBarClickListener(OnBarClickListener onBarClickListener) {
        this.onBarClickListener = onBarClickListener;
    }

    @Override
    public BarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BarHolder(LayoutInflater.from(context).inflate(R.layout.item_main_bar, parent, false));
    }

    @Override
    public void onBindViewHolder(BarHolder holder, int position) {
        MainBarList bar = barList.get(position);
        // Type is stored as text. Entries built by MainBarList's constructor always hold digits,
        // but a non-numeric type from any other source throws NumberFormatException during
        // binding.
        final int type = Integer.parseInt(bar.getType());
        boolean selected = type == selectedType;
        holder.icon.setImageResource(bar.getIcon());
        holder.title.setText(bar.getTitle());
        holder.itemView.setSelected(selected);
        holder.icon.setSelected(selected);
        holder.title.setSelected(selected);
        // The listener and selectedType are read when the tap happens, not at bind time, so a
        // listener set after binding still receives clicks. With no listener the tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onBarClickListener == null) {
                return;
            }
            // 已选中的首页再点一次：滚回顶部
            if (type == 1 && type == selectedType) {
                onBarClickListener.onScrollToTop(v);
            } else {
                onBarClickListener.onBarClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return barList.size();
    }

    /**
     * Caches the icon and title views so rebinding a recycled row skips the findViewById lookups.
     */
    static class BarHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        BarHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.bar_icon_iv);
            title = itemView.findViewById(R.id.bar_title_tv);
        }
    }

    /**
     * Only one of the two methods is called per tap, chosen by the type-1 rule in
     * onBindViewHolder.
     */
    public interface OnBarClickListener {
        void onBarClick(View view);

        void onScrollToTop(View view);
    }
}
