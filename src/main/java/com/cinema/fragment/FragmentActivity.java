/*
 * Lists either group-buy or lottery activities, chosen by a two-tab slide menu. Data comes
 * asynchronously from ActivityService, and the callback refills one shared list that the adapter
 * reads by reference. Tapping a row opens the matching detail screen. initialize must run before
 * bindChildren, because bindChildren hands the already-built adapter to the list. bindChildren
 * must run before any load, since dataLoad and the callback use listTipsView and listActivity.
 */
package com.cinema.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.results.ActivitySelectResult;
import com.base.BaseFragment;
import com.cinema.activity.GroupActivityDetailsActivity;
import com.cinema.activity.PrizeActivityDetailsActivity;
import com.cinema.activity.R;
import com.cinema.entity.ActivityItem;
import com.cinema.services.ActivityService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.DisplayMetricsUtils;
import com.utils.ImageHelper;
import com.utils.T;
import com.view.ListTipsView;
import com.view.SlideTabMenu;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentActivity extends BaseFragment implements ActivityService.OnActivitySelectListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener, SlideTabMenu.OnSlideTabMenuClickListener {
    private ActivityService activityService;

    // 手机适配组件
    private SlideTabMenu slideActivityType;
    private ListTipsView listTipsView;
    private XListView listActivity;

    // 变量数据（2：团购活动，1：抽奖活动）
    private int activityType = 2;
    /**
     * Tab order must match onSlideTabMenuClick: position 0 (group buy) sets activityType 2 and
     * position 1 (lottery) sets 1. The default activityType of 2 therefore matches the first tab.
     */
    private ArrayList<String> slideActivityTypeContent = new ArrayList<>(
            Arrays.asList("团购活动", "抽奖活动"));
    /**
     * The same instance is handed to the adapter, so results are copied in with clear/addAll.
     * Assigning a new list here would leave the adapter showing stale data.
     */
    private ArrayList<ActivityItem> activityItems = new ArrayList<ActivityItem>();

    // 组件适配器
    private ActivityAdapter adapterActivity;

    @Override
    protected void initialize() {
        activityService = new ActivityService(activity);
        adapterActivity = new ActivityAdapter(activityItems);
    }

    @Override
    protected int setLayoutView() {
        return R.layout.fragment_activity;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void bindChildren(View view) {
        //滑动菜单
        slideActivityType = (SlideTabMenu) view.findViewById(R.id.slide_activity_type);
        slideActivityType.setOnSlideTabMenuClickListener(this);
        // Splits the screen width between the two tabs; for example, a 1080 px screen gives each
        // tab 540 px.
        float slideItemWidth = DisplayMetricsUtils.getWidth() / 2f;
        slideActivityType.setRadioBtnWidth(slideItemWidth, 0);
        slideActivityType.initRadioButton(activity, slideActivityTypeContent);

        // 活动列表
        ViewGroup headView = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.list_activity_header, null);
        listActivity = (XListView) view.findViewById(R.id.list_activity);
        // The header is added before setAdapter, as older ListView versions require. It also
        // shifts row positions, which is why onItemClick reads the view tag rather than the
        // position.
        listActivity.addHeaderView(headView);
        listActivity.setPullRefreshEnable(true);
        listActivity.setOnItemClickListener(this);
        listActivity.setXListViewListener(this);
        listActivity.setAdapter(adapterActivity);

        // 处理中状态栏
        listTipsView = (ListTipsView) view.findViewById(R.id.list_tips_view);
        // Binds the tips view to the list so the load state calls below can switch between the
        // list and the loading, empty and error tips.
        listTipsView.setListView(listActivity);
    }

    @Override
    protected void onActive(boolean initialized) {
        // Reloads with the loading tip only when initialized is false; a true call does nothing.
        if (!initialized) this.dataLoad(true);
    }

    /**
     * 查询活动列表
     */
    @Override
    public void onActivitySelectComplete(ActivitySelectResult result) {
        // Called on both success and failure so the pull-to-refresh header always stops.
        this.listActivity.stopRefresh();
        if (result.ResultStatus) {
            activityItems.clear();
            activityItems.addAll(result.ActivityItems);
            adapterActivity.notifyDataSetChanged();
            // The list stays visible even when the result is empty; the empty case is signalled by
            // the tips view instead.
            listActivity.setVisibility(View.VISIBLE);
            if (result.ActivityItems.size() > 0) {
                listTipsView.dataLoadSuccess();
            } else {
                listTipsView.dataLoadNoData();
            }
        } else {
            // On failure the previously loaded items are kept, and the server message is shown as
            // a toast.
            listTipsView.dataLoadNetError();
            T.showShort(activity, result.Message);
        }
    }

    /**
     * 加载数据
     *
     * @param showLoading 是否显示加载提示
     */
    private void dataLoad(boolean showLoading) {
        // Pull refresh passes false, while tab switches and the first activation pass true.
        listTipsView.dataLoadBegin(showLoading);
        // Passes this fragment as the listener, so the result arrives in onActivitySelectComplete.
        activityService.activitySelect(activityType, this);
    }

    /**
     * ListView选中事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The header view carries no ViewHolder tag, so tapping it gives null and is ignored.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            // Uses the type selected at click time. The two screens take different id keys, but
            // both receive the name under activityGroupName.
            if (activityType == 2) {
                // 跳转到团购详情界面
                Intent intent = new Intent(activity, GroupActivityDetailsActivity.class);
                intent.putExtra("activityGroupId", holder.activityItem.Id);
                intent.putExtra("activityGroupName", holder.activityItem.Name);
                startActivity(intent);
            } else if (activityType == 1) {
                // 跳转到抽奖详情界面
                Intent intent = new Intent(activity, PrizeActivityDetailsActivity.class);
                intent.putExtra("activityLotteryId", holder.activityItem.Id);
                intent.putExtra("activityGroupName", holder.activityItem.Name);
                startActivity(intent);
            }
        }
    }

    /**
     * 活动列表Adapter
     */
    @SuppressLint("InflateParams")
    class ActivityAdapter extends BaseAdapter {
        /**
         * Overwritten on every getView call, so it only refers to the row currently being bound.
         */
        private ViewHolder viewHolder;
        private DisplayImageOptions displayImageOptions;
        private ArrayList<ActivityItem> activityItems;

        public ActivityAdapter(ArrayList<ActivityItem> activityItems) {
            this.activityItems = activityItems;
            // Built once and shared by every row's image load.
            this.displayImageOptions = ImageHelper.getDisplayImageOptions(R.drawable.img_activity);
        }

        @Override
        public int getCount() {
            return this.activityItems.size();
        }

        @Override
        public Object getItem(int position) {
            return this.activityItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_activity_item, null);
                viewHolder = new ViewHolder();

                viewHolder.imageActivityCover = (ImageView) convertView.findViewById(R.id.image_activity_cover);
                ViewGroup.LayoutParams para = viewHolder.imageActivityCover.getLayoutParams();
                // Sizes the cover at 2:1, with the screen width minus 30dp as its width. For
                // example, 1080 px at density 3 gives 1080 - 90 = 990 px wide and 495 px high.
                float cw = DisplayMetricsUtils.getWidth() - DisplayMetricsUtils.dp2px(30);
                float ch = cw / 2;
                para.width = (int) cw;
                para.height = (int) ch;
                viewHolder.imageActivityCover.setLayoutParams(para);

                viewHolder.imageActivityIcon = (ImageView) convertView.findViewById(R.id.image_activity_icon);

                viewHolder.textActivityName = (TextView) convertView.findViewById(R.id.text_activity_name);

                // The holder is stored on the view so recycled rows skip the findViewById and
                // sizing work.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ActivityItem activityItem = this.activityItems.get(position);
            // A null item leaves a recycled row showing whatever it last displayed.
            if (activityItem != null) {
                viewHolder.activityItem = activityItem;
                ImageLoader.getInstance().displayImage(activityItem.ListImage,
                        viewHolder.imageActivityCover, displayImageOptions);
                // Valid picks between the ongoing and ended badge.
                viewHolder.imageActivityIcon.setImageResource(activityItem.Valid ?
                        R.drawable.acitivity_ongoing : R.drawable.acitivity_ended);
                viewHolder.textActivityName.setText(activityItem.Name);
            }
            return convertView;
        }
    }

    @Override
    public void onRefresh() {
        // A pull refresh reloads the current type without the full loading tip.
        this.dataLoad(false);
    }

    @Override
    public void onLoadMore() {
        // 不支持加载更多
    }

    /**
     * 活动类型选择事件
     */
    @Override
    public void onSlideTabMenuClick(int position) {
        // A position other than 0 or 1 keeps the current type but still triggers a reload.
        if (position == 0) {
            activityType = 2;
        } else if (position == 1) {
            activityType = 1;
        }
        this.dataLoad(true);
    }

    /**
     * 视图缓存
     */
    static class ViewHolder {
        ActivityItem activityItem;
        ImageView imageActivityCover;
        ImageView imageActivityIcon;
        TextView textActivityName;
    }

}
