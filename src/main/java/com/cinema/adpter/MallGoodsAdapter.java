/*
 * Binds Good entries to mall rows with a cover image, amount, name, price, duration and a buy
 * button, and handles taps on that button. The screen width picks one of two row layouts when a
 * row is first inflated. The button carries its Good as a tag. A tap either sends the user to
 * login or passes the good's Id and Price to FragmentMall.beginGoodBuy.
 */
package com.cinema.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cinema.activity.R;
import com.cinema.entity.Good;
import com.cinema.fragment.FragmentMall;
import com.cinema.services.UserService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.DisplayMetricsUtils;
import com.utils.ImageHelper;
import com.utils.T;
import com.widget.controls.FontTextView;
import com.widget.controls.SolidButton;

import java.util.ArrayList;

public class MallGoodsAdapter extends BaseAdapter implements
        View.OnClickListener {

    private Activity activity;
    private ViewHolder viewHolder;
    private ArrayList<Good> goods;
    private FragmentMall fragmentMall;
    private DisplayImageOptions displayImageOptions;

    public MallGoodsAdapter(ArrayList<Good> goods, Activity activity,
            FragmentMall fragmentMall) {
        this.activity = activity;
        this.goods = goods;
        this.fragmentMall = fragmentMall;
        displayImageOptions = ImageHelper
                .getDisplayImageOptions(R.drawable.ic_image_default);
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Good good = goods.get(position);
        if (convertView == null) {
            // The layout is chosen only when a row is inflated. A width above 480 uses
            // list_mall_goods_item, and a width of exactly 480 or less uses the hdpi variant.
            int layout = DisplayMetricsUtils.getWidth() > 480 ? R.layout.list_mall_goods_item
                    : R.layout.list_mall_goods_item_hdpi;

            convertView = LayoutInflater.from(activity).inflate(layout, null);
            viewHolder = new ViewHolder();
            viewHolder.imageGoodCover = (ImageView) convertView
                    .findViewById(R.id.image_mall_goods_cover);
            viewHolder.textGoodAmount = (FontTextView) convertView
                    .findViewById(R.id.text_mall_goods_amount);
            viewHolder.textGoodName = (FontTextView) convertView
                    .findViewById(R.id.text_mall_goods_name);
            viewHolder.textGoodPrice = (FontTextView) convertView
                    .findViewById(R.id.text_mall_goods_price);
            viewHolder.textGoodTimeLong = (FontTextView) convertView
                    .findViewById(R.id.text_mall_goods_time_long);
            viewHolder.buttonGoodBuy = (SolidButton) convertView
                    .findViewById(R.id.button_mall_goods_buy);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageLoader
                .getInstance()
                .displayImage(good.ImagePath, viewHolder.imageGoodCover,
                        displayImageOptions, new SimpleImageLoadingListener());
        viewHolder.textGoodAmount.setText(String.valueOf(good.Amount));
        // String.valueOf turns a null Name into the text "null" rather than failing.
        viewHolder.textGoodName.setText(String.valueOf(good.Name));
        viewHolder.textGoodPrice.setText(String.valueOf(good.Price));
        viewHolder.textGoodTimeLong.setText(good.TimeLong);

        // The tag is set before the visibility check, so even a hidden button holds the good now
        // shown, and onClick reads the good from this tag rather than from a position.
        viewHolder.buttonGoodBuy.setTag(good);

        // An expired good, or one with Amount 0, has no buy button. The listener is attached only
        // when the button is visible, and a GONE view receives no taps.
        if (good.Expired || good.Amount == 0) {
            viewHolder.buttonGoodBuy.setVisibility(View.GONE);
        } else {
            viewHolder.buttonGoodBuy.setVisibility(View.VISIBLE);
            viewHolder.buttonGoodBuy.setOnClickListener(this);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_mall_goods_buy:
            // A user who is not logged in, as judged by UserService.validateLogined, is sent to
            // the login screen with the message "please log in first", and no purchase starts.
            if (!UserService.validateLogined(activity)) {
                UserService.startLoginActivity(activity);
                T.showShort(activity, "请先登陆后再操作");
            } else {
                Good good = (Good) view.getTag();
                if (good != null) {
                    fragmentMall.beginGoodBuy(good.Id, good.Price);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Child views of one row, created at inflate time and reused through the row's tag.
     */
    static class ViewHolder {
        ImageView imageGoodCover;
        FontTextView textGoodAmount;
        FontTextView textGoodName;
        FontTextView textGoodPrice;
        FontTextView textGoodTimeLong;
        SolidButton buttonGoodBuy;
    }

}
